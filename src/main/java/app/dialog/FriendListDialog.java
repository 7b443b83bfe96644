/*
 * Shows a full-width dialog with two pages in a ViewPager2, a friends list and an invite page,
 * switched by two tab labels whose colors and backgrounds mark the current page. onViewCreated
 * wires a FriendPagerAdapter, whose list fragment reports back through FriendListListener. It also
 * registers a page callback that restyles the tabs whenever a page is selected. setStartPage must
 * be called before the view is created, because the start page is read once in onViewCreated.
 * updateChildList reaches into the first page's fragment to filter its list, and it does nothing
 * until the pager and its adapter exist.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import app.screen.FriendsListFragment;

import com.cat.mycards.R;

import app.account.ShareUtils;

import java.util.Objects;

import z3.FriendPagerAdapter;

public class FriendListDialog extends DialogFragment {
    /**
     * Told when a login happens inside the list. It may stay null, and in that case the event is
     * dropped.
     */
    private ClosedListener closedListener;
    private ViewPager2 viewPager;
    private TextView friendsTab, inviteTab;
    /**
     * Page shown first. 1 gets the invite tab styling and any other value gets the friends
     * styling. It stays 0 if setStartPage is never called.
     */
    private int startPage;

    /**
     * Receives the friends list callback forwarded by this dialog.
     */
    public interface ClosedListener {
        void onClosed();
    }

    /**
     * Static, so it reaches the dialog only through the explicit field. It relays page selection
     * to highlightTab, so the tabs follow swipes as well as clicks.
     */
    static class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        final FriendListDialog dialog;

        PageChangeListener(FriendListDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            dialog.highlightTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
    }

    /**
     * Inner class, so calls such as getActivity() resolve against the enclosing dialog. It is
     * handed to the adapter in onViewCreated to receive the list fragment's events.
     */
    class FriendListListener implements FriendsListFragment.FriendsListener {
        final FriendListDialog dialog;

        FriendListListener(FriendListDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onInviteRequested() {
            // getActivity() is null once the fragment is detached, so the invite link is opened
            // only while the fragment is attached.
            if (getActivity() != null) {
                ShareUtils.openLink(getActivity(), "https://invite.example/friends");
            }
        }

        @Override
        public void onFriendSelected(String friendId) {
        }

        /**
         * A login in the list is reported to the host as a close, so it refreshes its header. This
         * dialog does not dismiss itself here.
         */
        @Override
        public void onLoggedIn() {
            // The context check skips the callback once the dialog has been detached.
            if (dialog.getContext() != null && dialog.closedListener != null) {
                dialog.closedListener.onClosed();
            }
        }
    }

    private void onFriendsTabClick(View v) {
        // Acts only when the page really changes. The tab is restyled directly here as well as
        // through the page callback.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            highlightTab(0);
        }
    }

    private void onInviteTabClick(View v) {
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
            highlightTab(1);
        }
    }

    private void onCloseClick(View v) {
        // Ignores clicks that arrive after the fragment has lost its context.
        if (getContext() == null) {
            return;
        }
        dismiss();
    }

    private void highlightTab(int position) {
        // ContextCompat needs a context, so nothing is restyled while the fragment is detached.
        if (getContext() == null) return;
        // Example: position 1 gives the invite tab white text and the active right background, and
        // gives the friends tab the inactive left one. A position of 0, or any other value,
        // reverses this.
        if (position == 1) {
            inviteTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            friendsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            inviteTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
            friendsTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
        } else {
            friendsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            inviteTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            friendsTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_left_tab_bg));
            inviteTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_right_tab_bg));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshPage(int position) {
        if (getContext() == null) return;
        FriendPagerAdapter adapter = (FriendPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            viewPager.setCurrentItem(position);
            adapter.notifyDataSetChanged();
        }
    }

    public FriendListDialog() {
    }

    /**
     * actionType is passed unchanged to the list fragment's filterFriends. The call has no effect
     * while detached, before onViewCreated, or before the first page's fragment has been created.
     */
    public void updateChildList(String actionType) {
        if (getContext() == null) return;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // ViewPager2 adds its pages to the adapter's fragment manager (this dialog's child one)
        // under "f" + item id.
        String fragmentTag = "f" + viewPager.getAdapter().getItemId(0);
        FriendsListFragment friendsListFragment = (FriendsListFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (friendsListFragment != null) {
            friendsListFragment.filterFriends(actionType);
        }
    }

    public void setClosedListener(ClosedListener closedListener) {
        this.closedListener = closedListener;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Objects.requireNonNull throws if there is no dialog. The title feature is requested here
        // because window features must be requested before any content is added to the window.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            // With a transparent window background only the inflated layout is drawn, over a
            // backdrop dimmed to 0.8.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount(0.8f);

        }
        // Not attached here; the fragment framework places the returned view in the dialog.
        return inflater.inflate(R.layout.dialog_home_friendlist, container, false);
    }

    @Override
    public void onStart() {
        // The size is set after super.onStart(), which shows the dialog, so the window exists when
        // it is made full width with its height wrapping the content.
        super.onStart();
        try {
            WindowManager.LayoutParams layoutPrams = null;
            if (Objects.requireNonNull(getDialog()).getWindow() != null) {
                layoutPrams = getDialog().getWindow().getAttributes();
            }
            if (layoutPrams != null) {
                layoutPrams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutPrams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(layoutPrams);
            }
        } catch (Exception e) {
            // Any failure here, including a missing dialog, only logs a stack trace and leaves the
            // default size.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager_friendList);
        friendsTab = view.findViewById(R.id.friendList);
        inviteTab = view.findViewById(R.id.inviteList);

        viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
        final FriendPagerAdapter adapter = new FriendPagerAdapter(this);
        adapter.setListener(new FriendListListener(this));
        viewPager.setAdapter(adapter);
        friendsTab.setOnClickListener(this::onFriendsTabClick);
        inviteTab.setOnClickListener(this::onInviteTabClick);
        view.findViewById(R.id.close_homeFriendListDialog).setOnClickListener(this::onCloseClick);
        // startPage is applied only here, so calling setStartPage after the view exists does not
        // change the shown page.
        refreshPage(startPage);
    }

}
