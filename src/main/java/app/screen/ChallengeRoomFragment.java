/*
 * Lets the user start a new challenge room or join one by an eight-character id, then hands off to
 * the multiplayer screen through FragmentNavigator with a JSON payload. The fragment has two
 * pages: the main menu (1) and the join form (2). showPage switches between them, and
 * onBackPressed goes back from the form to the menu or pops the back stack. Starting a room first
 * looks for a saved room in PreferenceStore and, if one exists, asks in a SavedRoomDialog whether
 * to rejoin it or leave it and create a new one. The resumed flag is set at view creation and in
 * onResume and cleared in onSaveInstanceState; both send methods check it, so navigation requests
 * made after state is saved are dropped.
 */
package app.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.account.PreferenceStore;
import app.account.ToastHelper;
import app.dialog.SavedRoomDialog;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;
import com.cat.mycards.customView.CustomFontEditText;

import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeRoomFragment
extends Fragment {
    private CustomFontEditText roomIdInput;
    private ConstraintLayout joinLayout;
    private ConstraintLayout mainMenuLayout;
    /**
     * Holds 1 for the menu or 2 for the join form; onBackPressed reads it to decide between
     * returning to the menu and leaving the screen.
     */
    private int currentPage;
    /**
     * False after onSaveInstanceState until the next onResume; while it is false, create and join
     * requests are discarded rather than queued.
     */
    private boolean resumed;
    /**
     * At most one dialog is tracked; dismissDialog closes it and clears this reference.
     */
    private SavedRoomDialog roomDialog;

    private void dismissDialog() {
        if (this.roomDialog != null) {
            if (this.roomDialog.isShowing()) {
                this.roomDialog.dismiss();
            }
            // Clearing the reference lets dismissDialog be called again, from showRoomDialog or a
            // listener, without touching an already dismissed dialog.
            this.roomDialog = null;
        }
    }

    private void resumeLastRoom() {
        String savedRoomId = PreferenceStore.getInstance().getSavedRoom();
        long savedRoomFee = PreferenceStore.getInstance().getSavedRoomFee();
        // A null or empty saved id both count as no saved room, so a fresh room is created instead
        // of showing the dialog.
        if (savedRoomId != null && !savedRoomId.isEmpty()) {
            this.showRoomDialog(savedRoomId, savedRoomFee);
        } else {
            this.sendCreateRoomMessage();
        }
    }

    private void joinRoom(String roomId) {
        this.sendJoinRoomMessage(roomId);
    }

    private void onJoinRoomClicked(View view) {
        if (this.getContext() != null && this.isAdded()) {
            String roomId;
            // The keyboard is hidden before validation, so it closes whether or not the join goes
            // ahead.
            InputMethodManager inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(this.roomIdInput.getWindowToken(), 0);
            }
            Editable text = this.roomIdInput.getText();
            Objects.requireNonNull(text);
            // Every '#' is removed after trimming, not only a leading one. For example, "
            // #1234_567 " becomes "1234_567", which is eight characters and passes; "#12345"
            // becomes "12345" and fails on length.
            if ((roomId = text.toString().trim().replace("#", "")).isEmpty() || !this.isValidRoomId(roomId)) {
                ToastHelper.getInstance().showMessage("Please enter a valid room id", false);
            } else {
                this.joinRoom(roomId);
            }
        }
    }

    private void onCreateRoomClicked(View view) {
        if (this.getContext() == null) {
            return;
        }
        this.resumeLastRoom();
    }

    private void onJoinMenuClicked(View view) {
        if (this.getContext() == null) {
            return;
        }
        this.showPage(2);
    }

    private void sendCreateRoomMessage() {
        // A request made while detached, hidden or after state is saved is dropped here, and the
        // saved room is then left untouched.
        if (this.getContext() == null || !this.isAdded() || !this.isVisible() || !this.resumed) {
            return;
        }
        // The saved room and its fee (-1) are cleared only once creation actually proceeds, so the
        // next create press will not offer the old room again.
        PreferenceStore.getInstance().setSavedRoom(null);
        PreferenceStore.getInstance().setSavedRoomFee(-1L);
        JSONObject json = new JSONObject();
        try {
            json.put("betRoomId", 1);
            json.put("challenge_mode", true);
            // Action 0 marks creation and carries betRoomId; sendJoinRoomMessage uses action 1 and
            // carries roomId instead.
            json.put("challenge_action", 0);
            FragmentNavigator.getInstance().showScreen(this.getActivity(), 4, true, "multiPlayerScreen", json.toString());
        }
        catch (JSONException e) {
            // If building the JSON fails, the error is printed and no navigation happens.
            e.printStackTrace();
        }
    }

    private void sendJoinRoomMessage(String roomId) {
        if (this.getContext() == null || !this.isAdded() || !this.isVisible() || !this.resumed) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", roomId);
            json.put("challenge_mode", true);
            json.put("challenge_action", 1);
            FragmentNavigator.getInstance().showScreen(this.getActivity(), 4, true, "multiPlayerScreen", json.toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Page 2 shows the join form; any other page shows the main menu.
    private void showPage(int page) {
        if (this.getContext() == null) {
            return;
        }
        // Both layouts are hidden first, so exactly one is visible when this method returns.
        this.joinLayout.setVisibility(View.GONE);
        this.mainMenuLayout.setVisibility(View.GONE);
        this.currentPage = page;
        InputMethodManager inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (page == 2) {
            this.joinLayout.setVisibility(View.VISIBLE);
            // Focus is enabled before requestFocus so the field can take the keyboard;
            // SHOW_IMPLICIT is only a hint that the system may ignore.
            this.roomIdInput.setFocusable(true);
            this.roomIdInput.setFocusableInTouchMode(true);
            this.roomIdInput.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(this.roomIdInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(this.roomIdInput.getWindowToken(), 0);
            }
            this.mainMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showRoomDialog(String roomId, long entryFee) {
        // Any earlier dialog is closed first, so repeated create presses never stack dialogs.
        this.dismissDialog();
        this.roomDialog = new SavedRoomDialog(this.getContext());
        this.roomDialog.setRoomId(roomId);
        this.roomDialog.setEntryFee(entryFee);
        this.roomDialog.setListener(new SavedRoomDialog.SavedRoomListener(){

            @Override
            public void onNo() {
                // The dialog can outlive the fragment's attachment, so each button checks the
                // context again before acting.
                if (ChallengeRoomFragment.this.getContext() == null) {
                    return;
                }
                ChallengeRoomFragment.this.dismissDialog();
                if (ChallengeRoomFragment.this.getActivity() != null) {
                    ((MainActivity)ChallengeRoomFragment.this.getActivity()).leaveActiveRoom();
                }
                // The active room is left through the activity first, and sendCreateRoomMessage
                // then clears the saved id and fee.
                ChallengeRoomFragment.this.sendCreateRoomMessage();
            }

            @Override
            public void onYes() {
                if (ChallengeRoomFragment.this.getContext() == null) {
                    return;
                }
                ChallengeRoomFragment.this.dismissDialog();
                // Rejoins with the roomId captured from this method's argument, by the same path
                // as a manual join.
                ChallengeRoomFragment.this.joinRoom(roomId);
            }
        });
        this.roomDialog.show();
    }

    public void closeDialog() {
        this.dismissDialog();
    }

    // Room ids are eight characters made of digits, underscores or whitespace.
    public boolean isValidRoomId(String roomId) {
        // For example, "1234 567" passes, while "1234567A" fails the pattern and "123_45" fails
        // the length check.
        return roomId != null && roomId.length() == 8 && Pattern.matches("^[\\d_\\s]+$", roomId);
    }

    public void onBackPressed() {
        if (this.getContext() == null) {
            return;
        }
        if (this.currentPage == 2) {
            this.showPage(1);
        } else if (this.getActivity() != null) {
            this.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_challenge_room, viewGroup, false);
    }

    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.resumed = false;
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The flag is also set here, before onResume runs, so buttons work as soon as the view
        // exists.
        this.resumed = true;
        this.roomIdInput = view.findViewById(R.id.enterRoomId_challengeFragment);
        this.joinLayout = view.findViewById(R.id.joinParent_challengeFragment);
        this.mainMenuLayout = view.findViewById(R.id.mainMenuParent_challengeFragment);
        view.findViewById(R.id.joinRoom_challengeFragment).setOnClickListener(v -> this.onJoinRoomClicked(v));
        view.findViewById(R.id.createRoom_challengeFragment).setOnClickListener(v -> this.onCreateRoomClicked(v));
        view.findViewById(R.id.joinMenu_challengeFragment).setOnClickListener(v -> this.onJoinMenuClicked(v));
        // Every new view starts on the main menu page.
        this.showPage(1);
    }

}
