/*
 * Builds the settings dialog: its rows report clicks to a SettingsListener, and its toggle images
 * and speed radios are drawn from PreferenceStore. The click handlers change no preference or
 * image themselves; the public update methods redraw a toggle from the stored state and can be
 * called once the listener has changed that state. The game mode decides whether the visibility
 * and friend status rows respond (only mode 5), and dialogVariant 1 hides most rows. After layout
 * the scroller jumps to the bottom and, half a second later, animates back to the top. The back
 * key never closes the dialog; the close button cancels it.
 */
package app.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.cat.mycards.R;

import app.model.UserStats;

import app.account.PreferenceStore;

public class SettingsDialog extends Dialog {
    private final Context context;
    /**
     * Mode 5 makes the visibility and friend status rows respond and gives their labels white
     * text. Any other mode greys the labels, ignores their clicks and shows both toggles as off.
     */
    private final int mode;
    /**
     * A value of 1 hides the visibility, friend status, feedback, about us and local rule rows;
     * any other value leaves them shown.
     */
    private final int variant;

    /**
     * Null until setListener is called; each click handler checks for null and does nothing
     * without a listener.
     */
    private SettingsListener listener;

    //    Speed radio buttons
    private AppCompatRadioButton slowRadio;
    private AppCompatRadioButton mediumRadio;
    private AppCompatRadioButton fastRadio;

    //    Toggle buttons
    private ImageView dragToggle;           //drag cards toggle
    private ImageView soundToggle;
    private ImageView musicToggle;
    private ImageView visibilityToggle;
    private ImageView friendStatusToggle;

    private ScrollView settingsScroller;

    public interface SettingsListener {
        void onVisibilityClicked();
        void onFriendStatusClicked();
        void onHowToPlay();
        void onSoundClicked();
        void onDragClicked();
        void onLocalRuleClicked();
        void onSpeedSelected(int speedType);
        void onMusicClicked();
        void onFeedback();
        void onAboutUsClicked();
    }

