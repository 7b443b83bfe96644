/*
 * Checks a FriendsAdapter inside a real RecyclerView under Robolectric. A listener fills each
 * row's name and status. Clicks on a row and on its invite button come back with the card, and the
 * row click also gives its position. After filtering by name, a user id set at a shown position
 * reaches the underlying card. The list is measured and laid out by hand after each change so that
 * the rows exist as children.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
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
import java.util.Arrays;
import java.util.List;

import app.account.CardInfo;

/** The friend list as FriendsListFragment sets it up: rows filled by the listener, clicks reported. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAdapterTest {

    /**
     * Only the title is set; the header bind later derives the displayed name from it.
     */
    private static CardInfo friend(String fbId) {
        CardInfo card = new CardInfo();
        card.setTitle(fbId);
        return card;
    }

    /**
     * Forces a fixed 720 by 1280 pass so the row views are created without waiting for a frame.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    @Test
    public void rowsAreFilledByTheListenerAndReportClicks() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        FriendsAdapter adapter = new FriendsAdapter(activity, new ArrayList<>());
        adapter.setListener(new FriendsAdapter.FriendsAdapterListener() {
            @Override
            public void onHeaderBind(CardInfo cardInfo, TextView nameView, ImageView avatarView) {
                // What FriendsListFragment does once the friend's info has arrived.
                cardInfo.setCode("Name of " + cardInfo.getTitle());
                nameView.setText(cardInfo.getCode());
            }

            @Override
            public void onStatusBind(CardInfo cardInfo, TextView onlineView, TextView statusView, View progress, View onlineDot) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("Online");
            }

            @Override
            public void onInviteClick(CardInfo cardInfo) {
                calls.add("invite " + cardInfo.getTitle());
            }

            @Override
            public void onItemClick(CardInfo cardInfo, int position) {
                calls.add("item " + cardInfo.getTitle() + " at " + position);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Kept in a variable so the test can later read a card directly and see that setUserId
        // wrote into the same object the adapter holds.
        List<CardInfo> friends = Arrays.asList(friend("fb1"), friend("fb2"));
        adapter.setItems(friends);
        layOut(list);

        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Name of fb2", ((TextView) second.findViewById(R.id.name_friendRow)).getText().toString());
        assertEquals("Online", ((TextView) second.findViewById(R.id.status_friendRow)).getText().toString());
        second.performClick();
        second.findViewById(R.id.invite_friendRow).performClick();
        // The row click reports adapter position 1; the invite button reports only the card.
        assertEquals(Arrays.asList("item fb2 at 1", "invite fb2"), calls);

        // The home dialog narrows the list by name; the resolved id lands on the shown row.
        adapter.filter("OF FB2");
        layOut(list);
        // The upper-case query keeps only the card whose name, set by the header bind, contains
        // "of fb2" when case is ignored, so one row remains.
        assertEquals(1, adapter.getItemCount());
        adapter.setUserId("uid2", 0);
        list.getChildAt(0).performClick();
        // After filtering, the same friend is reported at position 0, its place in the narrowed
        // list.
        assertEquals("item fb2 at 0", calls.get(2));
        // Position 0 of the filtered list maps back to the second card of the full list, which
        // receives the id as its description.
        assertEquals("uid2", friends.get(1).getDescription());
    }
}
