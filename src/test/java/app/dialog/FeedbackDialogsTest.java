/*
 * Shows a ReviewDialog and a RatingDialog on one activity and records which listener methods their
 * buttons call. The close button dismisses the review dialog without adding a call. Rate passes
 * the bar's current value, even 0, and later is reported separately.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The review prompt and the star rating that GameOverFragment shows one after the other. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** As GameOverFragment.showReviewDialog (and MainActivity's feedback prompt). */
    @Test
    public void reviewAnswersLoveItOrLater() {
        List<String> calls = new ArrayList<>();
        ReviewDialog dialog = new ReviewDialog(activity);
        dialog.setListener(new ReviewDialog.ReviewListener() {
            @Override
            public void onLater() {
                calls.add("later");
            }

            @Override
            public void onLoveIt() {
                calls.add("love it");
            }
        });
        dialog.show();

        dialog.findViewById(R.id.loveIt_reviewDialog).performClick();
        dialog.findViewById(R.id.later_reviewDialog).performClick();
        assertEquals(List.of("love it", "later"), calls);
        dialog.findViewById(R.id.close_reviewDialog).performClick();
        assertFalse(dialog.isShowing());
        // Close dismisses the dialog without calling either listener method.
        assertEquals(2, calls.size());
    }

    /** As GameOverFragment.showWinnerDialog and MainActivity.showRatingDialog. */
    @Test
    public void ratingHandsOverTheChosenStars() {
        List<String> calls = new ArrayList<>();
        RatingDialog dialog = new RatingDialog(activity);
        dialog.setListener(new RatingDialog.RatingListener() {
            @Override
            public void onLater() {
                calls.add("later");
            }

            @Override
            public void onRate(float rating) {
                calls.add("rate " + rating);
            }
        });
        dialog.show();

        // No star chosen yet: 0, which MainActivity ignores.
        dialog.findViewById(R.id.rate_ratingDialog).performClick();
        ((RatingBar) dialog.findViewById(R.id.ratingBar_ratingDialog)).setRating(4);
        // After setRating(4), the same button reports 4.0, read from the bar when clicked.
        dialog.findViewById(R.id.rate_ratingDialog).performClick();
        dialog.findViewById(R.id.later_ratingDialog).performClick();
        // The float values print as 0.0 and 4.0 in the recorded strings.
        assertEquals(List.of("rate 0.0", "rate 4.0", "later"), calls);
    }
}
