/*
 * Loads the game's user-facing strings once from an I18NBundle and hands them out through getters.
 * The constructor reads the bundle files under data/bundles with base name hurray, where libGDX
 * picks the variant matching the default locale. It copies each key into its own field, so the
 * bundle is read only at construction. Changing a key here means changing the matching entry in
 * every bundle file.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

public class TextBundle {

	/**
	 * Base path without a locale suffix or extension. createBundle adds those when it looks up the
	 * files.
	 */
	private String bundlePath;
	private I18NBundle bundle;
	private String passedText, skippedText, challengeLostText, draw4ChallengedText, passText, drawText, okText;
	private String hurrayText, missedHurrayText, challengeWonText, catchHurrayText, challengeQ1Text, challengeQ2Text;
	private String challengeQ21Text, challengeQ22Text, wonText, lostText, chooseText;
	private String slowText, fastText, scoresText, targetScoreText, youText, wonHalfText, player10Text, mediumText, settingText;
	private String currentTimeText, bestTimeText, speedText, dragCardText;


    public TextBundle() {

		bundlePath = "data/bundles/hurray";
		// Needs Gdx.files, so this object can be built only once the libGDX application is
		// running.
		bundle = I18NBundle.createBundle(Gdx.files.internal(bundlePath));
		// I18NBundle.get throws MissingResourceException for a key the bundle lacks, so one
		// missing key stops construction.
		passedText = bundle.get("mPassed");
		skippedText = bundle.get("mSkipped");
		challengeLostText = bundle.get("mChallengeLost");
		draw4ChallengedText = bundle.get("mDraw4Challenged");
		passText = bundle.get("mPass");
		drawText = bundle.get("mDraw");
		okText = bundle.get("mOk");
		hurrayText = bundle.get("mHurray");
		missedHurrayText = bundle.get("mMissedHurray");
		challengeWonText = bundle.get("mChallengeWon");
		catchHurrayText = bundle.get("mCatchHurray");
		challengeQ1Text = bundle.get("mChallengeQ1");
		challengeQ2Text = bundle.get("mChallengeQ2");
		challengeQ21Text = bundle.get("mChallengeQ21");
		challengeQ22Text = bundle.get("mChallengeQ22");
		wonText = bundle.get("mWon");
		lostText = bundle.get("mLost");
		chooseText = bundle.get("mChoose");
		slowText = bundle.get("mSlow");
		fastText = bundle.get("mFast");
		scoresText = bundle.get("mScores");
		targetScoreText = bundle.get("mTargetScore");
		youText = bundle.get("mYou");
		wonHalfText = bundle.get("mWonHalf");
		player10Text = bundle.get("mPlayer10");
		mediumText = bundle.get("mMedium");
		settingText = bundle.get("mSetting");
		currentTimeText = bundle.get("mCurrentTime");
		bestTimeText = bundle.get("mBestTime");
		speedText = bundle.get("mSpeed");
		dragCardText = bundle.get("mDragCard");


	}

    /**
     * Nothing to release, because only strings are kept.
     */
    public void dispose() {

	}


    /**
     * Each getter returns the text read at construction and never consults the bundle again. A
     * change of locale therefore needs a new TextBundle.
     */
    public String getCatchHurray() {

        return catchHurrayText;

	}


	public String getChallengeLost() {

        return challengeLostText;

	}


	public String getChallengeQ1() {

        return challengeQ1Text;

	}


	public String getChallengeQ2() {

        return challengeQ2Text;

	}


	public String getChallengeQ21() {

        return challengeQ21Text;

	}


	public String getChallengeQ22() {

        return challengeQ22Text;

	}


	public String getChallengeWon() {

        return challengeWonText;

	}


	public String getChoose() {

        return chooseText;

	}


	public String getDraw() {

        return drawText;

	}


	public String getDraw4Challenged() {

        return draw4ChallengedText;

	}


	public String getHurray() {

        return hurrayText;

	}


	public String getLost() {

        return lostText;

	}


	public String getMissedHurray() {

        return missedHurrayText;

	}


	public String getOk() {

        return okText;

	}


	public String getPass() {

        return passText;

	}


	public String getPassed() {

        return passedText;

	}


	public String getSkipped() {

        return skippedText;

	}


	public String getWon() {

        return wonText;

	}
}
