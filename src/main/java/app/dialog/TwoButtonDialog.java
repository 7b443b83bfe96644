/*
 * Builds a configurable yes/no dialog. The setters store the title, message, button texts,
 * backgrounds and visibility, and onCreate applies them to the layout, so they must be called
 * before the first show. Each of the three controls forwards to its own TwoButtonListener method,
 * read at click time, and none closes the dialog itself.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cat.mycards.R;

public class TwoButtonDialog extends Dialog {
    private TwoButtonListener listener;
    /**
     * Null texts and backgrounds leave the layout's own values untouched.
     */
    private String title;
    private String message;
    private String yesText;
    private String noText;
    private Drawable yesBackground;
    private Drawable noBackground;
    /**
     * Starts true in the constructor, so No shows unless setNoVisible(false) is called;
     * closeVisible starts false, so the close icon is hidden by default.
     */
    private boolean noVisible;
    private boolean closeVisible;

    public TwoButtonDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.noVisible = true;
    }

    private void onYesClicked(View view) {
        if (listener != null)
            listener.onYes();
    }

    private void onNoClicked(View view) {
        if (listener != null)
            listener.onNo();
    }

    /**
     * The close icon maps to onCancel, separate from onNo, so a listener can tell dismissing apart
     * from declining.
     */
    private void onCloseClicked(View view) {
        if (listener != null)
            listener.onCancel();
    }

    public void setListener(TwoButtonListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitleText(String titleText) {
        this.title = titleText;
    }

    public void setNoBackground(Drawable background) {
        noBackground = background;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    public void setYesBackground(Drawable background) {
        yesBackground = background;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    public void setNoVisible(boolean noVisible) {
        this.noVisible = noVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_button);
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
        TextView titleView = findViewById(R.id.title);
        TextView messageView = findViewById(R.id.message);
        // Each text is applied only when set; e.g. a dialog with only setYesText keeps the
        // layout's title, message and No label.
        if (this.title != null)
            titleView.setText(this.title);
        if (this.message != null)
            messageView.setText(this.message);
        if (yesText != null)
            yes.setText(yesText);
        if (this.noText != null)
            no.setText(this.noText);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if (noVisible) {
            no.setVisibility(View.VISIBLE);
        } else
            no.setVisibility(View.GONE);
        if (noBackground != null) {
            no.setBackground(noBackground);
        }
        if (yesBackground != null) {
            yes.setBackground(yesBackground);
        }
        // Listeners are attached even when No or the close icon is hidden; a gone view cannot be
        // tapped, so they simply never fire.
        var closeDialog = findViewById(R.id.close_exitDialog);
        yes.setOnClickListener(this::onYesClicked);
        no.setOnClickListener(this::onNoClicked);
        closeDialog.setOnClickListener(this::onCloseClicked);
        if (closeVisible)
            closeDialog.setVisibility(View.VISIBLE);
        else
            closeDialog.setVisibility(View.GONE);
    }

    public interface TwoButtonListener {
        void onNo();

        void onYes();

        void onCancel();
    }
}
