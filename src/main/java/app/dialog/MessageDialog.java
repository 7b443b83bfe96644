/*
 * Shows a title, a message, a main button and a close icon, and reports clicks through
 * MessageListener. Most settings are only stored by their setters and applied in onCreate, so they
 * must be set before the first show; setMessage also updates the view once it exists. The text
 * comes from the resource id when that is zero or more, otherwise from setMessage.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cat.mycards.R;

public class MessageDialog extends Dialog {
    /**
     * A negative id means no resource; the text from setMessage is used instead.
     */
    private final int messageResId;
    private MessageListener listener;
    private String buttonText;
    private boolean buttonHidden;
    private CharSequence message;
    private String title;
    private boolean closeVisible;
    private TextView messageView;

    public MessageDialog(Context context, int messageResId) {
        super(context, R.style.SlidingDialog);
        this.messageResId = messageResId;
    }

    /**
     * Cancels first, then notifies onDismiss; the main button, by contrast, leaves the dialog
     * open.
     */
    private void onCloseClicked(View view) {
        cancel();
        if (listener != null) listener.onDismiss();
    }

    private void onButtonClicked(View view) {
        if (listener != null) listener.onConfirm();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setButtonHidden(boolean buttonHidden) {
        this.buttonHidden = buttonHidden;
    }

    /**
     * Before onCreate, messageView is null, so the text is kept and applied there; afterward it is
     * shown at once.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) messageView.setText(message);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    /**
     * With a listener set, back goes to onDismiss and the dialog stays open unless the listener
     * closes it; without one, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (listener != null)
            listener.onDismiss();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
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
        messageView = findViewById(R.id.text_messageDialog);
        TextView titleView = findViewById(R.id.title_messageDialog);
        titleView.setText(this.title);
        var close = findViewById(R.id.close_messageDialog);
        var button = (Button) findViewById(R.id.button_messageDialog);
        button.setText(buttonText);
        close.setOnClickListener(this::onCloseClicked);
        button.setOnClickListener(this::onButtonClicked);
        if (closeVisible)
            close.setVisibility(View.VISIBLE);
        else
            close.setVisibility(View.GONE);
        if (buttonHidden) {
            button.setVisibility(View.GONE);
        } else
            button.setVisibility(View.VISIBLE);
        // The resource id wins when both are given; e.g. id -1 with a message set shows the
        // message, and with neither set the layout keeps its own text.
        if (messageResId > -1) {
            messageView.setText(messageResId);
        } else if (message != null) {
            messageView.setText(message);
        }
    }

    public interface MessageListener {
        void onDismiss();

        void onConfirm();
    }
}
