/*
 * Builds the offline game setup screen, where the user picks how many name slots to fill, enters a
 * name for each slot and picks an avatar for each through a dialog. Saved names, avatar numbers
 * and the count are read from PreferenceStore when the view is created. When play is pressed, the
 * same store receives the edited values, reset scores and a zero hand count. The play path runs
 * validateNames, then saveNamesAndSettings, then MainActivity.startOfflineGame, and it stops at
 * the first invalid name. The isMatch flag, parsed from the "data" argument, is passed to the game
 * start, the store, the analytics event and the rules dialog.
 */
package app.screen;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.dialog.AvatarSelectorDialog;
import app.dialog.PlayerCountDialog;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;
import com.cat.mycards.customView.CustomFontEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.account.ToastHelper;
import app.account.AvatarLoader;
import app.account.PreferenceStore;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the chosen count from PlayerCountDialog through onCountSelected, which turns it into
 * playerCount and updates which slots are visible.
 */
public class SinglePlayerFragment2 extends Fragment implements PlayerCountDialog.CountListener {

    /**
     * Name inputs for slots 1 to 5; slot 1 is always checked and saved, and each other slot only
     * when playerCount is greater than its slot number.
     */
    private CustomFontEditText nameEditText1;
    private CustomFontEditText nameEditText2;
    private CustomFontEditText nameEditText3;
    private CustomFontEditText nameEditText4;
    private CustomFontEditText nameEditText5;

    /**
     * Avatar views; tapping one opens the avatar picker for that slot.
     */
    private ImageView profileImage1;
    private ImageView profileImage2;
    private ImageView profileImage3;
    private ImageView profileImage4;
    private ImageView profileImage5;

    /**
     * One more than the number of visible name slots, so 4 means slots 1 to 3 are shown; it stays
     * -1 until loadSavedPlayers reads the stored value.
     */
    private int playerCount = -1;
    private Button playerCountButton;

    /**
     * Avatar values per slot, first filled from the stored image numbers as decimal strings and
     * later replaced by the picker's selection; saveNamesAndSettings parses them back with
     * Integer.parseInt.
     */
    private String avatarPath1;
    private String avatarPath2;
    private String avatarPath3;
    private String avatarPath4;
    private String avatarPath5;

    /**
     * True from view creation or onResume until onSaveInstanceState; the rules button does nothing
     * while it is false.
     */
    private boolean isResumed;
    /**
     * Read from the "isMatch" key of the JSON in the "data" argument; false when the key is absent
     * or the JSON fails to parse.
     */
    private boolean isMatch = false;

    /**
     * At most one instance of each dialog is held; the open methods dismiss and drop the previous
     * one before creating a new one.
     */
    private AvatarSelectorDialog avatarDialog;
    private PlayerCountDialog playerCountDialog;

    /**
     * Containers for the five name slots, shown or set to GONE according to playerCount.
     */
    private RelativeLayout popUpLayout1;
    private RelativeLayout popUpLayout2;
    private RelativeLayout popUpLayout3;
    private RelativeLayout popUpLayout4;
    private RelativeLayout popUpLayout5;

    /**
     * Closes the dialog if it is on screen and clears the reference, so a later open always builds
     * a fresh dialog and a repeated call does nothing.
     */
    private void dismissAvatarDialog() {
        if(avatarDialog != null) {
            if (avatarDialog.isShowing()) {
                avatarDialog.dismiss();
            }
            avatarDialog = null;
        }
    }

    private void dismissPlayerCountDialog() {
        if (playerCountDialog != null) {
            if (playerCountDialog.isShowing()) {
                playerCountDialog.dismiss();
            }
            playerCountDialog = null;
        }
    }

