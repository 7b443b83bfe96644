/*
 * Runs the end-of-match screen. onViewCreated parses the "data" argument into a game mode and a
 * GameOverData, binds up to four player slots with the winner on top, and plays a win or lose
 * sound. On a first creation it also raises the stored counters and posts a task that, 1.5 s
 * later, bursts confetti and may open a review prompt; answering that prompt with later chains
 * into a rating prompt. Home shows an interstitial, then pops back to where the match began, and
 * replay pops one entry. A resumed flag gates every dialog and back-stack change.
 */
package app.screen;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.AvatarLoader;
import app.account.PreferenceStore;
import app.account.ShareUtils;
import app.account.SoundManager;
import app.account.ToastHelper;
import app.dialog.RatingDialog;
import app.dialog.ReviewDialog;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;
import com.cat.mycards.game.GameOverData;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import confetti.ConfettiEmitter;

public class GameOverFragment extends Fragment {
    /**
     * True between onResume and onSaveInstanceState; dialogs and back-stack pops are skipped
     * outside that window.
     */
    private boolean resumed;
    /**
     * Kept as one final instance so that onStop removes exactly the callback that onViewCreated
     * posted.
     */
    private final Runnable delayedTask = new GameOverDelayedTask(this);
    private View gameOverLayout;
    private ImageView winnerAvatar;
    private TextView winnerName;
    private TextView winText;
    private ImageView runnerUp1Avatar;
    private TextView runnerUp1Name;
    private View leftRunnerUpParent;
    private ImageView runnerUp2Avatar;
    private View centerRunnerUpParent;
    private TextView runnerUp2Name;
    private TextView runnerUp3Name;
    private ImageView runnerUp3Avatar;
    private View rightRunnerUpParent;
    private View loadingBlock;
    private ConfettiEmitter confetti1;
    private ConfettiEmitter confetti2;
    private ConfettiEmitter confetti3;
    private ConfettiEmitter confetti4;
    /**
     * Each dialog field holds at most one live dialog; the dismiss helpers close it and reset the
     * field to null.
     */
    private RatingDialog winnerDialog;
    /**
     * Decoded from the players value of the argument JSON and left null if parsing fails; every
     * use in this class checks for null first.
     */
    private GameOverData matchInfo;
    /**
     * Only created on a first creation, so after a recreation it stays null and onStop skips the
     * removal.
     */
    private Handler handler;
    private ReviewDialog reviewDialog;

    private void launchConfetti() {
        emitConfetti(winnerAvatar);
    }

    /**
     * Starts four emitters with identical settings on the same target, keeping each in a field so
     * stopConfetti can cancel it in onStop.
     */
    private void emitConfetti(View target) {
        if (getActivity() == null) {
            return;
        }

        confetti1 = new ConfettiEmitter(getActivity(), 37, R.drawable.star_confettie, 2000);
        confetti1.setSpeedRange(0.1f, 0.8f);
        confetti1.setScaleRange(0.1f, 0.55f);
        confetti1.setAngleRange(90, 180);
        confetti1.setFadeOut(100, new AccelerateInterpolator());
        confetti1.emit(target, 12);

        confetti2 = new ConfettiEmitter(getActivity(), 37, R.drawable.star_confettie, 2000);
        confetti2.setSpeedRange(0.1f, 0.8f);
        confetti2.setScaleRange(0.1f, 0.55f);
        confetti2.setAngleRange(90, 180);
        confetti2.setFadeOut(100, new AccelerateInterpolator());
        confetti2.emit(target, 12);

        confetti3 = new ConfettiEmitter(getActivity(), 37, R.drawable.star_confettie, 2000);
        confetti3.setSpeedRange(0.1f, 0.8f);
        confetti3.setScaleRange(0.1f, 0.55f);
        confetti3.setAngleRange(90, 180);
        confetti3.setFadeOut(100, new AccelerateInterpolator());
        confetti3.emit(target, 12);

        confetti4 = new ConfettiEmitter(getActivity(), 37, R.drawable.star_confettie, 2000);
        confetti4.setSpeedRange(0.1f, 0.8f);
        confetti4.setScaleRange(0.1f, 0.55f);
        confetti4.setAngleRange(90, 180);
        confetti4.setFadeOut(100, new AccelerateInterpolator());
        confetti4.emit(target, 12);
    }

    private void dismissWinnerDialog() {
        if (winnerDialog != null) {
            // Only a dialog that is still showing gets dismissed, but the field is cleared either
            // way, so the next show builds a fresh dialog.
            if (winnerDialog.isShowing()) {
                winnerDialog.dismiss();
            }
            winnerDialog = null;
        }
    }

    private void dismissReviewDialog() {
        if (reviewDialog != null) {
            if (reviewDialog.isShowing()) {
                reviewDialog.dismiss();
            }
            reviewDialog = null;
        }
    }

