/*
 * Builds a ChallengeAdapter in a RecyclerView with a reversed vertical LinearLayoutManager and
 * adds two invitations. It checks the text of each row, the item handed to the click callback, and
 * that remove and clear shrink the count.
 */
package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cat.mycards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import util.ChallengeItem;

/** The incoming challenges as MainActivity lists them: a row per invitation, a tap opens its room. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeAdapterTest {

    /**
     * Every challenge gets the same time and built-in avatar "3"; only the name, room and fee
     * differ between rows.
     */
    private static ChallengeItem challenge(String name, String roomId, long fee) {
        ChallengeItem item = new ChallengeItem();
        item.setEntryFee(fee);
        item.setTime(1000L);
        item.setRoomId(roomId);
        item.setAvatar("3");
        item.setName(name);
        return item;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    @Test
    public void rowsShowTheSenderAndFeeAndReportTheTappedChallenge() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ChallengeItem> tapped = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        // The 1 is the vertical orientation and true reverses the layout, so rows are found by
        // adapter position rather than by child index.
        list.setLayoutManager(new LinearLayoutManager(activity, 1, true));
        ChallengeAdapter adapter = new ChallengeAdapter(activity);
        adapter.setOnItemClick(item -> tapped.add(item));
        list.setAdapter(adapter);
        activity.setContentView(list);
        ChallengeItem ann = challenge("Ann", "room1", 25000);
        adapter.add(ann);
        adapter.add(challenge("Bob", "room2", 0));
        layOut(list);

        View annRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann invites you to a room", ((TextView) annRow.findViewById(R.id.message_challengeRow)).getText().toString());
        // A fee of 25000 is shown as 25K in the fee text.
        assertEquals("Entry fee: 25K coins", ((TextView) annRow.findViewById(R.id.fee_challengeRow)).getText().toString());
        View bobRow = list.findViewHolderForAdapterPosition(1).itemView;
        // A fee of 0 shows the entryfeena string instead of an amount.
        assertEquals(activity.getString(R.string.entryfeena), ((TextView) bobRow.findViewById(R.id.fee_challengeRow)).getText().toString());
        annRow.performClick();
        // The callback receives the very item that was added.
        assertSame(ann, tapped.get(0));

        // A swipe removes a row; leaving the screen clears them all.
        adapter.remove(0);
        // Removing position 0 leaves only Bob's row.
        assertEquals(1, adapter.getItemCount());
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }
}