    /**
     * Walks the visible slots in order and stops at the first problem: a name that is empty after
     * trimming shows the warning string, and a name over 25 characters shows a length message and
     * clears that field. Returns true only when every visible slot passes. Example: with
     * playerCount 3 only slots 1 and 2 are checked, so a blank slot 3 is ignored.
     */
    private boolean validateNames() {
        if (Objects.requireNonNull(nameEditText1.getText()).toString().trim().length() <= 0) {
            ToastHelper.getInstance().showMessage(getString(R.string.nameFieldWarning), false);
            return false;
        } else if (nameEditText1.getText().toString().length() > 25) {
            ToastHelper.getInstance().showMessage("Name can not be longer then 25 characters." , false);
            nameEditText1.setText("");
            return false;
        } else if (playerCount > 2 && Objects.requireNonNull(nameEditText2.getText()).toString().trim().length() <= 0) {
            ToastHelper.getInstance().showMessage(getString(R.string.nameFieldWarning), false);
            return false;
        } else if (playerCount > 2 && nameEditText2.getText().toString().length() > 25) {
            ToastHelper.getInstance().showMessage("Name can not be longer then 25 characters." , false);
            nameEditText2.setText("");
            return false;
        } else if (playerCount > 3 && Objects.requireNonNull(nameEditText3.getText()).toString().trim().length() <= 0) {
            ToastHelper.getInstance().showMessage(getString(R.string.nameFieldWarning), false);
            return false;
        } else if (playerCount > 3 && nameEditText3.getText().toString().length() > 25) {
            ToastHelper.getInstance().showMessage("Name can not be longer then 25 characters." , false);
            nameEditText3.setText("");
            return false;
        } else if (playerCount > 4 && Objects.requireNonNull(nameEditText4.getText()).toString().trim().length() <= 0) {
            ToastHelper.getInstance().showMessage(getString(R.string.nameFieldWarning), false);
            return false;
        } else if (playerCount > 4 && nameEditText4.getText().toString().length() > 25) {
            ToastHelper.getInstance().showMessage("Name can not be longer then 25 characters." , false);
            nameEditText4.setText("");
            return false;
        } else if (playerCount > 5 && Objects.requireNonNull(nameEditText5.getText()).toString().trim().length() <= 0) {
            ToastHelper.getInstance().showMessage(getString(R.string.nameFieldWarning), false);
            return false;
        } else if (playerCount > 5 && nameEditText5.getText().toString().length() > 25) {
            ToastHelper.getInstance().showMessage("Name can not be longer then 25 characters." , false);
            nameEditText5.setText("");
            return false;
        }
        return true;
    }

