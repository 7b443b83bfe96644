package z3;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.screen.FriendsListFragment;

/**
 * The two pages of the home friends dialog: 0 the friends list (or its login panel), 1 the invite
 * panel. Pages are built with inGame false, so a picked friend is challenged from MainActivity.
 * Built over the dialog itself, the pages live in its child fragment manager under the tags
 * "f" + item id.
 */
public class FriendPagerAdapter extends FragmentStateAdapter {
    private FriendsListFragment.FriendsListener listener;

    public FriendPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public void setListener(FriendsListFragment.FriendsListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        FriendsListFragment fragment = FriendsListFragment.newInstance(position, false);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