    /**
     * Tapping the winner avatar shows the match id as a toast. A null id, or no match info, shows
     * empty text.
     */
    private void showMatchId(View v) {
        ToastHelper.getInstance().showToast(matchInfo == null || matchInfo.getMatchId() == null ? "" : matchInfo.getMatchId());
    }

    /**
     * Home goes through the activity's interstitial with openNextScreen as the callback, and
     * openNextScreen checks isAdded and resumed itself before touching the back stack.
     */
    private void goHome(View v) {
        ((MainActivity) requireActivity()).showInterstitial(true, this::openNextScreen);
    }

    private void replay(View v) {
        returnToGame();
    }

    private void maybeShowReviewDialog() {
        // Slot p1 is the winner, since populateResults places av1 in the winner spot, so only wins
        // count here. The prompt appears at the first win, then whenever the win count reaches the
        // count recorded at the last showing plus 2. With a showing recorded at 1, the next comes
        // at win 3, then 5, until the user is marked reviewed.
        if (!PreferenceStore.getInstance().isReviewed() && matchInfo != null &&
                matchInfo.getMyId().equals("p1") &&
                (PreferenceStore.getInstance().getWinCount() == 1 || PreferenceStore.getInstance().getWinCount() == PreferenceStore.getInstance().getReviewDialogLastShownAt() + 2)) {
            showReviewDialog();
        }
    }

    /**
     * Marks the user as reviewed for good, so maybeShowReviewDialog never prompts again.
     */
    private void rateInStore() {
        PreferenceStore.getInstance().setReviewed(true);
        ShareUtils.openStorePage(getContext());
    }

    private void showWinnerDialog() {
        // Reached only from the review prompt's later answer; it returns early when not resumed,
        // so no dialog opens after state is saved.
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        // Any earlier rating dialog is closed first so that two never stack.
        dismissWinnerDialog();
        winnerDialog = new RatingDialog(getContext());
        winnerDialog.setListener(new WinnerDialogListener(this));
        winnerDialog.show();
    }

    private void showReviewDialog() {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        dismissReviewDialog();
        // The current win count is recorded before showing; maybeShowReviewDialog adds 2 to it to
        // decide the next prompt.
        PreferenceStore.getInstance().setReviewDialogLastShownAt(PreferenceStore.getInstance().getWinCount());
        reviewDialog = new ReviewDialog(getContext());
        reviewDialog.setListener(new ReviewDialogListener(this));
        reviewDialog.show();
    }

    private void stopConfetti() {
        // Each emitter stays null until emitConfetti has run, so only bursts that actually started
        // get cancelled.
        if (confetti1 != null) {
            confetti1.cancel();
        }
        if (confetti2 != null) {
            confetti2.cancel();
        }
        if (confetti3 != null) {
            confetti3.cancel();
        }
        if (confetti4 != null) {
            confetti4.cancel();
        }
    }

    private void populateResults() {
        // The loading block is hidden and all three runner-up slots are shown first; a missing
        // third or fourth player then collapses its slot again below.
        loadingBlock.setVisibility(View.GONE);
        gameOverLayout.setVisibility(View.VISIBLE);
        leftRunnerUpParent.setVisibility(View.VISIBLE);
        centerRunnerUpParent.setVisibility(View.VISIBLE);
        rightRunnerUpParent.setVisibility(View.VISIBLE);

        if (matchInfo != null) {
            // A missing first or second avatar leaves that slot visible with its layout defaults;
            // only the third and fourth slots collapse with GONE.
            if (matchInfo.getAv1() == null) {

            } else {
                // Whichever slot matches getMyId shows the localized you label instead of the
                // player's name, and the win text uses the first-person string only when the user
                // is in slot p1.
                bindPlayer(matchInfo.getAv1(), winnerAvatar, matchInfo.getMyId().equals("p1") ? getString(R.string.you) : matchInfo.getN1(), winnerName, null, 0);
                winText.setText(matchInfo.getMyId().equals("p1") ? getString(R.string.win) : getString(R.string.wins));
            }

            if (matchInfo.getAv2() == null) {

            } else {
                bindPlayer(matchInfo.getAv2(), runnerUp1Avatar, matchInfo.getMyId().equals("p2") ? getString(R.string.you) : matchInfo.getN2(), runnerUp1Name, null, 0);
            }

            if (matchInfo.getAv3() == null) {
                centerRunnerUpParent.setVisibility(View.GONE);
            } else {
                bindPlayer(matchInfo.getAv3(), runnerUp2Avatar, matchInfo.getMyId().equals("p3") ? getString(R.string.you) : matchInfo.getN3(), runnerUp2Name, null, 0);
            }

            if (matchInfo.getAv4() == null) {
                rightRunnerUpParent.setVisibility(View.GONE);
            } else {
                bindPlayer(matchInfo.getAv4(), runnerUp3Avatar, matchInfo.getMyId().equals("p4") ? getString(R.string.you) : matchInfo.getN4(), runnerUp3Name, null, 0);
            }

            // The sound plays on every view creation, recreation included, because populateResults
            // runs outside the savedInstanceState check.
            if (matchInfo.getMyId().equals("p1")) {
                SoundManager.getInstance().playPlayerWin(getContext());
            } else {
                SoundManager.getInstance().playYouLose(getContext());
            }
        }
    }

