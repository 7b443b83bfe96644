package wheelcallbacks;

import com.cat.mycards.Wheel.WheelView;

/**
 * Told when a wheel starts turning and when it has come to rest on an item.
 */
public interface WheelStateCallback {
    void onScrollStarted(WheelView wheel);

    void onScrollFinished(WheelView wheel);
}
