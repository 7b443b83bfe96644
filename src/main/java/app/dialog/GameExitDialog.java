/*
 * Asks whether to leave the game and reports the answer through a GameExitListener. onCreate
 * builds the full-width view and wires each button to a private handler, and each handler reads
 * the listener at click time, so setListener may be called before or after show. Yes maps to
 * onExit; No, the close icon and any cancel of the dialog all map to onStay. No handler dismisses
 * the dialog, so closing it is left to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.cat.mycards.R;

public class GameExitDialog extends Dialog {
    private final Context context;
    private GameExitListener listener;

    public GameExitDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        // Routes cancels, such as the back key, to onStay, so leaving the dialog that way counts
        // as staying.
        setOnCancelListener(new CancelListener(this));
    }

    private GameExitListener getListener() {
        return listener;
    }

    private void onYesClicked(View view) {
        if (listener != null) listener.onExit();
    }

    private void onNoClicked(View view) {
        if (listener != null) listener.onStay();
    }

    private void onCloseClicked(View view) {
        if (listener != null) listener.onStay();
    }

    public void setListener(GameExitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_exit);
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
        Button yes = findViewById(R.id.yes_exitDialog);
        Button no = findViewById(R.id.no_exitDialog);
        // The emphasis animation plays on No, the choice that keeps the player in the game.
        no.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        yes.setOnClickListener(this::onYesClicked);
        no.setOnClickListener(this::onNoClicked);
        var closeDialog = findViewById(R.id.close_exitDialog);
        closeDialog.setOnClickListener(this::onCloseClicked);
    }

    public interface GameExitListener {
        void onStay();

        void onExit();
    }

    static class CancelListener implements OnCancelListener {
        private final GameExitDialog dialog;

        CancelListener(GameExitDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Reads the listener through the dialog at cancel time, so a listener set after
            // construction is still reached; with none set, cancelling calls nothing.
            if (this.dialog.getListener() != null) {
                this.dialog.getListener().onStay();
            }
        }
    }
}
