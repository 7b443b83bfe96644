/*
 * Shows a score summary dialog for up to six players, reading names, avatars and scores from a
 * GameConfig handed in through setScoreData, which has to be called before the dialog is shown
 * because onCreate reads those values straight away. The mode value picks between a round-result
 * view, which puts each player's round points in parentheses and offers only a continue button,
 * and a plain score view that also has a close button. Button taps go to the optional
 * ScoreDialogListener. After the first layout pass, the score strip scrolls to its right end and
 * then animates back to the start.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cat.mycards.R;

import app.account.AvatarLoader;
import app.account.GameConfig;

public class ScoreDialog extends Dialog {
	
	private final Context context;
	/**
	 * May stay null, in which case both buttons do nothing; neither click handler dismisses the
	 * dialog itself.
	 */
	private ScoreDialogListener listener;
	private int winnerPoints, winnerIndex, roundCount;
	private GameConfig scores;
	private final int mode;
	private HorizontalScrollView scroller;
	
	public void setListener(ScoreDialogListener listener) {
		this.listener = listener;
	}
	
	public ScoreDialog(Context context, int mode) {
		super(context, R.style.SlidingDialog);
		this.context = context;
		this.mode = mode;
	}

	/**
	 * @param winnerIndex - 1-based player position that gets winnerPoints shown next to its score
	 */
	public void setScoreData(GameConfig scores, int winnerPoints, int winnerIndex, int roundCount) {
		this.scores = scores;
		this.winnerPoints = winnerPoints;
		this.winnerIndex = winnerIndex;
		this.roundCount = roundCount;
	}
	
	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_player_scores);
		
		try {
				// The window fills the screen width and grows only as tall as its content.
				WindowManager.LayoutParams params = (getWindow() == null) ? null : getWindow().getAttributes();
				if(params != null) {
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					getWindow().setAttributes(params);
				}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		scroller = findViewById(R.id.hScroller);
		// Nested checks hide the spare rows from the highest slot down; playerCount 4 hides rows 6
		// and 5 and leaves rows 3 and 4 visible.
		if(scores.playerCount < 6) {
			findViewById(R.id.nameLayout_PopUp6).setVisibility(View.GONE);
			if(scores.playerCount < 5) {
				findViewById(R.id.nameLayout_PopUp5).setVisibility(View.GONE);
				if(scores.playerCount < 4) {
					findViewById(R.id.nameLayout_PopUp4).setVisibility(View.GONE);
					if(scores.playerCount < 3) {
						findViewById(R.id.nameLayout_PopUp3).setVisibility(View.GONE);
					}
				}
			}
		}
		
		// Slot 1 always shows the "you" string rather than names.get(0).
		AvatarLoader.loadAvatar(context, findViewById(R.id.score_profileImage1), scores.avatars.get(0));
		((TextView)findViewById(R.id.name1)).setText(R.string.you);
		((TextView)findViewById(R.id.score1)).setText(mode == 1 ? winnerIndex == 1 ?  (scores.scores.get(0) + " (" + winnerPoints + ")") : (scores.scores.get(0) + " (0)") : Integer.toString(scores.scores.get(0)));
		
		AvatarLoader.loadAvatar(context, findViewById(R.id.score_profileImage2), scores.avatars.get(1));
		((TextView)findViewById(R.id.name2)).setText(scores.names.get(1));
		((TextView)findViewById(R.id.score2)).setText(mode == 1 ? winnerIndex == 2 ?  (scores.scores.get(1) + " (" + winnerPoints + ")") : (scores.scores.get(1) + " (0)") : Integer.toString(scores.scores.get(1)));
		
		// Slots 3 to 6 are filled only when playerCount covers them, so the lists need at least
		// playerCount entries.
		if(scores.playerCount > 2) {
			AvatarLoader.loadAvatar(context, findViewById(R.id.score_profileImage3), scores.avatars.get(2));
			((TextView)findViewById(R.id.name3)).setText(scores.names.get(2));
			((TextView)findViewById(R.id.score3)).setText(mode == 1 ? winnerIndex == 3 ?  (scores.scores.get(2) + " (" + winnerPoints + ")") : (scores.scores.get(2) + " (0)") : Integer.toString(scores.scores.get(2)));
		}
		
		if(scores.playerCount > 3) {
			AvatarLoader.loadAvatar(context, findViewById(R.id.score_profileImage4), scores.avatars.get(3));
			((TextView)findViewById(R.id.name4)).setText(scores.names.get(3));
			((TextView)findViewById(R.id.score4)).setText(mode == 1 ? winnerIndex == 4 ?  (scores.scores.get(3) + " (" + winnerPoints + ")") : (scores.scores.get(3) + " (0)") : Integer.toString(scores.scores.get(3)));
		}
		
		if(scores.playerCount > 4) {
			AvatarLoader.loadAvatar(context, findViewById(R.id.score_profileImage5), scores.avatars.get(4));
			((TextView)findViewById(R.id.name5)).setText(scores.names.get(4));
			((TextView)findViewById(R.id.score5)).setText(mode == 1 ? winnerIndex == 5 ?  (scores.scores.get(4) + " (" + winnerPoints + ")") : (scores.scores.get(4) + " (0)") : Integer.toString(scores.scores.get(4)));
		}
		
		if(scores.playerCount > 5) {
			AvatarLoader.loadAvatar(context, findViewById(R.id.score_profileImage6), scores.avatars.get(5));
			((TextView)findViewById(R.id.name6)).setText(scores.names.get(5));
			((TextView)findViewById(R.id.score6)).setText(mode == 1 ? winnerIndex == 6 ?  (scores.scores.get(5) + " (" + winnerPoints + ")") : (scores.scores.get(5) + " (0)") : Integer.toString(scores.scores.get(5)));
		}
		
		((TextView)findViewById(R.id.handCountTV)).setText("(Round " + scores.handsCompleted + "/" + scores.handCountState + ")");

		// Starting from MIN_VALUE makes the first player's score the first maximum, even when
		// scores are negative.
		int highestScore = Integer.MIN_VALUE;
		for(int i = 0; i < scores.playerCount; i++) {
			if(scores.scores.get(i) > highestScore) {
				highestScore = scores.scores.get(i);
			}
		}
		// Every slot equal to the maximum turns red, so ties mark several players; scores 10, 15,
		// 15 colour slots 2 and 3.
		if(scores.scores.get(0) == highestScore) {
			((TextView)findViewById(R.id.score1)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		if(scores.scores.get(1) == highestScore) {
			((TextView)findViewById(R.id.score2)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		if((scores.playerCount > 2) && scores.scores.get(2) == highestScore) {
			((TextView)findViewById(R.id.score3)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		if((scores.playerCount > 3) && scores.scores.get(3) == highestScore) {
			((TextView)findViewById(R.id.score4)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		if((scores.playerCount > 4) && scores.scores.get(4) == highestScore) {
			((TextView)findViewById(R.id.score5)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		if((scores.playerCount > 5) && scores.scores.get(5) == highestScore) {
			((TextView)findViewById(R.id.score6)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
		}
		
		Button ok = findViewById(R.id.scores_ok);
		ok.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
		// Mode 1 leaves only the continue path, so onClose can't be triggered there.
		if(mode == 1) {
			ok.setText(R.string.continueString);
			findViewById(R.id.score_close).setVisibility(View.GONE);
		}
		ok.setOnClickListener(v -> ScoreDialog.this.onContinueClicked(v));
		findViewById(R.id.score_close).setOnClickListener(v -> onCloseClicked(v));

		scroller.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Removing the listener first limits the scroll sequence to the first layout
				// change, not each relayout.
				scroller.removeOnLayoutChangeListener(this);
				scroller.fullScroll(View.FOCUS_RIGHT);
				// The delay keeps the right-end view on screen for half a second before
				// ScrollResetTask slides back.
				scroller.postDelayed(new ScrollResetTask(scroller), 500);
			}
		});
	}

	private void onContinueClicked(View view) {
		if(listener != null) {
			listener.onContinue();
		}
	}
	
	private void onCloseClicked(View view) {
		if(listener != null) {
			listener.onClose();
		}
	}
	
	/**
	 * Static, holding only the scroll view, so the delayed task keeps no reference to the dialog.
	 */
	static class ScrollResetTask implements Runnable {

		final HorizontalScrollView scroller;
		ScrollResetTask(HorizontalScrollView scroller) {
			this.scroller = scroller;
		}
		@Override
		public void run() {
			// Animates the scrollX property from its current value to 0 over one second.
			ObjectAnimator animatorX = ObjectAnimator.ofInt(scroller, "scrollX", 0);
			animatorX.setDuration(1000);
			animatorX.start();
		}
	}
	
	public interface ScoreDialogListener {
		void onContinue();
		void onClose();
	}
	
}