    public SettingsDialog(@NonNull Context context, int gameMode, int dialogVariant) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        this.mode = gameMode;
        this.variant = dialogVariant;
        // Installed in the constructor so that it applies from the first show.
        setOnKeyListener(new DismissKeyListener(this));
    }

    // Consumes the back key so it does not close the dialog
    static class DismissKeyListener implements OnKeyListener {
        final SettingsDialog dialog;

        DismissKeyListener(SettingsDialog dialog) {
            super();
            this.dialog = dialog;
        }

        /**
         * Returning true for both the down and up events of the back key marks them as handled, so
         * the dialog neither cancels nor dismisses on back. Other keys return false and go on to
         * the default handling.
         */
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    }

    private void onFeedbackClicked(View v) {
        if (listener != null) {
            listener.onFeedback();
        }
    }

    private void onAboutUsClicked(View v) {
        if (listener != null) {
            listener.onAboutUsClicked();
        }
    }

    private void onCloseClicked(View v) {
        // Uses cancel rather than dismiss, so any cancel listener set on this dialog is told
        // before it closes.
        cancel();
    }

    private void onLocalRuleClicked(View view) {
        if (listener != null) {
            listener.onLocalRuleClicked();
        }
    }

    private void onHowToPlayClicked(View view) {
        if (listener != null) {
            listener.onHowToPlay();
        }
    }

    private void onSoundClicked(View v) {
        if (listener != null) {
            listener.onSoundClicked();
        }
    }

    private void onMusicClicked(View v) {
        if (listener != null) {
            listener.onMusicClicked();
        }
    }

    /**
     * Maps the checked radio to a speed index: medium is 1, fast is 2, and slow or any other id is
     * 0. For example, checking R.id.fast_type sends onSpeedSelected(2).
     */
    private void onSpeedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            int typeIndex = 0;
            if (checkedId == R.id.medium_type) {
                typeIndex = 1;
            } else if (checkedId == R.id.fast_type) {
                typeIndex = 2;
            }
            listener.onSpeedSelected(typeIndex);
        }
    }

    private void onDragClicked(View view) {
        if (listener != null) {
            listener.onDragClicked();
        }
    }

    private void onVisibilityClicked(View v) {
        // Clicks are dropped outside mode 5, matching the greyed label set in onCreate.
        if (mode == 5 && listener != null) {
            listener.onVisibilityClicked();
        }
    }

    private void onFriendStatusClicked(View v) {
        if (mode == 5 && listener != null) {
            listener.onFriendStatusClicked();
        }
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early while dragToggle is unassigned, that is, before onCreate has run.
     */
    public void updateDragToggle() {
        if (this.dragToggle == null) {
            return;
        }

        if (PreferenceStore.getInstance().isDragCardsState()) {
            this.dragToggle.setImageResource(R.drawable.rule_activate);
        } else {
            this.dragToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }

    /**
     * Unlike updateDragToggle this method has no null check, so onCreate must already have
     * assigned friendStatusToggle. Outside mode 5 it shows the toggle as off whatever the stored
     * preference says.
     */
    public void updateFriendStatusToggle() {
        if (mode == 5 && PreferenceStore.getInstance().isFriendStatus()) {
            friendStatusToggle.setImageResource(R.drawable.rule_activate);
        } else {
            friendStatusToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);

        try {
            // Applies full width with height fitted to content; a missing window is skipped and
            // errors are only logged.
            WindowManager.LayoutParams params = (getWindow() != null) ? getWindow().getAttributes() : null;
            if (params != null) {
                params.width = MATCH_PARENT;
                params.height = WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        slowRadio = findViewById(R.id.slow_type);
        mediumRadio = findViewById(R.id.medium_type);
        fastRadio = findViewById(R.id.fast_type);

        dragToggle = findViewById(R.id.drag_toggleButton);
        soundToggle = findViewById(R.id.sound_toggleButton);
        musicToggle = findViewById(R.id.music_toggleButton);
        visibilityToggle = findViewById(R.id.visibility_toggleButton);
        friendStatusToggle = findViewById(R.id.friendStatus_toggleButton);

        settingsScroller = findViewById(R.id.settingsScroller);


        findViewById(R.id.soundParent).setOnClickListener(v -> onSoundClicked(v));
        findViewById(R.id.musicParent).setOnClickListener(this::onMusicClicked);
        findViewById(R.id.dragParent).setOnClickListener(this::onDragClicked);
        findViewById(R.id.visibilityParent).setOnClickListener(this::onVisibilityClicked);
        findViewById(R.id.friendStatusParent).setOnClickListener(this::onFriendStatusClicked);
        findViewById(R.id.feedbackParent).setOnClickListener(this::onFeedbackClicked);
        findViewById(R.id.aboutUsParent).setOnClickListener(this::onAboutUsClicked);
        findViewById(R.id.close_settings).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.local_rule).setOnClickListener(this::onLocalRuleClicked);
        findViewById(R.id.htp_row).setOnClickListener(this::onHowToPlayClicked);

        TextView visibilityLabel = findViewById(R.id.visibility_lable);
        TextView friendStatusLabel = findViewById(R.id.status_lable);
        // Labels are white in mode 5 and use the inactive colour otherwise, the same condition the
        // visibility and friend status click handlers check.
        int textColor = (mode == 5) ? R.color.white : R.color.inactiveBetRoomText;
        visibilityLabel.setTextColor(ContextCompat.getColor(context, textColor));
        friendStatusLabel.setTextColor(ContextCompat.getColor(context, textColor));

        RadioGroup speedGroup = findViewById(R.id.speed_group);
        // Attached before updateSpeedRadios runs, so checking the stored speed's radio below goes
        // through onSpeedChanged and reports that speed to any listener set before show.
        speedGroup.setOnCheckedChangeListener(this::onSpeedChanged);

        findViewById(R.id.notificationParent).setVisibility(View.GONE);                 //never show
        findViewById(R.id.chatEnableParent).setVisibility(View.GONE);                 //never show

        if (variant == 1) {
            findViewById(R.id.notificationParent).setVisibility(View.GONE);
            findViewById(R.id.visibilityParent).setVisibility(View.GONE);
            findViewById(R.id.friendStatusParent).setVisibility(View.GONE);
            findViewById(R.id.chatEnableParent).setVisibility(View.GONE);
            findViewById(R.id.feedbackParent).setVisibility(View.GONE);
            findViewById(R.id.aboutUsParent).setVisibility(View.GONE);
            findViewById(R.id.local_rule).setVisibility(View.GONE);
        }

        // These calls run after all views are found; updateFriendStatusToggle and
        // updateVisibilityToggle have no null checks and depend on this order.
        updateFriendStatusToggle();
        updateSoundToggle();
        updateSpeedRadios();
        updateMusicToggle();
        updateVisibilityToggle();
        updateDragToggle();

        // Posting waits until the scroller has been laid out, so fullScroll(FOCUS_DOWN) can reach
        // the real bottom.
        settingsScroller.post(new ScrollToBottomRunnable(this));
    }

    /**
     * Jumps to the bottom, then schedules ScrollToTopRunnable; nothing happens if the scroller is
     * null.
     */
    static class ScrollToBottomRunnable implements Runnable {
        final SettingsDialog dialog;

        ScrollToBottomRunnable(SettingsDialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (getSettingsScroller(dialog) != null) {
                getSettingsScroller(dialog).fullScroll(View.FOCUS_DOWN);
                SettingsDialog.onScrollToBottomDone(dialog);
            }
        }
    }

    /**
     * Animates scrollY to 0 over 1000 ms. With the 500 ms delay before it starts, the view is back
     * at the top about 1.5 seconds after the jump to the bottom.
     */
    static class ScrollToTopRunnable implements Runnable {
        final SettingsDialog dialog;
        ScrollToTopRunnable(SettingsDialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (SettingsDialog.getSettingsScroller(dialog) != null) {
                ObjectAnimator animator = ObjectAnimator.ofInt(SettingsDialog.getSettingsScroller(dialog), "scrollY", 0);
                animator.setDuration(1000);
                animator.start();
            }
        }
    }

    static ScrollView getSettingsScroller(SettingsDialog dialog) {
        return dialog.settingsScroller;
    }

    static void onScrollToBottomDone(SettingsDialog dialog) {
        dialog.scheduleScrollToTop();
    }

    private void scheduleScrollToTop() {
        settingsScroller.postDelayed(new ScrollToTopRunnable(this), 500);
    }

    /**
     * Checks exactly one radio for stored speeds 0, 1 and 2 (slow, medium and fast); any other
     * value leaves the radios unchanged.
     */
    private void updateSpeedRadios() {
        switch (PreferenceStore.getInstance().getSpeedState()) {
            case 2 -> {
                slowRadio.setChecked(false);
                mediumRadio.setChecked(false);
                fastRadio.setChecked(true);
            }
            case 1 -> {
                slowRadio.setChecked(false);
                mediumRadio.setChecked(true);
                fastRadio.setChecked(false);
            }
            case 0 -> {
                slowRadio.setChecked(true);
                mediumRadio.setChecked(false);
                fastRadio.setChecked(false);
            }
        }
    }

    public void updateMusicToggle() {                               //sound related settings
        if (this.musicToggle == null) {
            return;
        }

        if (PreferenceStore.getInstance().isMusicState()) {
            musicToggle.setImageResource(R.drawable.rule_activate);
        } else {
            musicToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }

    public void updateSoundToggle() {
        if (this.soundToggle == null) {
            return;
        }

        if (PreferenceStore.getInstance().isSoundState()) {
            soundToggle.setImageResource(R.drawable.rule_activate);
        } else {
            soundToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }

    /**
     * Shows the toggle as active only in mode 5, when stored user stats exist and getO() returns
     * 1. Missing stats or any other value show it as off. Like updateFriendStatusToggle, it needs
     * onCreate to have run first.
     */
    public void updateVisibilityToggle() {
        UserStats player = PreferenceStore.getInstance().getUserStats();
        if (mode == 5 && player != null && player.getO() == 1) {
            visibilityToggle.setImageResource(R.drawable.rule_activate);
        } else {            //default deactivated.
            visibilityToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }
}