    /**
     * Closes both dialogs owned here and the info dialog held by MainActivity; the activity call
     * is skipped once the fragment is detached.
     */
    public void dismissDialogs() {
        dismissAvatarDialog();
        dismissPlayerCountDialog();
        if(getActivity() != null){
            ((MainActivity)getActivity()).dismissInfoDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments, so the caller
        // must supply a "data" string.
        try {
            String arg = requireArguments().getString("data");
            JSONObject json = new JSONObject(arg);
            isMatch = json.optBoolean("isMatch", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_single_player, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        isResumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here as well as in onResume so the rules button works as soon as the view exists.
        isResumed = true;

        profileImage1 = view.findViewById(R.id.profileImage1);
        nameEditText1 = view.findViewById(R.id.nameEditText1);
        profileImage2 = view.findViewById(R.id.profileImage2);
        nameEditText2 = view.findViewById(R.id.nameEditText2);
        profileImage3 = view.findViewById(R.id.profileImage3);
        nameEditText3 = view.findViewById(R.id.nameEditText3);
        profileImage4 = view.findViewById(R.id.profileImage4);
        nameEditText4 = view.findViewById(R.id.nameEditText4);
        profileImage5 = view.findViewById(R.id.profileImage5);
        nameEditText5 = view.findViewById(R.id.nameEditText5);

        Button playButton = view.findViewById(R.id.play_singlePlayerSelector);
        playButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis));

        playButton.setOnClickListener(this::onPlayClicked);

        profileImage1.setOnClickListener(this::onProfile1Clicked);
        profileImage2.setOnClickListener(this::onProfile2Clicked);
        profileImage3.setOnClickListener(this::onProfile3Clicked);
        profileImage4.setOnClickListener(this::onProfile4Clicked);
        profileImage5.setOnClickListener(this::onProfile5Clicked);

        playerCountButton = view.findViewById(R.id.playerCount);
        popUpLayout1 = view.findViewById(R.id.nameLayout_PopUp1);
        popUpLayout2 = view.findViewById(R.id.nameLayout_PopUp2);
        popUpLayout3 = view.findViewById(R.id.nameLayout_PopUp3);
        popUpLayout4 = view.findViewById(R.id.nameLayout_PopUp4);
        popUpLayout5 = view.findViewById(R.id.nameLayout_PopUp5);

        View ruleButton = view.findViewById(R.id.rule_button);
        ruleButton.setOnClickListener(this::onRuleClicked);

        playerCountButton.setOnClickListener(this::onPlayerCountClicked);

        // Must run after every view lookup above, since it writes into the name fields, avatar
        // views, count button and slot layouts.
        loadSavedPlayers();

    }

    private void onPlayClicked(View v) {
        confirmAndStart();
    }

    private void onProfile1Clicked(View v) {
        openAvatarPicker(avatarPath1, 1);
    }

    private void onProfile2Clicked(View v) {
        openAvatarPicker(avatarPath2, 2);
    }

    private void onProfile3Clicked(View v) {
        openAvatarPicker(avatarPath3, 3);
    }

    private void onProfile4Clicked(View v) {
        openAvatarPicker(avatarPath4, 4);
    }

    private void onProfile5Clicked(View v) {
        openAvatarPicker(avatarPath5, 5);
    }

    private void onRuleClicked(View v) {
        // Shows the rules only while the fragment is attached and no state save has happened since
        // the last resume; mode 0 is passed for a match and 1 otherwise.
        if (getContext() != null && isAdded() && isResumed) {
            ((MainActivity) getActivity()).showInfoDialog(isMatch ? 0 : 1);
        }
    }

    private void onPlayerCountClicked(View view) {
        openPlayerCountDialog();
    }

    private void loadSavedPlayers() {
        // All five slots are filled from the store even when hidden, so their values reappear if
        // the count is raised later.
        playerCount = PreferenceStore.getInstance().getPlayerCount();
        // The button shows one less than the stored player count
        playerCountButton.setText(Integer.toString(playerCount - 1));

        avatarPath1 = Integer.toString(PreferenceStore.getInstance().getImageNo(1));
        avatarPath2 = Integer.toString(PreferenceStore.getInstance().getImageNo(2));
        avatarPath3 = Integer.toString(PreferenceStore.getInstance().getImageNo(3));
        avatarPath4 = Integer.toString(PreferenceStore.getInstance().getImageNo(4));
        avatarPath5 = Integer.toString(PreferenceStore.getInstance().getImageNo(5));

        // Caps typed input at 25 characters, the same limit validateNames enforces.
        nameEditText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameEditText1.setText(PreferenceStore.getInstance().getPlayerName(1));
        // Places the cursor after the loaded name.
        nameEditText1.setSelection(Objects.requireNonNull(nameEditText1.getText()).length());
        AvatarLoader.loadAvatar(getContext(), profileImage1, avatarPath1);

        nameEditText2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameEditText2.setText(PreferenceStore.getInstance().getPlayerName(2));
        nameEditText2.setSelection(Objects.requireNonNull(nameEditText2.getText()).length());
        AvatarLoader.loadAvatar(getContext(), profileImage2, avatarPath2);

        nameEditText3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameEditText3.setText(PreferenceStore.getInstance().getPlayerName(3));
        nameEditText3.setSelection(Objects.requireNonNull(nameEditText3.getText()).length());
        AvatarLoader.loadAvatar(getContext(), profileImage3, avatarPath3);

        nameEditText4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameEditText4.setText(PreferenceStore.getInstance().getPlayerName(4));
        nameEditText4.setSelection(Objects.requireNonNull(nameEditText4.getText()).length());
        AvatarLoader.loadAvatar(getContext(), profileImage4, avatarPath4);

        nameEditText5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameEditText5.setText(PreferenceStore.getInstance().getPlayerName(5));
        nameEditText5.setSelection(Objects.requireNonNull(nameEditText5.getText()).length());
        AvatarLoader.loadAvatar(getContext(), profileImage5, avatarPath5);

        // Hides slots from the top down, and each deeper level applies only when the count is
        // smaller, so playerCount 3 hides slots 5, 4 and 3 and leaves 1 and 2. Layouts are not
        // reset to visible first, so this relies on the freshly inflated state.
        if (playerCount <= 5) {
            popUpLayout5.setVisibility(View.GONE);
            if (playerCount <= 4) {
                popUpLayout4.setVisibility(View.GONE);
                if (playerCount <= 3) {
                    popUpLayout3.setVisibility(View.GONE);
                    if (playerCount <= 2) {
                        popUpLayout2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Nothing is saved and the game does not start unless every visible name passes validation.
     */
    private void confirmAndStart() {
        if (validateNames()) {
            saveNamesAndSettings();

            ((MainActivity) requireActivity()).startOfflineGame(false, isMatch);
        }
    }

    /**
     * Ignores a null or empty selection and any index outside 1 to 5; otherwise stores the value
     * for that slot and reloads its avatar view.
     */
    private void setAvatarPath(String avatarPath, int index) {
        if (avatarPath != null && !avatarPath.isEmpty()) {
            switch (index) {
                case 1:
                    avatarPath1 = avatarPath;
                    AvatarLoader.loadAvatar(getContext(), profileImage1, avatarPath1);
                    break;
                case 2:
                    avatarPath2 = avatarPath;
                    AvatarLoader.loadAvatar(getContext(), profileImage2, avatarPath2);
                    break;
                case 3:
                    avatarPath3 = avatarPath;
                    AvatarLoader.loadAvatar(getContext(), profileImage3, avatarPath3);
                    break;
                case 4:
                    avatarPath4 = avatarPath;
                    AvatarLoader.loadAvatar(getContext(), profileImage4, avatarPath4);
                    break;
                case 5:
                    avatarPath5 = avatarPath;
                    AvatarLoader.loadAvatar(getContext(), profileImage5, avatarPath5);
                    break;
            }
        }
    }

    /**
     * The listener captures the slot index so the selection lands on the slot that was tapped, and
     * the current value is passed in so the dialog can mark it as selected.
     */
    private void openAvatarPicker(String currentAvatarPath, final int index) {
        dismissAvatarDialog();
        avatarDialog = new AvatarSelectorDialog(getContext());
        avatarDialog.setSelectedAvatar(currentAvatarPath);
        avatarDialog.setListener(new AvatarSelectorDialog.AvatarSelectorListener() {
            @Override
            public void onAvatarSelected(String avatarName) {
                // A selection that arrives after the fragment is detached is dropped, and the
                // dialog is left as it is.
                if (getContext() != null && isAdded()) {
                    setAvatarPath(avatarName, index);
                    dismissAvatarDialog();
                }
            }

            @Override
            public void onCloseRequested() {
                dismissAvatarDialog();
            }
        });
        avatarDialog.show();
    }

    /**
     * This fragment itself is the listener, so the chosen count arrives in onCountSelected.
     */
    private void openPlayerCountDialog() {
        dismissPlayerCountDialog();
        playerCountDialog = new PlayerCountDialog(getContext());
        playerCountDialog.setListener(this);
        playerCountDialog.show();
    }

    /**
     * Writes the mode, the count and the slot 1 data unconditionally, then each further slot only
     * while playerCount is greater than its number, matching the slots validateNames checked.
     * Hidden slots keep whatever the store already held for them.
     */
    private void saveNamesAndSettings() {
        PreferenceStore.getInstance().setTournament(isMatch);
        PreferenceStore.getInstance().setPlayerCount(playerCount);

        PreferenceStore.getInstance().setPlayerName(1, Objects.requireNonNull(nameEditText1.getText()).toString().trim());
        // Integer.parseInt throws NumberFormatException unless the avatar value is a decimal
        // number string.
        PreferenceStore.getInstance().setImageNo(1, Integer.parseInt(avatarPath1));
        // Scores are indexed from 0 while names start at 1. Indices 0 and 1 are reset here, each
        // higher index is reset only with its slot below, and the hand counter starts again at
        // zero.
        PreferenceStore.getInstance().setPlayerScore(0, 0);
        PreferenceStore.getInstance().setPlayerScore(1, 0);
        PreferenceStore.getInstance().setHandsCompleted(0);

        if (playerCount > 2) {
            PreferenceStore.getInstance().setPlayerName(2, Objects.requireNonNull(nameEditText2.getText()).toString().trim());
            PreferenceStore.getInstance().setImageNo(2, Integer.parseInt(avatarPath2));
            PreferenceStore.getInstance().setPlayerScore(2, 0);
        }

        if (playerCount > 3) {
            PreferenceStore.getInstance().setPlayerName(3, Objects.requireNonNull(nameEditText3.getText()).toString().trim());
            PreferenceStore.getInstance().setImageNo(3, Integer.parseInt(avatarPath3));
            PreferenceStore.getInstance().setPlayerScore(3, 0);
        }

        if (playerCount > 4) {
            PreferenceStore.getInstance().setPlayerName(4, Objects.requireNonNull(nameEditText4.getText()).toString().trim());
            PreferenceStore.getInstance().setImageNo(4, Integer.parseInt(avatarPath4));
            PreferenceStore.getInstance().setPlayerScore(4, 0);
        }

        if (playerCount > 5) {
            PreferenceStore.getInstance().setPlayerName(5, Objects.requireNonNull(nameEditText5.getText()).toString().trim());
            PreferenceStore.getInstance().setImageNo(5, Integer.parseInt(avatarPath5));
            PreferenceStore.getInstance().setPlayerScore(5, 0);
        }

        // Logs a SELECT_CONTENT event whose item id is playerCount and whose content type
        // separates match mode from single mode.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(playerCount));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PLAYER_COUNT");
        String contentType = isMatch ? "PLAYER_COUNT_MATCH" : "PLAYER_COUNT_SINGLE";
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        ((MainActivity) requireActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Receives the count text from PlayerCountDialog; it is the number of slots to show, and
     * playerCount stores one more than it.
     */
    @Override
    public void onCountSelected(String countStr) {
        // Example: "3" gives playerCount 4, the button shows 3, and slots 1 to 3 stay visible. A
        // non-numeric string makes parseInt throw.
        playerCount = Integer.parseInt(countStr) + 1;
        playerCountButton.setText(countStr);

        // All slots are made visible first so that raising the count brings back slots hidden by
        // an earlier, smaller choice.
        popUpLayout1.setVisibility(View.VISIBLE);
        popUpLayout2.setVisibility(View.VISIBLE);
        popUpLayout3.setVisibility(View.VISIBLE);
        popUpLayout4.setVisibility(View.VISIBLE);
        popUpLayout5.setVisibility(View.VISIBLE);

        // Applies the same top-down hiding as loadSavedPlayers to the new count.
        if (playerCount <= 5) {
            popUpLayout5.setVisibility(View.GONE);
            if (playerCount <= 4) {
                popUpLayout4.setVisibility(View.GONE);
                if (playerCount <= 3) {
                    popUpLayout3.setVisibility(View.GONE);
                    if (playerCount <= 2) {
                        popUpLayout2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
