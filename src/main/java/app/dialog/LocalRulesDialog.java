/*
 * Edits three on/off game rules and a match count. These are kept as working copies in fields and
 * persisted through PreferenceStore only on Save. onCreate binds the views, wires row taps to the
 * toggles and the spinner to matchValue, then calls loadRules to copy the stored settings into the
 * fields and icons. Reset restores defaults in memory, Save writes all four values and closes, and
 * the close icon closes without writing. Once the layout is posted, the scroller jumps to the
 * bottom and, half a second later, animates back to the top; the back key is swallowed.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.cat.mycards.R;

import app.account.PreferenceStore;
import app.account.ToastHelper;

import java.util.Arrays;

public class LocalRulesDialog extends Dialog {
    /**
     * Allowed match counts, in spinner order; a spinner position indexes this array directly, e.g.
     * position 3 gives 10.
     */
    private final Integer[] matchOptions;
    private final Context context;
    private final int playerCount;
    private ImageView stackToggle;
    private ImageView challengeToggle;
    private ImageView unoToggle;
    private Spinner matchSpinner;
    /**
     * Working copies of the rules; they can differ from the stored settings until saveRules runs.
     */
    private boolean stackEnabled;
    private boolean challengeEnabled;
    private boolean unoEnabled;
    /**
     * Current match count; 5 is the default that both resetToDefaults and isCustomized assume.
     */
    private int matchValue;
    private ScrollView rulesScroller;

    public LocalRulesDialog(Context context, int playerCount) {
        super(context, R.style.SlidingDialog);
        this.matchOptions = new Integer[]{1, 2, 5, 10, 15, 20};
        this.context = context;
        this.playerCount = playerCount;
        setOnKeyListener(new BackKeyListener(this));
    }

    /**
     * Runs after ScrollToBottomRunnable; the 500 ms delay leaves the list at the bottom for half a
     * second before ScrollToTopRunnable animates it back.
     */
    private void postScrollToTop() {
        rulesScroller.postDelayed(new ScrollToTopRunnable(this), 500);
    }

    /**
     * Each toggle flips its working flag and swaps the icon to match; nothing is stored until
     * Save.
     */
    private void toggleStack(View view) {
        stackEnabled = !stackEnabled;
        if (stackEnabled) {
            stackToggle.setImageResource(R.drawable.rule_activate);
        } else {
            stackToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }

    private void toggleChallenge(View view) {
        challengeEnabled = !challengeEnabled;
        if (challengeEnabled) {
            challengeToggle.setImageResource(R.drawable.rule_activate);
        } else {
            challengeToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }

    private void toggleUno(View view) {
        unoEnabled = !unoEnabled;
        if (unoEnabled) {
            unoToggle.setImageResource(R.drawable.rule_activate);
        } else {
            unoToggle.setImageResource(R.drawable.rule_deactivate);
        }
    }

    /**
     * Cancels without saving, so any toggle or spinner change made since loadRules is dropped.
     */
    private void closeDialog(View view) {
        cancel();
    }

    /**
     * When all four values already equal the defaults, only a toast is shown, and resetToDefaults,
     * with its own toast, is skipped.
     */
    private void onResetClicked(View view) {
        if (!isCustomized()) {
            ToastHelper.getInstance().showMessage(context.getString(R.string.alreadyOnDefaultRules), true);
            return;
        }
        resetToDefaults();
    }

    private void onSaveClicked(View view) {
        saveRules();
        cancel();
    }

    /**
     * Copies the stored settings into the fields, then paints the icons and spinner to match. It
     * must run after the views are bound.
     */
    private void loadRules() {
        stackEnabled = PreferenceStore.getInstance().isStackingEnabled();
        challengeEnabled = PreferenceStore.getInstance().isChallengeEnabled();
        unoEnabled = PreferenceStore.getInstance().isSayHurray();
        matchValue = PreferenceStore.getInstance().getHandCountState();
        if (stackEnabled) {
            stackToggle.setImageResource(R.drawable.rule_activate);
        } else {
            stackToggle.setImageResource(R.drawable.rule_deactivate);
        }
        if (challengeEnabled) {
            challengeToggle.setImageResource(R.drawable.rule_activate);
        } else {
            challengeToggle.setImageResource(R.drawable.rule_deactivate);
        }
        if (unoEnabled) {
            unoToggle.setImageResource(R.drawable.rule_activate);
        } else {
            unoToggle.setImageResource(R.drawable.rule_deactivate);
        }
        // indexOf compares boxed Integers by equals, so a stored 10 selects position 3; a stored
        // value not in matchOptions gives -1.
        matchSpinner.setSelection(Arrays.asList(matchOptions).indexOf(matchValue));
    }

    /**
     * Restores defaults only in memory: stacking off, challenge off, uno on, match count 5. They
     * are persisted only if Save is pressed afterward.
     */
    private void resetToDefaults() {
        stackEnabled = false;
        challengeEnabled = false;
        unoEnabled = true;
        matchValue = 5;
        stackToggle.setImageResource(R.drawable.rule_deactivate);
        challengeToggle.setImageResource(R.drawable.rule_deactivate);
        unoToggle.setImageResource(R.drawable.rule_activate);
        matchSpinner.setSelection(Arrays.asList(matchOptions).indexOf(matchValue));
        ToastHelper.getInstance().showMessage(context.getString(R.string.resetLocalRules), true);
    }

    /**
     * True when any value differs from the defaults in resetToDefaults; e.g. all defaults except a
     * match count of 10 returns true.
     */
    private boolean isCustomized() {
        return stackEnabled || challengeEnabled || !unoEnabled || matchValue != 5;
    }

    /**
     * Writes all four working values, then confirms with a toast; onSaveClicked closes the dialog
     * afterward.
     */
    private void saveRules() {
        PreferenceStore.getInstance().setStackingEnabled(stackEnabled);
        PreferenceStore.getInstance().setChallengeEnabled(challengeEnabled);
        PreferenceStore.getInstance().setSayHurray(unoEnabled);
        PreferenceStore.getInstance().setHandCountState(matchValue);
        ToastHelper.getInstance().showMessage(context.getString(R.string.savedLocalRules), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_local_rules);
        try {
            // Full-width dialog, height fitted to content. A failure here is only printed, and the
            // dialog keeps its theme size.
            WindowManager.LayoutParams layoutParams = (getWindow() != null ? getWindow().getAttributes() : null);
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stackToggle = findViewById(R.id.stack_toggleButton);
        challengeToggle = findViewById(R.id.challenge_toggleButton);
        unoToggle = findViewById(R.id.uno_toggleButton);
        matchSpinner = findViewById(R.id.match_toggleButton);
        rulesScroller = findViewById(R.id.rulesScroller);
        var stackParent = findViewById(R.id.stackParent);
        stackParent.setOnClickListener(this::toggleStack);
        var challengeParent = findViewById(R.id.challengeParent);
        challengeParent.setOnClickListener(this::toggleChallenge);
        var unoParent = findViewById(R.id.unoParent);
        unoParent.setOnClickListener(this::toggleUno);
        var closeRules = findViewById(R.id.close_rules);
        closeRules.setOnClickListener(this::closeDialog);
        var resetLocalRules = findViewById(R.id.reset_localRules);
        resetLocalRules.setOnClickListener(this::onResetClicked);
        var saveLocalRules = findViewById(R.id.save_localRules);
        saveLocalRules.setOnClickListener(this::onSaveClicked);
        // With one player the match-count row is hidden, but matchValue is still loaded and saved
        // unchanged.
        if (playerCount == 1)
            findViewById(R.id.matchParent).setVisibility(View.GONE);
        matchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position to its count, e.g. position 0 gives 1.
                setMatchValue(getMatchOptions()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The adapter is set before loadRules, so the setSelection call there has items to select.
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, matchOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        matchSpinner.setAdapter(adapter);
        loadRules();
        // post defers the scroll until after the pending layout, when the scroller knows its
        // content height.
        rulesScroller.post(new ScrollToBottomRunnable(this));
    }

    private ScrollView getRulesScroller() {
        return rulesScroller;
    }

    private Integer[] getMatchOptions() {
        return matchOptions;
    }

    private void setMatchValue(int matchValue) {
        this.matchValue = matchValue;
    }

    /**
     * Animates the scroller's scrollY property from its current position to 0 over one second;
     * skipped if the scroller was never bound.
     */
    static class ScrollToTopRunnable implements Runnable {
        private final LocalRulesDialog dialog;

        ScrollToTopRunnable(LocalRulesDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (dialog.getRulesScroller() != null) {
                ObjectAnimator animation = ObjectAnimator.ofInt(dialog.getRulesScroller(), "scrollY", 0);
                animation.setDuration(1000);
                animation.start();
            }
        }
    }

    /**
     * Jumps straight to the bottom, then schedules ScrollToTopRunnable through postScrollToTop.
     */
    static class ScrollToBottomRunnable implements Runnable {
        private final LocalRulesDialog dialog;

        ScrollToBottomRunnable(LocalRulesDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (dialog.getRulesScroller() != null) {
                dialog.getRulesScroller().fullScroll(View.FOCUS_DOWN);
                dialog.postScrollToTop();
            }
        }
    }

    /**
     * Installed in the constructor, so it applies from the first show.
     */
    static class BackKeyListener implements DialogInterface.OnKeyListener {
        private final LocalRulesDialog dialog;

        BackKeyListener(LocalRulesDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // If the back key is pressed, return true to prevent dismissal
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }
}
