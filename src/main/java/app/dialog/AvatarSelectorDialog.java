/*
 * Shows a full-width dialog with a four-column grid of avatar identifiers, keeps track of the one
 * the user taps, and reports it to an AvatarSelectorListener when the continue button is pressed.
 * The caller sets the listener, the preselected avatar and an optional extra avatar before the
 * dialog is shown, because onCreate reads selectedAvatar and extraAvatar once to build the
 * adapter. Grid taps reach the dialog through AvatarPickListener, which only overwrites
 * selectedAvatar; nothing is reported until continue or close is pressed.
 */
package app.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import app.account.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.AvatarAdapter;

public class AvatarSelectorDialog extends Dialog {

    public interface AvatarSelectorListener {
        void onAvatarSelected(String avatarImage);
        void onCloseRequested();
    }

    private final Context context;

    /**
     * Null until setListener is called; without it the continue and close handlers do nothing.
     */
    private AvatarSelectorListener listener;
    /**
     * Set by setSelectedAvatar and handed to the adapter as the starting value, then replaced by
     * each grid tap. It may still be null when continue is pressed if neither has happened.
     */
    private String selectedAvatar;
    private String extraAvatar;

    public AvatarSelectorDialog(@NonNull Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_selector);

        try {
            // Widens the window to the screen width with height fitted to content; a missing
            // window is skipped and any failure is only logged, so the dialog still opens at its
            // default size.
            WindowManager.LayoutParams params = (getWindow() != null) ? getWindow().getAttributes() : null;
            if (params != null) {
                params.width = MATCH_PARENT;
                params.height = WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button continueButton = findViewById(R.id.call_continue_changeAvtar);
        continueButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        continueButton.setOnClickListener(view -> onContinueClicked(view));
        findViewById(R.id.close_avatarDialog).setOnClickListener(this::onCloseClicked);

        RecyclerView gridView = findViewById(R.id.imageGridView);
        // The span count of 4 here matches the four columns of the GridLayoutManager set below.
        gridView.addItemDecoration(new SpacingItemDecoration(
                4,
                context.getResources().getDimensionPixelSize(R.dimen.homeTileTextLeftPadding),
                false));

        AvatarAdapter avatarAdapter = new AvatarAdapter(context, buildAvatarList(), selectedAvatar);
        avatarAdapter.setListener(new AvatarPickListener(this));
        gridView.setLayoutManager(new GridLayoutManager(context, 4));
        gridView.setAdapter(avatarAdapter);
    }

    static class AvatarPickListener implements AvatarAdapter.AvatarSelectListener {
        final AvatarSelectorDialog selector;

        AvatarPickListener(AvatarSelectorDialog selector) {
            super();
            this.selector = selector;
        }

        @Override
        public void onAvatarSelected(String avatarImage) {
            AvatarSelectorDialog.applySelectedAvatar(selector, avatarImage);
        }
    }

    /**
     * Records the tap without notifying the listener; the choice is delivered only by
     * onContinueClicked.
     */
    static void applySelectedAvatar(AvatarSelectorDialog dialog, String avatarImage) {
        dialog.selectedAvatar = avatarImage;
    }

    /**
     * Puts the extra avatar first when it is non-null and non-empty, followed by "1" to "45". With
     * extraAvatar "x" the list has 46 entries and "1" sits at index 1; with no extra avatar it has
     * 45 entries and "1" is at index 0. An extra avatar equal to a numbered entry is kept as a
     * second copy.
     */
    private List<String> buildAvatarList() {
        List<String> avatarList = new ArrayList<>();
        if (this.extraAvatar != null && !this.extraAvatar.isEmpty()) {
            avatarList.add(this.extraAvatar);
        }
        Collections.addAll(avatarList,
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23",
                "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34",
                "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45");

        return avatarList;
    }

    private void onContinueClicked(View v) {
        if (listener != null) {
            listener.onAvatarSelected(selectedAvatar);
        }
    }

    /**
     * Only asks the listener to close; the dialog does not dismiss itself here.
     */
    private void onCloseClicked(View v) {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * Reaches the adapter only if called before onCreate runs; after that it only changes the
     * value that continue sends.
     */
    public void setSelectedAvatar(String avatarImage) {
        this.selectedAvatar = avatarImage;
    }

    /**
     * Read only in onCreate by buildAvatarList, so it must be set before the dialog is first
     * shown.
     */
    public void setExtraAvatar(String avatarImage) {
        this.extraAvatar = avatarImage;
    }

    public void setListener(AvatarSelectorListener listener) {
        this.listener = listener;
    }
}
