package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.screen.HowToPlayFragment;

/**
 * The three pages of the how-to-play dialog, in the order of its tabs: about, rules, buttons.
 */
public class HowToPlayPagerAdapter extends FragmentStateAdapter {

    public HowToPlayPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return HowToPlayFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
