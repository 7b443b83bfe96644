/*
 * Shows the exit-confirmation screen. It has a feedback button, an exit button that hands off to
 * the host activity, and a pulsing stay button that pops this screen off the back stack. A banner
 * promotes one entry picked at random from three parallel string arrays. A resumed flag is set in
 * onResume and cleared in onSaveInstanceState, and the stay button checks it before changing the
 * back stack.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.PreferenceStore;
import app.account.ShareUtils;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ExitFragment extends Fragment {
    /**
     * True from onResume until onSaveInstanceState; only onStayClicked reads it.
     */
    private boolean resumed;

    private void onFeedbackClicked(View view) {
        if (getActivity() == null) {
            return;
        }
        ShareUtils.sendFeedback(getContext(), "0", 1);
    }

    private void onExitClicked(View view) {
        exitApp();
    }

    public void onStayClicked(View view) {
        // The fragment manager refuses back-stack changes once state has been saved, so a click
        // outside the resumed window is ignored.
        if (!isAdded() || !resumed) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Pops the topmost back-stack entry instead of removing this fragment directly, so the
        // fragment manager restores the screen beneath.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void onOtherAppClicked(String link, View view) {
        ShareUtils.openLink(requireContext(), link);
    }

    /**
     * Exiting is delegated to the host activity, which must be a MainActivity or the cast throws
     * ClassCastException; a detached fragment does nothing.
     */
    public void exitApp() {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).exitApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.feedBack_exitScreen).setOnClickListener( this::onFeedbackClicked);
        view.findViewById(R.id.exit_exitScreen).setOnClickListener(this::onExitClicked);
        Button cancelButton = view.findViewById(R.id.no_exitScreen);

        Animation buttonEmphasisAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis);
        // The stay button pulses with the same emphasis animation that is later applied to the
        // promoted app's image.
        cancelButton.startAnimation(buttonEmphasisAnimation);
        cancelButton.setOnClickListener(this::onStayClicked);

        // With the show_ads flag off, the promo block is hidden with INVISIBLE, so it keeps its
        // space in the layout, and the code below still fills it.
        if(!PreferenceStore.getInstance().getFlag("show_ads")){
            view.findViewById(R.id.othergames_layout).setVisibility(View.INVISIBLE);
        }

        /// Grab arrays which we will be using to populate the other-apps banner
        List<String> appNames = Arrays.asList(getResources().getStringArray(R.array.appNameList));
        List<String> appImages = Arrays.asList(getResources().getStringArray(R.array.appImageList));
        List<String> appLinks = Arrays.asList(getResources().getStringArray(R.array.appLinkList));

        /// We will be getting a random app or game
        int index = new Random().nextInt(appNames.size());

        // The three arrays are used as parallel lists: one random index taken from the name list
        // also picks the link, the image name and the title. All three must share the same order
        // and have at least as many items as appNames, and an empty name list makes nextInt throw.
        String appLink = appLinks.get(index);
        ImageView appImage = view.findViewById(R.id.other_image);
        // The image array holds drawable resource names, which are turned into ids at runtime with
        // getIdentifier in this app's package.
        int resourceId = requireContext().getResources().getIdentifier(appImages.get(index), "drawable", requireContext().getPackageName());
        appImage.setImageDrawable(AppCompatResources.getDrawable(requireContext(), resourceId));
        // The lambda captures the chosen link, so every tap opens the same entry for as long as
        // this view lives.
        appImage.setOnClickListener(v -> onOtherAppClicked(appLink, v));

        TextView txtView = view.findViewById(R.id.other_name);
        txtView.setText(appNames.get(index));

        Animation imageEmphasisAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.button_emphasis);
        appImage.startAnimation(imageEmphasisAnimation);
    }
}
