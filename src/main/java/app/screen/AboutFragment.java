/*
 * Shows the about screen: it inflates its layout, writes the installed version name into a text
 * view, and sends taps on the privacy entry through a small listener that asks ShareUtils to open
 * the privacy policy page from the hosting activity.
 */
package app.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.ShareUtils;

import com.cat.mycards.R;

public class AboutFragment extends Fragment {

    /**
     * Keeps an explicit reference to the fragment. A tap arriving after the fragment has lost its
     * context is ignored, so openPrivacyPolicy and its requireActivity call are reached only while
     * attached.
     */
    static class PrivacyClickListener implements View.OnClickListener {
        final AboutFragment owner;

        PrivacyClickListener(AboutFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner.getContext() != null) {
                owner.openPrivacyPolicy();
            }
        }
    }

    private void openPrivacyPolicy() {
        ShareUtils.openLink(requireActivity(), "https://policy.example/privacy/");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View.OnClickListener privacyListener = new PrivacyClickListener(this);
        View privacyLink = view.findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(privacyListener);

        TextView appVersion = view.findViewById(R.id.appVersion);
        // The version name gets a "v " prefix, so a version name of 1.2 shows as "v 1.2".
        appVersion.setText("v " + ShareUtils.getVersionName(requireContext()));
    }
}
