package com.cat.mycards.Wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import wheelcallbacks.WheelScrollCallback;
import wheelcallbacks.WheelStateCallback;
import wheeladapters.WheelAvatarAdapter;

/**
 * A vertical wheel that shows one item at a time, as tall as the view, and turns by dragging or by
 * scroll(). The WheelScroller turns drags, flings and timed scrolls into pixel steps; scrollingOffset
 * is how far the current item has moved from its place (always less than one item).
 */
public class WheelView extends View {
    private WheelAvatarAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private int scrollingOffset;
    private boolean scrollingPerformed;
    private final WheelScroller scroller;
    private final List<WheelScrollCallback> scrollCallbacks = new ArrayList<>();
    private final List<WheelStateCallback> stateCallbacks = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new WheelScroller(context, new WheelScroller.WheelListener() {
            @Override
            public void onScrollStarted() {
                scrollingPerformed = true;
                for (WheelStateCallback callback : stateCallbacks) {
                    callback.onScrollStarted(WheelView.this);
                }
            }

            @Override
            public void onScrolled(int offset) {
                doScroll(offset);
            }

            @Override
            public void onFlingReleased() {
                // Settle on the nearest item: a step of d moves the offset by -d.
                int h = getItemHeight();
                if (scrollingOffset < -h / 2) {
                    scroller.startScroll(scrollingOffset + h, 0);
                } else if (scrollingOffset > h / 2) {
                    scroller.startScroll(scrollingOffset - h, 0);
                } else if (scrollingOffset != 0) {
                    scroller.startScroll(scrollingOffset, 0);
                }
            }

            @Override
            public void onScrollStopped() {
                if (scrollingPerformed) {
                    scrollingPerformed = false;
                    for (WheelStateCallback callback : stateCallbacks) {
                        callback.onScrollFinished(WheelView.this);
                    }
                }
                scrollingOffset = 0;
                invalidate();
            }
        });
    }

    public void setViewAdapter(WheelAvatarAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.setInterpolator(interpolator);
    }

    public void addScrollCallback(WheelScrollCallback callback) {
        scrollCallbacks.add(callback);
    }

    public void addStateCallback(WheelStateCallback callback) {
        stateCallbacks.add(callback);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is held to the ends otherwise.
     * Animated, the wheel turns there; otherwise it jumps.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) {
            return;
        }
        if (animated) {
            scroll(index - currentItem, 0);
            return;
        }
        int old = currentItem;
        currentItem = index;
        scrollingOffset = 0;
        for (WheelScrollCallback callback : scrollCallbacks) {
            callback.onItemChanged(this, old, currentItem);
        }
        invalidate();
    }

    /**
     * Turns the wheel forward by the given number of items over time ms (0: the scroller's
     * default), ending exactly on an item.
     */
    public void scroll(int itemsToScroll, int time) {
        scroller.startScroll(itemsToScroll * getItemHeight() + scrollingOffset, time);
    }

    public void stopScrolling() {
        scroller.stopScroll();
    }

    private int getItemHeight() {
        return Math.max(1, getHeight());
    }

    /**
     * Moves the items by delta pixels; each whole item passed makes the next (delta < 0) or the
     * previous one current.
     */
    private void doScroll(int delta) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int h = getItemHeight();
        int count = adapter.getItemsCount();
        scrollingOffset += delta;
        int passed = scrollingOffset / h;
        int pos = currentItem - passed;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= passed * h;
        if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            for (WheelScrollCallback callback : scrollCallbacks) {
                callback.onItemChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int side = Math.min(w, h);
        // The current item and its neighbours above and below; only what lies in the view shows.
        for (int k = -1; k <= 1; k++) {
            int index = currentItem + k;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            Drawable item = adapter.getItem(index);
            if (item == null) {
                continue;
            }
            int left = getPaddingLeft() + (w - side) / 2;
            int top = getPaddingTop() + (h - side) / 2 + k * getHeight() + scrollingOffset;
            item.setBounds(left, top, left + side, top + side);
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return true;
        }
        return scroller.onTouchEvent(event);
    }
}
