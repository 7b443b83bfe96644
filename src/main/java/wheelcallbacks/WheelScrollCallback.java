package wheelcallbacks;

import com.cat.mycards.Wheel.WheelView;

/**
 * Told each time a wheel's current item changes.
 */
public interface WheelScrollCallback {
    void onItemChanged(WheelView wheel, int oldValue, int newValue);
}
