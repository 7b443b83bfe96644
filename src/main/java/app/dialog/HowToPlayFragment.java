/*
 * Shows a three-page how-to-play pager in a full-width, dimmed, title-less dialog, with three tab
 * labels that both drive the pager and follow it. Tab clicks move the pager, and the registered
 * PageChangeListener restyles the labels whenever a page is selected, whether by a click, a swipe
 * or the first showTab(startTab). The page indexes are fixed: 0 is the about tab, 1 is rules and 2
 * is buttons. setStartTab must be called before the view is created for the dialog to open on that
 * page.
 */
package app.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.cat.mycards.R;

import java.util.Objects;

import app.adapter.HowToPlayPagerAdapter;

public class HowToPlayFragment extends DialogFragment {
    private ViewPager2 pager;
    private TextView aboutTab;
    private TextView rulesTab;
    private TextView buttonsTab;

    /**
     * The page to open on; it stays 0, the about page, if setStartTab is never called.
     */
    private int startTab;

    public void setStartTab(int startTab) {
        this.startTab = startTab;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features are applied here because requestFeature must come before the window
        // content is set, which happens after onCreateView returns.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount(0.8f);
        }

        return inflater.inflate(R.layout.dialog_how_to_play, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies full width with height fitted to content on each start, once the window exists;
        // failures are only logged.
        try {
            Objects.requireNonNull(getDialog());
            WindowManager.LayoutParams params = (getDialog().getWindow() != null) ? getDialog().getWindow().getAttributes() : null;
            if (params != null) {
                params.width = MATCH_PARENT;
                params.height = WRAP_CONTENT;
                getDialog().getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pager = view.findViewById(R.id.main_fragment);
        aboutTab = view.findViewById(R.id.about);
        rulesTab = view.findViewById(R.id.rules);
        buttonsTab = view.findViewById(R.id.buttons);
        // The page callback is registered before the adapter is set and before showTab runs, so
        // the first page selection also restyles the tabs.
        pager.registerOnPageChangeCallback(new PageChangeListener(this));
        HowToPlayPagerAdapter adapter = new HowToPlayPagerAdapter(getActivity());
        pager.setAdapter(adapter);
        aboutTab.setOnClickListener(this::onAboutClicked);
        rulesTab.setOnClickListener(this::onRulesClicked);
        buttonsTab.setOnClickListener(this::onButtonsClicked);
        view.findViewById(R.id.close_htp).setOnClickListener(this::onCloseClicked);
        // Runs last, once the adapter is attached, because showTab returns early when no adapter
        // is set.
        showTab(startTab);
    }

    /**
     * Returns early when the about page is already shown, so repeated taps do no work. Otherwise
     * it moves the pager and styles the tabs at once, and onPageSelected then styles them again
     * with the same result.
     */
    private void onAboutClicked(View v) {
        if (pager.getCurrentItem() == 0) {
            return;
        }
        pager.setCurrentItem(0);
        updateTabs(0);
    }

    private void onRulesClicked(View v) {
        if (pager.getCurrentItem() == 1) {
            return;
        }
        pager.setCurrentItem(1);
        updateTabs(1);
    }

    private void onButtonsClicked(View v) {
        if (pager.getCurrentItem() == 2) {
            return;
        }
        pager.setCurrentItem(2);
        updateTabs(2);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Restyles all three labels so that exactly one is active: the chosen tab gets white text and
     * the active background, and the other two get the inactive colour and background. Any index
     * other than 0 or 1 takes the last branch, so both 2 and 7 activate the buttons tab. Returns
     * without change when the fragment is detached, since the colours and drawables need a
     * Context.
     */
    private void updateTabs(int selectedTab) {
        if (getContext() == null) {
            return;
        }
        if (selectedTab == 0) {
            aboutTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            rulesTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            buttonsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            aboutTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
            rulesTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
            buttonsTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
        } else if (selectedTab == 1) {
            rulesTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            aboutTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            buttonsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            rulesTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
            aboutTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
            buttonsTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
        } else {
            buttonsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            aboutTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            rulesTab.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            buttonsTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
            aboutTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
            rulesTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
        }
    }

    /**
     * Moves to the given page and then forces the adapter to rebind its pages. It is skipped when
     * the fragment is detached or before an adapter is set.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showTab(int tabIndex) {
        if (getContext() == null) {
            return;
        }
        HowToPlayPagerAdapter adapter = (HowToPlayPagerAdapter) pager.getAdapter();
        if (adapter == null) {
            return;
        }

        pager.setCurrentItem(tabIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only page selection matters here; scroll progress and scroll state changes are ignored.
     */
    static class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        final HowToPlayFragment fragment;

        PageChangeListener(HowToPlayFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateTabForPage(fragment, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Lets the static callback reach the private updateTabs, using the page position directly as
     * the tab index.
     */
    static void updateTabForPage(HowToPlayFragment fragment, int position) {
        fragment.updateTabs(position);
    }
}