    /**
     * Avatar and name are bound independently: a null URL or image view skips only the avatar, and
     * a null name or text view skips only the text.
     */
    private void bindPlayer(String profileUrl, ImageView imageView, String name, TextView textView, View progress, int rank) {
        if (profileUrl == null || imageView == null) {
            // Do nothing
        } else {
            AvatarLoader.loadAvatar(getContext(), imageView, profileUrl);
        }

        if (name == null || textView == null) {
            // Do nothing
        } else {
            textView.setText(name);
        }
    }

    public void dismissDialogs() {
        dismissReviewDialog();
        dismissWinnerDialog();
    }

    public void openNextScreen() {
        // The method is reached as the interstitial callback, so it repeats the attachment and
        // resumed checks before using the back stack.
        if (getActivity() != null && isAdded() && resumed) {
            boolean hasSinglePlayerScreen = false;
            boolean hasMultiPlayerScreen = false;
            boolean hasChallengeModeScreen = false;
            for (int index = 0; index < getActivity().getSupportFragmentManager().getBackStackEntryCount(); index++) {
                FragmentManager.BackStackEntry entry = getActivity().getSupportFragmentManager().getBackStackEntryAt(index);
                if (Objects.equals(entry.getName(), "multiPlayerScreen")) {
                    hasMultiPlayerScreen = true;
                } else if (Objects.equals(entry.getName(), "challengeModeScreen")) {
                    hasChallengeModeScreen = true;
                } else if (Objects.equals(entry.getName(), "computer")) {
                    hasSinglePlayerScreen = true;
                }
            }

            // Pops inclusively, which removes the named entry and everything above it, this screen
            // included. The order is computer first, then game when no multiPlayerScreen entry
            // exists, then challengeModeScreen if present, else multiPlayerScreen. For entries
            // named multiPlayerScreen, challengeModeScreen and game, the pop starts at
            // challengeModeScreen and leaves multiPlayerScreen on top.
            if (hasSinglePlayerScreen) {
                getActivity().getSupportFragmentManager().popBackStack("computer", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                if (!hasMultiPlayerScreen) {
                    getActivity().getSupportFragmentManager().popBackStack("game", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else if (hasChallengeModeScreen) {
                    getActivity().getSupportFragmentManager().popBackStack("challengeModeScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack("multiPlayerScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }

            ((MainActivity) getActivity()).refreshCurrentScreen();
        }
    }

    public void returnToGame() {
        // Skipped unless attached and resumed, since a pop after state is saved would be refused.
        if (getContext() == null || getActivity() == null || !isAdded() || !resumed) {
            return;
        }
        // Pops only the topmost entry, and only while a fragment tagged game is registered; the
        // cast assumes that tag always belongs to a GameFragment.
        GameFragment fragment = (GameFragment) getActivity().getSupportFragmentManager().findFragmentByTag("game");
        if (fragment != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_over, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared once state is saved; from then until the next onResume, dialogs and back-stack
        // changes are skipped.
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending delayed task if it has not run yet; nothing in this class posts it
        // again after the screen returns, so that game's confetti and review check are skipped.
        if (handler != null) {
            handler.removeCallbacks(delayedTask);
        }
        stopConfetti();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gameOverLayout = view.findViewById(R.id.p4_gameOver);

        winnerAvatar = view.findViewById(R.id.winnerDp_4p);
        winnerAvatar.setOnClickListener(this::showMatchId);
        winnerName = view.findViewById(R.id.winnerName_4pGameOver);

        runnerUp1Avatar = view.findViewById(R.id.dp_firstRunnerUp_4p);
        runnerUp1Name = view.findViewById(R.id.name_firstRunnerUp_4pGameOver);
        leftRunnerUpParent = view.findViewById(R.id.leftRunnerUpParent);

        runnerUp2Avatar = view.findViewById(R.id.dp_secondRunnerUp_4p);
        centerRunnerUpParent = view.findViewById(R.id.centerRunnerUpParent);
        runnerUp2Name = view.findViewById(R.id.name_secondRunnerUp_4pGameOver);

        runnerUp3Name = view.findViewById(R.id.name_rightRunnerUp_4pGameOver);
        runnerUp3Avatar = view.findViewById(R.id.dp_rightRunnerUp_4p);
        rightRunnerUpParent = view.findViewById(R.id.rightRunnerUpParent);
        // The trophy over the right-hand runner-up slot is always hidden.
        view.findViewById(R.id.trophy_rightRunnerUp_4p).setVisibility(View.INVISIBLE);
        loadingBlock = view.findViewById(R.id.loadingBlock_gameOver);
        winText = view.findViewById(R.id.winTextP4);

        view.findViewById(R.id.home_gameOver).setOnClickListener( this::goHome);
        View replay = view.findViewById(R.id.replay_gameOver);

        Animation buttonEmphasisAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis);
        replay.startAnimation(buttonEmphasisAnimation);
        replay.setOnClickListener(this::replay);
        // Replay is offered against the computer (game mode 0) and hidden below for other modes.
        replay.setVisibility(View.VISIBLE);
        // Stays 1 when the arguments fail to parse, which hides replay below; a parsed payload
        // without gameMode yields 0 and keeps replay visible.
        int gameMode = 1;
        try {
            String data = requireArguments().getString("data");
            JSONObject jsonObject = new JSONObject(data);
            gameMode = jsonObject.optInt("gameMode", 0);
            // The players value is read as a string and decoded with Gson into GameOverData.
            matchInfo = new com.google.gson.Gson().fromJson(jsonObject.optString("players", ""), GameOverData.class);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // Perform the following Operation only when Screen is created from scratch if it is recreated we do nothing
        if (savedInstanceState == null) {
            // Counters change only on a first creation, so a configuration change does not count
            // the same game twice.
            PreferenceStore.getInstance().setCompletedGames(PreferenceStore.getInstance().getCompletedGames() + 1);

            // A completed count of exactly 1 marks this as the user's first finished game, which
            // clears the first-time-user flag.
            if (PreferenceStore.getInstance().getCompletedGames() == 1) {
                PreferenceStore.getInstance().setFirstTimeUser(false);
            }

            // The win is counted before the delayed task runs, so maybeShowReviewDialog sees this
            // game's win.
            if (matchInfo != null && matchInfo.getMyId().equals("p1")) {
                PreferenceStore.getInstance().setWinCount(PreferenceStore.getInstance().getWinCount() + 1);
            }

            handler = new Handler();
            // The no-argument Handler binds to the current thread's looper, here the main thread,
            // so the task later runs on the UI thread.
            handler.postDelayed(delayedTask, 1500);
        }

        if (gameMode > 0) {
            replay.setVisibility(View.GONE);
        }

        // Runs on every creation, so after a recreation the players are rebound and the result
        // sound plays again.
        populateResults();
    }

    /**
     * A static nested class that holds an explicit fragment reference; run re-checks context and
     * attachment because the fragment may have left during the 1.5 s delay.
     */
    static class GameOverDelayedTask implements Runnable {
        final GameOverFragment outer;

        GameOverDelayedTask(GameOverFragment fragment) {
            outer = fragment;
        }

        public void run() {
            if (outer.getContext() == null || !outer.isAdded()){
                return;
            }
            // Confetti starts before the review check, and the prompt itself is also gated by
            // resumed inside showReviewDialog.
            outer.launchConfetti();
            outer.maybeShowReviewDialog();
        }
    }

    /**
     * Later closes the review prompt and immediately opens the rating prompt. Love-it marks the
     * user reviewed and opens feedback instead, so the rating prompt never follows it.
     */
    static class ReviewDialogListener implements ReviewDialog.ReviewListener {
        final GameOverFragment outer;

        ReviewDialogListener(GameOverFragment fragment) {
            outer = fragment;
        }

        @Override
        public void onLater() {
            if (outer.getContext() == null){
                return;
            }
            outer.dismissReviewDialog();
            outer.showWinnerDialog();
        }

        @Override
        public void onLoveIt() {
            if (outer.getContext() == null || outer.getActivity() == null) {
                return;
            }
            outer.dismissReviewDialog();
            ToastHelper.getInstance().showMessage("Please share your feedback", false);
            PreferenceStore.getInstance().setReviewed(true);
            ShareUtils.sendFeedback(outer.getContext(), "0", 1);
        }
    }

    /**
     * Every rating value takes the same path: the dialog closes and rateInStore opens the store
     * page.
     */
    static class WinnerDialogListener implements RatingDialog.RatingListener {
        WinnerDialogListener(GameOverFragment fragment) {
            outer = fragment;
        }

        final GameOverFragment outer;

        @Override
        public void onLater() {
            if (outer.getContext() == null) {
                return;
            }
            outer.dismissWinnerDialog();
        }

        @Override
        public void onRate(float rating) {
            if (outer.getContext() == null) {
                return;
            }
            outer.dismissWinnerDialog();
            outer.rateInStore();
        }
    }

}
