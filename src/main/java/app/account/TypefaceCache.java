/*
 * Caches Typeface objects loaded from app assets, keyed by asset path, and applies them to
 * TextViews. applyFont uses the shared instance's cache and loads from assets only on a miss.
 */
package app.account;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

public class TypefaceCache {
    private static TypefaceCache instance = null;
    /**
     * Holds at most eight typefaces and drops the least recently used one beyond that.
     */
    private final LruCache<String, Typeface> cache = new LruCache<>(8);

    private TypefaceCache() {
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    public void applyFont(TextView textView, String str) {
        // A null or empty path leaves the TextView's typeface untouched.
        if (!TextUtils.isEmpty(str)) {
            Typeface typeface = getInstance().getTypeface(str);
            if (typeface == null && textView.getResources() != null) {
                AssetManager assets = textView.getResources().getAssets();
                if (assets != null) {
                    typeface = Typeface.createFromAsset(assets, str);
                    getInstance().putTypeface(str, typeface);
                }
            }
            // When the resources are null, typeface is still null here and null is passed to
            // setTypeface.
            textView.setTypeface(typeface);
        }
    }

    public Typeface getTypeface(String str) {
        return this.cache.get(str);
    }

    public void putTypeface(String str, Typeface typeface) {
        this.cache.put(str, typeface);
    }

    public void reset() {
        instance = null;
    }
}
