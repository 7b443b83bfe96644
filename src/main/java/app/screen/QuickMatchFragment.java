/*
 * Runs the quick-match waiting screen. The user's name and avatar sit beside three opponent slots
 * whose avatar wheels spin while a one-minute countdown runs. The search starts through
 * onSearchRequested, which may arrive before or after the view exists; the searchRequested and
 * viewReady flags let whichever comes second start it. A java.util.Timer ticks every second on its
 * own thread and posts each update to the UI thread. When the count runs out, the timer cancels
 * itself and the wheels stop.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.AvatarLoader;
import app.account.PreferenceStore;
import app.account.ToastHelper;
import app.model.PlayerProfile;

import com.cat.mycards.R;
import com.cat.mycards.Wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import wheelcallbacks.WheelScrollCallback;
import wheelcallbacks.WheelStateCallback;
import wheeladapters.WheelAvatarAdapter;

public class QuickMatchFragment extends Fragment {
    /**
     * Set at the end of onViewCreated; before that, onSearchRequested only records the request.
     */
    private boolean viewReady;
    private boolean searchRequested;
    private Timer countdownTimer;
    private TextView timerText;
    /**
     * Volatile because the timer thread reads it while the UI thread decrements it.
     */
    private volatile long remainingMillis;
    private TextView opponent1Name;
    private TextView opponent2Name;
    private TextView opponent3Name;

    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;

    private final WheelStateCallback wheelStateListener = new WheelStateListener(this);
    private final WheelScrollCallback wheelScrollListener = new WheelScrollListener(this);

    private void stopWheels() {
        stopWheel(wheel1);
        stopWheel(wheel2);
        stopWheel(wheel3);
    }

    /**
     * Synchronized because both the UI thread (startCountdown, onStop) and the timer thread
     * (CountdownTask.run) call it; nulling the field makes repeat calls no-ops.
     */
    private synchronized void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void tickCountdown() {
        // Steps by one whole second to match the timer's 1000 ms period.
        remainingMillis -= 1000;
        updateTimerText();
    }

    private List<Integer> opponentAvatars() {
        List<Integer> avatars = new ArrayList<>();
        avatars.add(R.drawable.default_rolling_avatar_1);
        avatars.add(R.drawable.default_rolling_avatar_2);
        avatars.add(R.drawable.default_rolling_avatar_3);
        avatars.add(R.drawable.default_rolling_avatar_4);
        return avatars;
    }

    private void setupWheel(WheelView wheelView) {
        wheelView.setViewAdapter(new WheelAvatarAdapter(requireContext(), opponentAvatars()));
        wheelView.setCurrentItem((int) (Math.random() * 10));
        wheelView.addScrollCallback(wheelScrollListener);
        wheelView.addStateCallback(wheelStateListener);
        wheelView.setCurrentItem(1);
        // Cyclic wrapping and a linear interpolator let one long scroll loop through the four
        // avatars at an even pace.
        wheelView.setCyclic(true);
        wheelView.setInterpolator(new LinearInterpolator());
        wheelView.setEnabled(false);
    }

    private void postSpinAll() {
        postSpin(wheel1);
        postSpin(wheel2);
        postSpin(wheel3);
    }

    private void postSpin(WheelView wheelView) {
        // Posting to the view's queue moves the spin onto the UI thread once the view is attached.
        wheelView.post(() -> spinWheel(wheelView));
    }

    private void startCountdown() {
        // Any earlier timer is cancelled first so repeated searches never run two tickers; the
        // first tick lands one second after the reset to 60000 ms.
        cancelTimer();
        remainingMillis = 60000;
        updateTimerText();
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
    }

    private void spinWheel(WheelView wheelView) {
        if (getContext() == null) {
            return;
        }
        wheelView.setCurrentItem(wheelView.getCurrentItem(), false);
        // Math.random() is below 1, so the distance falls between 240 and 289, and the 60000 ms
        // duration matches the countdown length.
        int scroll = (int) (240 + Math.random() * 50.0d);
        wheelView.scroll(scroll, 60000);
    }

    private void stopWheel(WheelView wheelView) {
        wheelView.stopScrolling();
    }

    private void showSearching() {
        opponent1Name.setText(R.string.searching);
        opponent2Name.setText(R.string.searching);
        opponent3Name.setText(R.string.searching);
        postSpinAll();
        startCountdown();
    }

    private void updateTimerText() {
        // Shows minutes and seconds, each kept within 0 to 59, and drops hours; for example, 60000
        // ms gives 01:00 and 59000 ms gives 00:59.
        long millis = remainingMillis;
        timerText.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    public void showWaitMessage() {
        if (getContext() == null) {
            return;
        }
        // Integer division turns milliseconds into whole seconds, so 45000 ms reads as 45 sec.
        ToastHelper.getInstance().showMessage("Hold on for " + (remainingMillis / 1000) + " sec. more. We're looking for an opponent...", false);
    }

    public void onSearchRequested() {
        // Recorded first so that onViewCreated can start the search if the view is not built yet.
        searchRequested = true;
        if (viewReady) {
            showSearching();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_match, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown thread when the screen leaves view, and nothing in this class
        // restarts it when the screen returns.
        cancelTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView playerNameText = view.findViewById(R.id.playerName_quickGame);
        ImageView playerDp = view.findViewById(R.id.playerDp_quickGame);
        opponent1Name = view.findViewById(R.id.opponent_1_Name_quickGame);
        opponent2Name = view.findViewById(R.id.opponent_2_Name_quickGame);
        opponent3Name = view.findViewById(R.id.opponent_3_Name_quickGame);
        wheel1 = view.findViewById(R.id.wheel_opponent_1);
        wheel2 = view.findViewById(R.id.wheel_opponent_2);
        wheel3 = view.findViewById(R.id.wheel_opponent_3);
        timerText = view.findViewById(R.id.timerText_quickMatch);
        setupWheel(wheel1);
        setupWheel(wheel2);
        setupWheel(wheel3);
        if (getActivity() != null) {
            // Name and avatar come from the stored profile, with the first rolling avatar as the
            // placeholder while loading.
            PlayerProfile user = PreferenceStore.getInstance().getUser();
            playerNameText.setText(user.getN());
            AvatarLoader.loadWithPlaceholder(getContext(), playerDp, user.getA(), R.drawable.default_rolling_avatar_1);
        }
        // Only a fresh creation resets the timer text and starts a pending search; after a
        // recreation neither happens here.
        if (savedInstanceState == null) {
            updateTimerText();
            if (searchRequested) {
                showSearching();
            }
        }
        // Set last; from here on, onSearchRequested starts the search itself instead of leaving it
        // to this method.
        viewReady = true;
    }

    /**
     * Registered on every wheel in setupWheel; both callbacks have empty bodies, so wheel state
     * changes trigger nothing.
     */
    static class WheelStateListener implements WheelStateCallback {
        final QuickMatchFragment outer;

        WheelStateListener(QuickMatchFragment fragment) {
            outer = fragment;
        }

        @Override
        public void onScrollStarted(WheelView wheel) {
        }

        @Override
        public void onScrollFinished(WheelView wheel) {
        }
    }

    /**
     * Registered on every wheel in setupWheel; the item-change callback has an empty body.
     */
    static class WheelScrollListener implements WheelScrollCallback {
        WheelScrollListener(QuickMatchFragment fragment) {
            outer = fragment;
        }

        final QuickMatchFragment outer;

        @Override
        public void onItemChanged(WheelView wheel, int oldValue, int newValue) {
        }
    }

    /**
     * Runs on the timer's background thread, so every view change is handed to the UI thread
     * through runOnUiThread.
     */
    static class CountdownTask extends TimerTask {
        final QuickMatchFragment outer;

        CountdownTask(QuickMatchFragment fragment) {
            outer = fragment;
        }

        @Override
        public void run() {
            // Read once: the fragment may detach from the UI thread between two reads.
            FragmentActivity activity = outer.getActivity();
            if (activity == null) {
                return;
            }
            // While more than 1 ms remains, each run posts a one-second tick; once the count
            // reaches 0, the next run cancels the timer and posts the timeout. Starting from 60000
            // ms, the sixtieth tick shows 00:00 and the run after that stops the wheels.
            if (outer.remainingMillis > 1) {
                activity.runOnUiThread(new CountdownTickRunnable(this));
                return;
            }
            outer.cancelTimer();
            activity.runOnUiThread(new SearchTimeoutRunnable(this));
        }

        static class CountdownTickRunnable implements Runnable {
            final CountdownTask task;

            CountdownTickRunnable(CountdownTask task) {
                this.task = task;
            }

            public void run() {
                task.outer.tickCountdown();
            }
        }

        static class SearchTimeoutRunnable implements Runnable {
            final CountdownTask task;

            SearchTimeoutRunnable(CountdownTask task) {
                this.task = task;
            }

            public void run() {
                // Checked because the timeout is posted from another thread and may arrive after
                // the fragment has detached.
                if (task.outer.getContext() == null || !task.outer.isAdded()) {
                    return;
                }
                task.outer.stopWheels();
            }
        }
    }
}
