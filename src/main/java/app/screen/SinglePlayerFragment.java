/*
 * Runs the single-player menu. Its buttons open help, settings, rating, sharing and profile
 * screens through MainActivity, or start a quick game or a match against the computer by
 * navigating with a JSON payload. When the stored tournament flag is set, either start first asks
 * whether to resume. The pending flags record which start was pressed, so a No answer can carry it
 * out. The continue button is visible only while that flag is set, and the resumed flag blocks
 * menu actions after state is saved.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.PreferenceStore;

import app.dialog.PlayerInfoDialog;
import app.dialog.TwoButtonDialog;

import app.model.PlayerProfile;
import app.model.UserStats;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePlayerFragment extends Fragment {

    private Button continueButton;

    /**
     * Preference store set in onViewCreated; both start handlers and onResume read its tournament
     * flag.
     */
    private PreferenceStore settings;
    private TwoButtonDialog resumeDialog;
    /**
     * Records which start button opened the resume dialog. Every choice in ResumeChoiceListener
     * leaves both flags false.
     */
    private boolean quickStartPending;
    private boolean matchStartPending;
    /**
     * True from onViewCreated and onResume until onSaveInstanceState. The menu handlers ignore
     * taps while it is false.
     */
    private boolean resumed;

    private void onHelpClicked(View view) {
        // Each menu handler ignores taps with no context, when detached, or after state is saved,
        // then hands off to MainActivity.
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        ((MainActivity) requireActivity()).showHowToPlay(0);
    }

    private void onSettingsClicked(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        ((MainActivity) requireActivity()).showSettingsDialog();
    }

    private void onRateClicked(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        ((MainActivity) requireActivity()).showRatingDialog();
    }

    private void onShareClicked(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        ((MainActivity) requireActivity()).showFacebookShareDialog();
    }

    private void onMailClicked(View view) {
        if (getContext() == null || !isAdded() || !resumed) {
            return;
        }
        ((MainActivity) requireActivity()).showShareDialog();
    }

    /**
     * Shows the player's profile, not editable and with no referrer. Nothing happens if no user
     * is stored.
     */
    private void onStatsClicked(View view) {
        showPlayerProfile(false, null);
    }

    private void onStartGameClicked(View view) {
        // With a stored tournament the player is asked first, and quickStartPending lets a No
        // answer start the quick game.
        if (settings.isTournament()) {
            quickStartPending = true;
            showResumeDialog();
        } else {
            startComputerQuickGame();
        }
    }

    private void onTournamentClicked(View view) {
        if (settings.isTournament()) {
            matchStartPending = true;
            showResumeDialog();
        } else {
            startComputerMatch();
        }
    }

    private void onContinueClicked(View view) {
        // Resumes without asking, since the button is shown only while a tournament is stored.
        resumeMatch();
    }

    /**
     * No starts the pending mode, Yes resumes the stored match, and close only clears the flags.
     * Each path closes the dialog first.
     */
    static class ResumeChoiceListener implements TwoButtonDialog.TwoButtonListener {

        final SinglePlayerFragment owner;

        ResumeChoiceListener(SinglePlayerFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onNo() {
            owner.dismissResumeDialog();
            // If neither flag is set, No only closes the dialog.
            if (owner.quickStartPending) {
                owner.quickStartPending = false;
                owner.matchStartPending = false;
                owner.startComputerQuickGame();
            } else if (owner.matchStartPending) {
                owner.quickStartPending = false;
                owner.matchStartPending = false;
                owner.startComputerMatch();
            }
        }

        @Override
        public void onYes() {
            owner.dismissResumeDialog();
            owner.quickStartPending = false;
            owner.matchStartPending = false;
            owner.resumeMatch();
        }

        @Override
        public void onCancel() {
            owner.dismissResumeDialog();
            owner.quickStartPending = false;
            owner.matchStartPending = false;
        }
    }

    private void resumeMatch() {
        ((MainActivity) requireActivity()).startOfflineGame(false, true);
    }

    private void dismissResumeDialog() {
        if (resumeDialog != null) {
            if (resumeDialog.isShowing()) {
                resumeDialog.dismiss();
            }
            resumeDialog = null;
        }
    }

    private void startComputerMatch() {
        JSONObject dataLink = new JSONObject();
        try {
            // isMatch is the key GameFragment reads for match mode. This opens screen 6 under the
            // tag "computerMatch"; a JSON error is only logged.
            dataLink.put("isMatch", true);
            FragmentNavigator.getInstance().showScreen(getActivity(), 6, true, "computerMatch", dataLink.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void startComputerQuickGame() {
        JSONObject dataLink = new JSONObject();
        try {
            // Same as startComputerMatch, but with isMatch false, screen 5 and the tag
            // "computerQuickGame".
            dataLink.put("isMatch", false);
            FragmentNavigator.getInstance().showScreen(getActivity(), 5, true, "computerQuickGame", dataLink.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void showResumeDialog() {
        // Replaces any open resume dialog. It cannot be cancelled, which leaves Yes, No or the
        // visible close button.
        dismissResumeDialog();

        resumeDialog = new TwoButtonDialog(getContext());
        resumeDialog.setTitleText(getString(R.string.gameOngoing));
        resumeDialog.setMessage(getString(R.string.resume_game));
        resumeDialog.setYesText(getString(R.string.yes));
        resumeDialog.setNoText(getString(R.string.no));
        resumeDialog.setNoBackground(ContextCompat.getDrawable(requireContext(), R.drawable.red_button_bg));
        resumeDialog.setYesBackground(ContextCompat.getDrawable(requireContext(), R.drawable.green_button_bg));
        resumeDialog.setCancelable(false);
        resumeDialog.setCloseVisible(true);
        resumeDialog.setNoVisible(true);
        resumeDialog.setListener(new ResumeChoiceListener(this));
        resumeDialog.show();
    }

    private void showPlayerProfile(boolean editable, PlayerInfoDialog.GameStartCallback referrer) {
        // Does nothing without an activity or a stored user. Stats may be null and are passed on
        // unchanged.
        if (getActivity() == null) {
            return;
        }

        PlayerProfile user = PreferenceStore.getInstance().getUser();
        UserStats stats = PreferenceStore.getInstance().getUserStats();
        if (user != null) {
            ((MainActivity) getActivity()).showPlayerInfo(user.getA(), user.getN(),
                    user.getC(), stats, editable, 0, false, referrer);
        }
    }

    public void resetMenuScreens() {
        // Closes the resume dialog and then a series of activity dialogs. getActivity is checked
        // before each call in case the fragment has been detached.
        dismissResumeDialog();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissPlayerInfoDialog();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissHowToPlayDialog();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissFacebookShareDialog();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissRatingDialog();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissShareDialog();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissSettingsDialog();
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissInfoDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_player_select, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Visibility is refreshed on every resume because the flag can change while away; for
        // example, GameFragment clears it when a match ends.
        if (!settings.isTournament()) {
            continueButton.setVisibility(View.INVISIBLE);
        } else {
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here as well as in onResume, so taps are accepted as soon as the view exists.
        resumed = true;

        view.findViewById(R.id.help).setOnClickListener(this::onHelpClicked);
        view.findViewById(R.id.setting).setOnClickListener(this::onSettingsClicked);
        view.findViewById(R.id.rate).setOnClickListener(this::onRateClicked);
        view.findViewById(R.id.share).setOnClickListener(this::onShareClicked);
        view.findViewById(R.id.mail).setOnClickListener(this::onMailClicked);
        view.findViewById(R.id.stats1).setOnClickListener(this::onStatsClicked);
        view.findViewById(R.id.startGame).setOnClickListener(this::onStartGameClicked);
        view.findViewById(R.id.tournament).setOnClickListener(this::onTournamentClicked);

        continueButton = view.findViewById(R.id.continueGame);
        continueButton.setOnClickListener(this::onContinueClicked);

        // Must be set here, because onResume runs after onViewCreated and reads it.
        settings = PreferenceStore.getInstance();
        quickStartPending = false;
        matchStartPending = false;
        // Only hides the button here; onResume sets either state.
        if (!settings.isTournament()) {
            continueButton.setVisibility(View.INVISIBLE);
        }
    }
}
