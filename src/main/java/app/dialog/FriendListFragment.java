/*
 * Hosts a friends list as a child fragment inside a full-width, dimmed, title-less dialog and
 * turns the list's callbacks into FriendListListener events. FriendListCallback forwards a friend
 * pick as onMessageSent with a "Sent" toast, and forwards an invite request as onClosed; neither
 * of these dismisses the dialog. The resumed flag is set in onResume and cleared in
 * onSaveInstanceState, and it lets the close button dismiss the dialog only while the fragment's
 * state is unsaved.
 */
package app.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.screen.FriendsListFragment;

import com.cat.mycards.R;

import app.account.ToastHelper;

import java.util.Objects;

public class FriendListFragment extends DialogFragment {
    /**
     * True after onResume and false once state is saved; the close button reads it through
     * isActivelyShown.
     */
    private boolean resumed;

    /**
     * Optional; without it friend picks and invite requests are dropped silently, with no toast
     * shown.
     */
    private FriendListListener listener;

    public interface FriendListListener {
        void onMessageSent(String friendId);
        void onClosed();
    }

    public void setListener(FriendListListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window styling happens here, before the layout is attached, because requestFeature must
        // be called before the window's content is set. A dim amount of 0.8 darkens most of what
        // lies behind the dialog.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount(0.8f);
        }

        return inflater.inflate(R.layout.dialog_ingame_friendlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        this.resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, once the dialog window exists, and stretches it to full width with
        // height fitted to content; errors are only logged.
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
        super.onViewCreated(view, savedInstanceState);
        FriendsListFragment friendsFragment = FriendsListFragment.newInstance(0, true);
        friendsFragment.setListener(new FriendListCallback(this));
        // Closing goes through CloseClickListener rather than a direct dismiss so that the resumed
        // check applies.
        view.findViewById(R.id.close_friendListDialog).setOnClickListener(new CloseClickListener(this));

        // The list is a child fragment in R.id.placeHolder of this dialog's layout. Replace drops a
        // list restored after recreation (it has no listener) instead of stacking a second one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.placeHolder, friendsFragment)
                .commit();
    }

    /**
     * Adapts the child list's callbacks to FriendListListener. The listener is read at call time,
     * so one set after the list appears is still used.
     */
    static class FriendListCallback implements FriendsListFragment.FriendsListener {
        final FriendListFragment fragment;

        FriendListCallback(FriendListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onFriendSelected(String friendId) {
            if (FriendListFragment.getListener(fragment) != null) {
                // The toast appears only when a listener is present to receive the friend id.
                ToastHelper.getInstance().showMessage("Sent", false);
                FriendListFragment.getListener(fragment).onMessageSent(friendId);
            }
        }

        @Override
        public void onInviteRequested() {
            if (FriendListFragment.getListener(fragment) != null) {
                FriendListFragment.getListener(fragment).onClosed();
            }
        }

        /**
         * A login in the child list needs nothing from this dialog.
         */
        @Override
        public void onLoggedIn() {
        }
    }

    static FriendListListener getListener(FriendListFragment fragment) {
        return fragment.listener;
    }

    static boolean isActivelyShown(FriendListFragment fragment) {
        return fragment.resumed;
    }

    static class CloseClickListener implements View.OnClickListener {
        final FriendListFragment fragment;

        CloseClickListener(FriendListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Dismisses only while attached and resumed. After onSaveInstanceState the fragment
            // manager rejects a dismiss transaction with an exception, so the click is ignored
            // then.
            if (fragment.getContext() != null && (isActivelyShown(fragment))) {
                fragment.dismiss();
            }
        }
    }
}
