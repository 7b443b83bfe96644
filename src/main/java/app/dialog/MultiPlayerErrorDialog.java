/*
 * Shows a multiplayer error with a single OK button that reports to
 * MultiPlayerErrorListener.onOkClicked. onCreate widens the window to full width with fitted
 * height, starts the emphasis animation on OK, and attaches a click listener that reads the
 * dialog's listener at click time. The dialog does not dismiss itself on OK, and cancelling it
 * notifies no one.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.cat.mycards.R;

public class MultiPlayerErrorDialog extends Dialog {
    private final Context context;
    private MultiPlayerErrorListener listener;

    public MultiPlayerErrorDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private MultiPlayerErrorListener getListener() {
        return listener;
    }

    public void setListener(MultiPlayerErrorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_player_error);
        // A failure while resizing the window is printed and ignored, leaving the theme's size.
        try {
            WindowManager.LayoutParams layoutParams = (getWindow() != null ? getWindow().getAttributes() : null);
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button ok = findViewById(R.id.ok_errorDialog);
        ok.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        ok.setOnClickListener(new MultiPlayerErrorClickListener(this));
    }

    public interface MultiPlayerErrorListener {
        void onOkClicked();
    }

    static class MultiPlayerErrorClickListener implements View.OnClickListener {
        private final MultiPlayerErrorDialog dialog;

        MultiPlayerErrorClickListener(MultiPlayerErrorDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the click is ignored and the dialog stays open.
            if (dialog.getListener() != null)
                dialog.getListener().onOkClicked();
        }
    }
}
