/*
 * Switches the app's main screen. A lazily created singleton maps a numeric screen id to a new
 * fragment and optionally attaches a string payload. It then replaces the content of
 * R.id.screenHolder in a single transaction.
 */
package app.screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cat.mycards.R;

public class FragmentNavigator {
    private static FragmentNavigator instance;

    private FragmentNavigator() {
    }

    /**
     * Created on the first call and shared after that; the object holds no other state.
     */
    public static FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    public void showScreen(FragmentActivity activity, int screenId, boolean addToBackStack, String tag, String data) {
        Fragment fragment;
        // Ids 5 and 6 share SinglePlayerFragment2. Any unlisted id, such as 1 or 10, falls to
        // default and gets HomeFragment, and default sitting before case 13 does not change which
        // case matches.
        switch (screenId) {
            case 0:
                fragment = new SplashFragment();
                break;
            case 2:
                fragment = new SinglePlayerFragment();
                break;
            case 3:
                fragment = new GameFragment();
                break;
            case 4:
                fragment = new MultiPlayerFragment();
                break;
            case 5:
            case 6:
                fragment = new SinglePlayerFragment2();
                break;
            case 7:
                fragment = new ExitFragment();
                break;
            case 8:
                fragment = new GameOverFragment();
                break;
            case 9:
                fragment = new AboutFragment();
                break;
            default:
                fragment = new HomeFragment();
                break;
            case 13:
                fragment = new ChallengeRoomFragment();
                break;
        }
        if (data != null) {
            Bundle bundle = new Bundle();
            // Stored under the key "data", which is the key GameOverFragment reads its JSON
            // payload from.
            bundle.putString("data", data);
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // The tag names both the fragment and its back-stack entry, so later lookups by entry
        // name, as in GameOverFragment.openNextScreen, depend on the tag passed here.
        transaction.replace(R.id.screenHolder, fragment, tag).commit();
    }
}
