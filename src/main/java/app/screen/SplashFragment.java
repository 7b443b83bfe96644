/*
 * Runs the splash screen: it animates the logo, waits for both a two-second delay (restored) and
 * the activity's ready callback (ready), then shows a loading footer and resumes or starts a login
 * that ends by navigating to the home screen. Login branches on integer states from LoginManager
 * for the activity's current user, and the Facebook and guest buttons first require the terms
 * checkbox or an earlier stored acceptance. Three callback objects created in the constructor are
 * handed to MainActivity for progress, login result and readiness. When navigation can't run
 * because the fragment is detached, not added or after state is saved, pendingHome is set and
 * replayed in onStart or onResume.
 */
package app.screen;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.LoginManager;
import app.account.PreferenceStore;
import app.account.ProgressCallback;
import app.account.ServerTimeSync;
import app.account.ShareUtils;
import app.account.SoundManager;
import app.account.ToastHelper;
import app.analytics.Analytics;
import com.facebook.AccessToken;
import app.dialog.TwoButtonDialog;
import app.model.PlayerProfile;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.cat.mycards.MainActivity;
import com.cat.mycards.R;

import java.util.Arrays;

public class SplashFragment
        extends Fragment {
   /**
    * Set when a guest login starts; cleared in onLoginFailed unless the login state is 5.
    */
   private boolean connecting;
   /**
    * True once the two-second delay has run or the view was recreated from saved state; until then
    * a ready callback only records ready.
    */
   private boolean restored;
   /**
    * Guards showLoadingState so the footer animation and visibility changes happen once per
    * instance.
    */
   private boolean transitionStarted;
   /**
    * Package-visible flag recording a navigation to home that has to be retried later.
    */
   boolean pendingHome;
   /**
    * Set by the ready callback; enterLoginFlow resumes login only when it is true.
    */
   private boolean ready;

   private boolean resumed;

   /**
    * Last value reported through the progress callback, forced to 100 when login succeeds or
    * fails.
    */
   private int progress;
   private View logoView;
   private LinearLayout footerLayout;
   private LinearLayout cmpInfoLayout;
   private LinearLayout loginLayout;
   private Button fbLoginButton;
   private Button anonymousLoginButton;
   private TextView consentText;

   private TextView tipText;
   private ProgressBar loadingBar;
   private CheckBox tncCheckbox;
   private TextView tncLinkView;
   private TwoButtonDialog loginDialog;
   private View tncParentView;
   /**
    * The three callbacks are created once per fragment and handed to MainActivity, so every call
    * re-registers the same objects.
    */
   private final LoginListener loginCallback;

   private final ProgressCallback progressListener;

   private final ConsentCallback consentListener;

   /**
    * Sets the footer's height from each animated frame; reassigning the layout params makes the
    * layout measure again at the new height.
    */
   static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
      final SplashFragment f;

      HeightUpdateListener(SplashFragment f) {
         this.f = f;
      }

      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
         LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) f.footerLayout.getLayoutParams();
         params.height = (Integer) valueAnimator.getAnimatedValue();
         f.footerLayout.setLayoutParams(params);
      }
   }
   /**
    * Posted 2000 ms after a fresh start. If the ready callback came first, login starts now; if
    * not, only the loading state is shown, and ConsentListener starts login later. For example,
    * ready at 3 s shows the footer at 2 s, and enterLoginFlow at 3 s then skips the repeated
    * showLoadingState.
    */
   static class DelayedStartTask implements Runnable {
      final SplashFragment f;

      DelayedStartTask(SplashFragment f) {
         this.f = f;
      }

      @Override
      public void run() {
         // restored is set before the context check, so a later ready callback still sees the
         // delay as finished.
         f.restored = true;
         if (f.getContext() == null) {
            return;
         }
         if (f.ready) {
            f.enterLoginFlow();
         } else {
            f.showLoadingState();
         }
      }
   }

   /**
    * Posted 200 ms after a fresh start; the logo, hidden as INVISIBLE in onViewCreated, becomes
    * visible as its enter animation starts.
    */
   static class AnimationStartTask implements Runnable {
      final Animation anim;
      final SplashFragment f;

      AnimationStartTask(SplashFragment f, Animation anim) {
         this.anim = anim;
         this.f = f;
      }

      @Override
      public void run() {
         f.logoView.startAnimation(anim);
         f.logoView.setVisibility(View.VISIBLE);
      }
   }

   static class EmptyShowListener implements DialogInterface.OnShowListener {
      final SplashFragment f;

      EmptyShowListener(SplashFragment f) {
         this.f = f;
      }

      @Override
      public void onShow(DialogInterface dialogInterface) {
      }
   }
   /**
    * Registered with MainActivity as the login callback and passed to syncServerAccounts. Both
    * success and failure end in navigateHomeScreen.
    */
   class LoginListener implements app.account.LoginListener {
      final SplashFragment f;
      LoginListener(SplashFragment f) {
         this.f = f;
      }

      @Override
      public void onLoginFailed() {
         // Progress is forced to 100 before the attach check. When detached, navigation is
         // deferred through pendingHome and replayed in onStart or onResume.
         f.progress = 100;
         if (f.getContext() == null || f.getActivity() == null) {
            f.pendingHome = true;
            return;
         }
         ((MainActivity) f.getActivity()).dismissProgressDialog();
         int loginState = LoginManager.getInstance().getLoginState(((MainActivity) f.getActivity()).getCurrentUser());
         // The guest-connecting flag is dropped on failure except in state 5; the screen then goes
         // home either way.
         if (loginState != 5 && SplashFragment.this.connecting) {
            f.connecting = false;
         }
         f.navigateHomeScreen();
      }

      @Override
      public void onLoginSuccess(PlayerProfile profile) {
         // As in onLoginFailed, a missing context turns the navigation into a deferred one that is
         // replayed when the fragment starts again.
         f.progress = 100;
         if (f.getContext() == null) {
            f.pendingHome = true;
            return;
         }
         if (f.getActivity() != null) {
            ((MainActivity) f.getActivity()).dismissProgressDialog();
         }
         LoginManager.getInstance().getLoginState(((MainActivity) f.getActivity()).getCurrentUser());
         f.navigateHomeScreen();
      }

   }

   /**
    * Progress is stored only while the fragment is attached and its view fields are bound.
    */
   static class ProgressListener implements ProgressCallback {

      final SplashFragment fragment;
      ProgressListener(SplashFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public void onProgress(int progress) {
         if (fragment.getContext() != null && fragment.loadingBar != null) {
            fragment.progress = progress;
         }
      }
   }
   /**
    * ready is set before any check, so the readiness signal survives a detached fragment or an
    * early arrival before the two-second delay ends.
    */
   static class ConsentListener implements ConsentCallback {
      final SplashFragment fragment;

      ConsentListener(SplashFragment fragment) {
         this.fragment = fragment;
      }

      @Override
      public void onConsent() {
         fragment.ready = true;
         if (fragment.getContext() == null) {
            return;
         }
         if (!fragment.restored) {
            return;
         }
         fragment.enterLoginFlow();
      }
   }
   // Called by the activity once it is ready for the splash screen to continue.
   public interface ConsentCallback {
      void onConsent();
   }
   public SplashFragment() {
      connecting = false;
      ready = false;
      restored = false;

      resumed = false;
      pendingHome = false;
      transitionStarted = false;

      loginCallback = new LoginListener(this);
      progressListener = new ProgressListener(this);
      consentListener = new ConsentListener(this);
   }

   private void dismissLoginDialog() {
      if (this.loginDialog != null) {
         if (this.loginDialog.isShowing()) {
            this.loginDialog.dismiss();
         }
         this.loginDialog = null;
      }
   }

   private void animateFooterIn() {
      // The footer grows only from the hidden state, so a second call does not restart the
      // animation.
      if (this.footerLayout.getVisibility() == View.GONE) {
         this.footerLayout.setVisibility(View.VISIBLE);
         // Grows from 0 to the footerHeight_splash dimension over 200 ms, easing with
         // FastOutSlowInInterpolator.
         ValueAnimator valueAnimator = ValueAnimator.ofInt(0, this.getResources().getDimensionPixelSize(R.dimen.footerHeight_splash));
         valueAnimator.setDuration(200);
         valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
         valueAnimator.addUpdateListener(new HeightUpdateListener(this));
         valueAnimator.start();
      }
   }

   /**
    * Navigation is deferred whenever there is no context or activity, the fragment is not added,
    * or the state has been saved. onStart or onResume replays it.
    */
   private void navigateHomeScreen() {
      if (this.getContext() == null || this.getActivity() == null) {
         this.pendingHome = true;
         return;
      }
      if (!this.isAdded()) {
         this.pendingHome = true;
         return;
      }
      if (!this.resumed) {
         this.pendingHome = true;
         return;
      }
      // Opens screen id 1 under the tag "home" with no payload.
      FragmentNavigator.getInstance().showScreen(this.getActivity(), 1, true, "home", null);
   }

   // Hides the login controls and shows the loading footer; runs only once.
   private void showLoadingState() {
      if (this.transitionStarted) {
         return;
      }
      this.transitionStarted = true;
      this.animateFooterIn();
      this.loginLayout.setVisibility(View.GONE);
      this.fbLoginButton.setVisibility(View.GONE);
      this.consentText.setVisibility(View.GONE);
      // Stops any animation still running on the Facebook button, which is now hidden.
      this.fbLoginButton.clearAnimation();
      this.anonymousLoginButton.setVisibility(View.GONE);
      this.tncCheckbox.setVisibility(View.GONE);
      this.tncParentView.setVisibility(View.GONE);
      this.tncLinkView.setVisibility(View.GONE);
      this.loadingBar.setVisibility(View.VISIBLE);
      this.tipText.setVisibility(View.GONE);
      this.cmpInfoLayout.setVisibility(View.VISIBLE);
   }

   private void enterLoginFlow() {
      // The loading state is shown whatever this check returns; login resumes only when both ready
      // and this check are true, and nothing further starts here otherwise.
      boolean ok = ShareUtils.isAvailable(this.getActivity());

      this.showLoadingState();
      if (this.ready && ok) {
         this.resumeSavedLogin();
      }
   }

   private void resumeSavedLogin() {
      if (this.getActivity() == null) {
         return;
      }
      ((MainActivity) this.getActivity()).setProgressListener(this.progressListener);
      int state = LoginManager.getInstance().getLoginState(((MainActivity) this.getActivity()).getCurrentUser());

      // In states 4 and 5 saved accounts are cleaned, server accounts are synced with the login
      // callback and server time sync starts on the activity's database; connectAndNavigate is
      // skipped.
      if (state == 4 || state == 5) {
         Analytics.logEvent("custom_tkn");
         ((MainActivity) this.getActivity()).cleanSavedAccounts();
         ((MainActivity) this.getActivity()).syncServerAccounts(this.loginCallback);
         ServerTimeSync.getInstance().startSync(((MainActivity) this.getActivity()).getDatabase().getDatabase());
         return;
      }
      this.connectAndNavigate();
   }

   private void onPrivacyClicked(View view) {
      if (this.getActivity() == null) {
         return;
      }
      ((MainActivity) this.getActivity()).openTermsOfService();
   }

   private void onFbLoginClicked(View view) {
      // Either a ticked checkbox or an acceptance stored earlier is enough; the acceptance is then
      // saved, so later presses pass even with the box unticked.
      if (!this.tncCheckbox.isChecked() && !PreferenceStore.getInstance().isTncAccepted()) {
         ToastHelper.getInstance().showMessage(this.getString(R.string.tNcNonAgreementMsg), false);
         return;
      }
      PreferenceStore.getInstance().setTncAccepted(true);
      this.loginWithFacebook();
   }

   private void onAnonymousLoginClicked(View view) {
      if (!this.tncCheckbox.isChecked() && !PreferenceStore.getInstance().isTncAccepted()) {
         ToastHelper.getInstance().showMessage(this.getString(R.string.tNcNonAgreementMsg), false);
         return;
      }
      PreferenceStore.getInstance().setTncAccepted(true);
      this.continueAsGuest();
   }

   private void loginWithFacebook() {
      if (this.getActivity() == null) {
         return;
      }
      int state = LoginManager.getInstance().getLoginState(((MainActivity) this.getActivity()).getCurrentUser());

      // States 4, 7, 6 and 1 start a full Facebook login asking for public_profile and
      // user_friends; state 3 restores the login behind a "Connecting" dialog; any other state
      // does nothing.
      if (state != 4 && state != 7 && state != 6 && state != 1) {
         if (state == 3) {
            ((MainActivity) this.getActivity()).setProgressListener(this.progressListener);
            ((MainActivity) this.getActivity()).setLoginCallback(this.loginCallback);
            ((MainActivity) this.getActivity()).showProgressDialog("Connecting", false);
            ((MainActivity) this.getActivity()).restoreLogin();
         }
      } else {
         ((MainActivity) this.getActivity()).setProgressListener(this.progressListener);
         ((MainActivity) this.getActivity()).setLoginCallback(this.loginCallback);
         ((MainActivity) this.getActivity()).loginWithFacebook(Arrays.asList(new String[]{"public_profile", "user_friends"}));
      }
   }

   private void continueAsGuest() {
      if (this.getActivity() == null) {
         return;
      }
      int state = LoginManager.getInstance().getLoginState(((MainActivity) this.getActivity()).getCurrentUser());

      // With an existing user in any state but 6 or 1, the user is first offered Facebook login in
      // a dialog; a null user always goes straight to startLogin.
      if (state != 6 && state != 1 && ((MainActivity) this.getActivity()).getCurrentUser() != null) {
         this.showLoginDialog();
      } else {
         this.connecting = true;
         ((MainActivity) this.getActivity()).setProgressListener(this.progressListener);
         ((MainActivity) this.getActivity()).showProgressDialog("Connecting", false);
         ((MainActivity) this.getActivity()).setLoginCallback(this.loginCallback);
         ((MainActivity) this.getActivity()).startLogin();
      }
   }

   private void connectAndNavigate() {
      if (this.getActivity() == null) {
         return;
      }
      ((MainActivity) this.getActivity()).setLoginCallback(this.loginCallback);
      int state = LoginManager.getInstance().getLoginState(((MainActivity) this.getActivity()).getCurrentUser());

      // States 3 and 6 restore the previous login, state 7 logs in with the current Facebook
      // access token, and every other state starts a new login.
      if (state == 3 || state == 6) {
         ((MainActivity) this.getActivity()).restoreLogin();
      } else if (state == 7) {
         ((MainActivity) this.getActivity()).loginWithFacebookToken(AccessToken.getCurrentAccessToken());
      } else {
         ((MainActivity) this.getActivity()).startLogin();
      }
   }

   public void onLoginCancelled() {
   }

   public void showLoginDialog() {
      // The old dialog is dismissed before the context check, so it is gone even when no new
      // dialog can be built.
      this.dismissLoginDialog();
      if (this.getContext() == null || this.getActivity() == null) {
         return;
      }
      this.loginDialog = new TwoButtonDialog(this.getActivity());
      this.loginDialog.setMessage(this.getString(R.string.logInMsg));
      this.loginDialog.setTitleText(this.getString(R.string.logInWithFacebook));
      // Yes means Facebook login and is labelled with the uppercased title; No, labelled for guest
      // play, goes home without starting a login here.
      this.loginDialog.setYesText(this.getString(R.string.logInWithFacebook).toUpperCase());
      this.loginDialog.setNoText(this.getString(R.string.logInAasGuest).toUpperCase());
      this.loginDialog.setOnShowListener(new EmptyShowListener(this));
      this.loginDialog.setListener(new TwoButtonDialog.TwoButtonListener(){

         @Override
         public void onCancel() {
         }

         @Override
         public void onNo() {
            SplashFragment.this.dismissLoginDialog();
            if (SplashFragment.this.getContext() == null) {
               return;
            }
            SplashFragment.this.navigateHomeScreen();
         }

         @Override
         public void onYes() {
            SplashFragment.this.dismissLoginDialog();
            if (SplashFragment.this.getContext() == null) {
               return;
            }
            SplashFragment.this.loginWithFacebook();
         }
      });
      this.loginDialog.show();
   }

   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      super.onCreateView(layoutInflater, viewGroup, bundle);
      if (this.getActivity() != null) {
         ((MainActivity) this.getActivity()).setReadyCallback(this.consentListener);
      }
      return layoutInflater.inflate(R.layout.fragment_splash, viewGroup, false);
   }

   public void onResume() {
      super.onResume();
      this.resumed = true;
      // onStart runs before this, while resumed is still false after a saved state, so a deferred
      // navigation is replayed here too.
      if (this.pendingHome) {
         this.pendingHome = false;
         this.navigateHomeScreen();
      }
   }

   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      this.resumed = false;
   }

   /**
    * Retries a navigation deferred while the fragment was stopped; if resumed is still false after
    * a saved state, the attempt defers again for onResume.
    */
   public void onStart() {
      super.onStart();
      if (this.pendingHome) {
         this.pendingHome = false;
         this.navigateHomeScreen();
      }
   }

   public void onStop() {
      super.onStop();
   }

   public void onDestroy() {
      super.onDestroy();
      // A login dialog still showing goes with the screen.
      this.dismissLoginDialog();
   }

   public void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      if (this.getContext() == null) {
         return;
      }
      // Set at view creation so a login finishing before onResume can still navigate.
      this.resumed = true;
      this.logoView = view.findViewById(R.id.logo_splash);
      this.logoView.setVisibility(View.INVISIBLE);
      this.loadingBar = view.findViewById(R.id.loading_splash);
      // Tints the indeterminate spinner with newYellowBlock using SRC_IN.
      this.loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this.getContext(), R.color.newYellowBlock), PorterDuff.Mode.SRC_IN);
      this.footerLayout = view.findViewById(R.id.footer_splash);
      this.cmpInfoLayout = view.findViewById(R.id.cmpInfo_parent);
      this.loginLayout = view.findViewById(R.id.login);
      this.fbLoginButton = view.findViewById(R.id.fbLogIn_splashScreen);
      this.consentText = view.findViewById(R.id.fbConsent);
      this.anonymousLoginButton = view.findViewById(R.id.anonymousLogIn_splashScreen);
      this.tncCheckbox = view.findViewById(R.id.tNcCheckbox);
      this.tncLinkView = view.findViewById(R.id.tNcLink);
      // ORs in the underline flag, keeping the paint flags already set.
      this.tncLinkView.setPaintFlags(this.tncLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      this.tncParentView = view.findViewById(R.id.tncParent_splash);
      this.tipText = view.findViewById(R.id.tip_splashScreen);
      this.tncLinkView.setOnClickListener(view1 -> this.onPrivacyClicked(view1));
      this.fbLoginButton.setOnClickListener(view1 -> this.onFbLoginClicked(view1));
      this.anonymousLoginButton.setOnClickListener(view1 -> this.onAnonymousLoginClicked(view1));
      // A fresh start waits 200 ms for the logo and 2000 ms before continuing; a view recreated
      // from saved state shows the logo at once and enters the login flow without waiting.
      if (bundle == null) {
         Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.splash_enter);
         new Handler().postDelayed(new DelayedStartTask(this), 2000);
         new Handler().postDelayed(new AnimationStartTask(this, animation), 200);
      } else {
         this.restored = true;
         this.logoView.setVisibility(View.VISIBLE);
         this.enterLoginFlow();
      }
      // The sound manager is initialised only when it reports that it is not ready yet.
      if (!SoundManager.getInstance().isReady()) {
         SoundManager.getInstance().init();
      }
   }

}
