/*
 * Serves a wheel's items from a list of drawable resource ids: the count is the list's size, and
 * each item is loaded through the context by its index when asked for.
 */
package wheeladapters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * The items of an avatar wheel: one drawable resource each.
 */
public class WheelAvatarAdapter {
    private final Context context;
    private final List<Integer> drawableIds;

    public WheelAvatarAdapter(Context context, List<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    public int getItemsCount() {
        return drawableIds.size();
    }

    /**
     * The index must lie within the list; the drawable is looked up on each call and not cached
     * here.
     */
    public Drawable getItem(int index) {
        return ContextCompat.getDrawable(context, drawableIds.get(index));
    }
}
