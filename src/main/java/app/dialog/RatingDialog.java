/*
 * Asks the user for a star rating in a full-width sliding dialog. ratingBar is assigned only in
 * onCreate, so the click handlers rely on the dialog having been created. The listener can be set
 * or replaced at any time, and each handler does nothing while it is null.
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
import android.widget.RatingBar;

import com.cat.mycards.R;

/**
 * Star rating. Rate hands the chosen stars (0 when none is chosen) to the listener, Later only
 * notifies it; neither dismisses, the listener decides.
 */
public class RatingDialog extends Dialog {
    private final Context context;
    private RatingListener listener;
    private RatingBar ratingBar;

    public RatingDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    private void onRateClicked(View view) {
        // Reads the bar when Rate is clicked, so the listener gets the stars shown at that moment.
        if (listener != null) listener.onRate(ratingBar.getRating());
    }

    private void onLaterClicked(View view) {
        if (listener != null) listener.onLater();
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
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
        ratingBar = findViewById(R.id.ratingBar_ratingDialog);
        Button rate = findViewById(R.id.rate_ratingDialog);
        // The emphasis animation runs once, when the dialog is created; Later gets no animation.
        rate.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        rate.setOnClickListener(this::onRateClicked);
        findViewById(R.id.later_ratingDialog).setOnClickListener(this::onLaterClicked);
    }

    /**
     * Neither callback closes the dialog; the listener has to dismiss it.
     */
    public interface RatingListener {
        void onLater();

        void onRate(float rating);
    }
}
