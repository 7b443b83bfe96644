/*
 * Shows a review prompt with two answer buttons and a close icon. Love it and Later forward to
 * ReviewListener methods without closing the dialog; the close icon only cancels it and reaches no
 * listener. The listener is read on each click, so it may be set before or after show.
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

public class ReviewDialog extends Dialog {
    private final Context context;
    private ReviewListener listener;

    public ReviewDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onLoveItClicked(View view) {
        if (listener != null) listener.onLoveIt();
    }

    private void onLaterClicked(View view) {
        if (listener != null) listener.onLater();
    }

    private void onCloseClicked(View view) {
        // Cancels without a callback, so the listener cannot tell closing apart from never
        // answering.
        cancel();
    }

    public void setListener(ReviewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_review);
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
        Button loveIt = findViewById(R.id.loveIt_reviewDialog);
        // Only Love it gets the emphasis animation.
        loveIt.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        loveIt.setOnClickListener(this::onLoveItClicked);
        var later = findViewById(R.id.later_reviewDialog);
        later.setOnClickListener(this::onLaterClicked);
        var close = findViewById(R.id.close_reviewDialog);
        close.setOnClickListener(this::onCloseClicked);
    }

    public interface ReviewListener {
        void onLater();

        void onLoveIt();
    }
}
