/*
 * Shows the card game full screen as a libGDX view above a banner ad. onCreate reads the player
 * count, name, photo id, match point and scores from the starting intent, starts loading an
 * interstitial ad and builds an exit dialog that the back button opens. onPause closes that dialog
 * if it is showing. returnToMain stops and releases the game, then goes back to MainActivity.
 * getInterstitialAd gives other code the interstitial loaded here.
 */
package com.cat.mycards;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class HurrayActivity extends AndroidApplication
{
	private GameBoard board;

	AlertDialog exitDialog;

	GameView gameView;

	private AdView bannerAd;

	private InterstitialAd interstitialAd;

	@Override
	public void onBackPressed()
	{

        exitDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView below, or it
		// throws; the flags that follow hide the status bar.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		// These Integer extras are unboxed directly, so the starting intent must supply each of
		// them; a missing one makes the unboxing throw.
		int playerCount = (Integer) this.getIntent().getSerializableExtra("PLAYER_COUNT");

		String playerName = (String) getIntent().getSerializableExtra("PLAYER_NAME");

		int playerImageId = ((Integer) getIntent().getSerializableExtra("PLAYER_IMAGE_ID")).intValue();

		int matchPoint = ((Integer) getIntent().getSerializableExtra("MATCH_POINT")).intValue();

		ArrayList playerScores = null;
		// A match point of -1 marks play without a running score, so scores are read only in other
		// cases and otherwise reach the game view as null.
		if (matchPoint != -1)
		{
			playerScores = (ArrayList) getIntent().getSerializableExtra("PLAYER_SCORES");
		}

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		AdRequest.Builder interstitialAdRequest = new AdRequest.Builder();

		interstitialAd.loadAd(interstitialAdRequest.build());

		LinearLayout adLayout = new LinearLayout(this);

		adLayout.setOrientation(LinearLayout.VERTICAL);

		board = new GameBoard(this);

		gameView = new GameView(board, playerCount, playerName, playerImageId, matchPoint, playerScores);

		// This local view shadows the gameView field, which keeps the libGDX listener that
		// returnToMain later stops and releases.
		View gameView = initializeForView(this.gameView, cfg);

		bannerAd = new AdView(this);

		bannerAd.setAdSize(AdSize.SMART_BANNER);

		bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		AdRequest.Builder bannerAdRequest = new AdRequest.Builder();

		bannerAd.loadAd(bannerAdRequest.build());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// With height 0 and weight 1, the game view takes all the height left over after the
		// wrap-content banner.
		adLayout.addView(gameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		adLayout.addView(bannerAd, lp);

		setContentView(adLayout);

        /* Creating the Exit Dialog */

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("You want to Exit this Game. Sure ?");
		builder.setNegativeButton("No", new CancelExitListener(this));
		builder.setPositiveButton("Yes", new ConfirmExitListener(this));
		exitDialog = builder.create();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The null check covers a pause that comes before onCreate has built the dialog.
		if (exitDialog != null && exitDialog.isShowing())
		{
			exitDialog.cancel();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The banner is released with the activity that holds it.
		bannerAd.destroy();

		super.onDestroy();
	}

	public void returnToMain()
	{
		gameView.stopGame();

		gameView.releaseGame();

		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes every activity above an existing MainActivity in the task, so this
		// game screen leaves the back stack once the game has been stopped and released.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public InterstitialAd getInterstitialAd()
	{
		return interstitialAd;
	}
}
