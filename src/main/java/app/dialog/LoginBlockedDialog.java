/*
 * Shows a blocked-login notice with one confirm button that reports to
 * LoginBlockedListener.onConfirm. onCreate sizes the window to full width and fitted height,
 * animates the button, and attaches a click listener that looks up the dialog's listener at click
 * time. The dialog does not dismiss itself on click, and cancelling it reaches no listener.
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

public class LoginBlockedDialog extends Dialog {
    private final Context context;
    private LoginBlockedListener listener;

    public LoginBlockedDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    public void setListener(LoginBlockedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_blocked);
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
        Button yes = findViewById(R.id.yes_logInBlockedDialog);
        yes.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        // A separate listener class holds the dialog and reads getListener on each click, so a
        // listener set after show is still used; with none set, the click does nothing.
        yes.setOnClickListener(new LoginBlockedClickListener(this));
    }

    private LoginBlockedListener getListener() {
        return listener;
    }

    public interface LoginBlockedListener {
        void onConfirm();
    }

    static class LoginBlockedClickListener implements View.OnClickListener {
        private final LoginBlockedDialog dialog;

        LoginBlockedClickListener(LoginBlockedDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog.getListener() != null) {
                dialog.getListener().onConfirm();
            }
        }
    }
}
