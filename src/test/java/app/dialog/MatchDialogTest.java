/*
 * Loads the country data and opens the picker over a profile. It checks that the list shows one
 * row per entry in the loaded country map. Tapping a row must write that country's code into the
 * same profile object that the callback receives.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.CsvDataLoader;
import app.model.PlayerProfile;

/** The country picker, opened as HomeFragment opens it from the name selector's country row. */
@RunWith(RobolectricTestRunner.class)
public class MatchDialogTest {

    @Test
    public void aTappedCountryIsSetOnTheProfileAndReturned() throws Exception {
        Countries.load();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlayerProfile profile = new PlayerProfile("Ann", "IN");
        // A one-element array lets the lambda record its argument, since a lambda can only capture
        // effectively final locals.
        PlayerProfile[] picked = {null};
        MatchDialog dialog = new MatchDialog(activity);
        dialog.setProfile(profile);
        dialog.setOnPlayerPicked(player -> picked[0] = player);
        dialog.show();
        ShadowLooper.idleMainLooper();

        RecyclerView list = dialog.findViewById(R.id.countryList);
        assertEquals(CsvDataLoader.getInstance().getMap().size(), list.getAdapter().getItemCount());
        // Expecting Algeria at position 2 depends on the order in which the adapter lists the
        // loaded countries.
        View algeria = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Algeria", ((TextView) algeria.findViewById(R.id.name_countryItem)).getText().toString());
        algeria.performClick();

        // assertSame rather than assertEquals: the callback must hand back the very profile given
        // to setProfile.
        assertSame(profile, picked[0]);
        assertEquals("DZ", profile.getC());
    }
}
