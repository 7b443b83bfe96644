/*
 * Turns touch gestures and requested scrolls into vertical pixel deltas for a WheelListener.
 * Finger moves are reported straight from onTouchEvent. Flings and startScroll run an android
 * Scroller that a main-looper Handler steps frame by frame, and each step reports the change in
 * position. An animation passes through two phases, SETTLE then FINISH. The scrolling flag makes
 * onScrollStarted and onScrollStopped fire once per scroll, while offset and scroller are shared
 * between the touch path and the handler.
 */
package com.cat.mycards.Wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class WheelScroller {
	public static interface WheelListener {

		/**
		 * Scroll listener interface.
		 */
		/**
		 * Callback for listening to the state of the WeelView
		 */
		void onScrollStarted();
		void onScrolled(int offset);
		void onFlingReleased();
		void onScrollStopped();

	}

	private final int MESSAGE_SETTLE = 0;
	private final int MESSAGE_FINISH = 1;

	private final WheelListener listener;

	private final Handler handler;
	private final GestureDetector gestureDetector;

	private Scroller scroller;
	/**
	 * Scroller Y at the last handler step; the handler reports the difference to the new Y. It is
	 * reset to 0 whenever an animation starts from Y 0.
	 */
	private int offset;

	private float lastTouchY;
	private boolean scrolling;

	private final Context context;

	WheelScroller(Context context, WheelListener listener) {
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				offset = 0;
				// Negating the velocity keeps the sign of touch moves. With velocityY 1000 (finger
				// moving down), Y might reach -40, and the handler reports 0 - (-40) = 40, the
				// same sign ACTION_MOVE gives for a downward drag.
				scroller.fling(0, offset, 0, (int)-velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				scheduleMessage(MESSAGE_SETTLE);
				return true;
			}
		};

		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);

		scroller = new Scroller(context, new LinearInterpolator());

		this.listener = listener;
		this.context = context;

		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				scroller.computeScrollOffset();
				int currY = scroller.getCurrY();
				int delta = offset - currY;
				offset = currY;
				if (delta != 0) {
					listener.onScrolled(delta);
				}
				// stop the scroller once it is within a pixel of its target
				if (Math.abs(currY - scroller.getFinalY()) < 1) {
					scroller.getFinalY();
					scroller.forceFinished(true);
				}
				// The same message is re-posted a frame (16 ms) later until the animation ends. A
				// finished SETTLE calls onFlingReleased and posts FINISH; a finished FINISH calls
				// onScrollStopped.
				if (!scroller.isFinished()) {
					handler.sendEmptyMessageDelayed(msg.what, 16);

				} else if (msg.what == MESSAGE_SETTLE) {
					finishFling();
				} else {
					endScroll();
				}
			}
		};
	}

	private void cancelMessages() {
		handler.removeMessages(MESSAGE_SETTLE);
		handler.removeMessages(MESSAGE_FINISH);
	}

	private void endScroll() {
		if (scrolling) {
			listener.onScrollStopped();
			scrolling = false;
		}
	}

	private void finishFling() {
		listener.onFlingReleased();
		scheduleMessage(MESSAGE_FINISH);
	}

	private void scheduleMessage(int message) {
		// Removing both codes first leaves at most one animation loop pending.
		cancelMessages();
		handler.sendEmptyMessage(message);
	}

	private void beginScroll() {
		if (!scrolling) {
			scrolling = true;
			listener.onScrollStarted();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				// A new touch halts any running animation so the finger takes over from where it
				// stopped.
				scroller.forceFinished(true);
				cancelMessages();
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaY = (int)(event.getY() - lastTouchY);
				if (deltaY != 0) {
					beginScroll();
					listener.onScrolled(deltaY);
					lastTouchY = event.getY();
				}
				break;
		}
		// On UP the detector returns true only for a recognised fling, which starts its own SETTLE
		// loop. Any other release goes straight to onFlingReleased and the FINISH phase.
		if(!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			finishFling();
		}
		return true;
	}

	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		offset = 0;
		// A time of 0 means 400 ms. Since deltas are offset - currY, a positive distance reaches
		// the listener as negative onScrolled values summing to -distance.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		scheduleMessage(MESSAGE_SETTLE);
		beginScroll();
	}

	void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	public void stopScroll() {
		scroller.forceFinished(true);
	}
}
