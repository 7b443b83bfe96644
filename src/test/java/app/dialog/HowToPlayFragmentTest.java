package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cat.mycards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.PreferenceStore;

/** How to play, opened from the settings sheet as MainActivity.showHowToPlay(0) does. */
@RunWith(RobolectricTestRunner.class)
public class HowToPlayFragmentTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private HowToPlayFragment dialog;

    @Before
    public void freshStore() {
        PreferenceStore.getInstance().clearInstance();
    }

    /** The page fragment the pager shows at a position (FragmentStateAdapter tags them "f" + id). */
    private View page(int position) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page.requireView();
    }

    private void tap(int tabId) {
        dialog.requireView().findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertActiveTab(int tabId) {
        TextView tab = dialog.requireView().findViewById(tabId);
        assertEquals(ContextCompat.getColor(activity, R.color.white), tab.getCurrentTextColor());
    }

    @Test
    public void pagesThroughAboutRulesAndButtons() {
        dialog = new HowToPlayFragment();
        dialog.setStartTab(0);
        dialog.show(activity.getSupportFragmentManager(), "howToPlayDialog");
        ShadowLooper.idleMainLooper();
        ViewPager2 pager = dialog.requireView().findViewById(R.id.main_fragment);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        assertActiveTab(R.id.about);
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.about_frag).getVisibility());
        assertTrue(((TextView) page(0).findViewById(R.id.help)).getText().toString().startsWith("Hurray is a card game"));

        tap(R.id.rules);
        assertEquals(1, pager.getCurrentItem());
        assertActiveTab(R.id.rules);
        RecyclerView rules = page(1).findViewById(R.id.rules_frag);
        assertEquals(View.VISIBLE, rules.getVisibility());
        assertEquals(activity.getResources().getStringArray(R.array.rulelist).length, rules.getAdapter().getItemCount());
        TextView first = rules.getChildAt(0).findViewById(R.id.rule_text);
        assertTrue(first.getText().toString().startsWith("1. Each player is dealt 7 cards."));

        tap(R.id.buttons);
        assertEquals(2, pager.getCurrentItem());
        assertActiveTab(R.id.buttons);
        assertEquals(View.VISIBLE, page(2).findViewById(R.id.controls_frag).getVisibility());
        assertEquals(View.GONE, page(2).findViewById(R.id.rules_frag).getVisibility());

        tap(R.id.close_htp);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("howToPlayDialog"));
    }
}
