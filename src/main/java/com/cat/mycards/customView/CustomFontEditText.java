/*
 * Edit text whose font comes from an asset path, given either in the fontTypeface layout attribute
 * or by a later setTypeFace call. Typeface instances are shared through TypefaceCache, keyed by
 * path.
 */
package com.cat.mycards.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.account.TypefaceCache;

import com.cat.mycards.R;

public class CustomFontEditText extends AppCompatEditText {

    public CustomFontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
        setTypeFace(ta.getString(R.styleable.CustomFontView_fontTypeface));
        // Recycled right after reading, since the path string is all this view needs from it.
        ta.recycle();
    }

    /**
     * A null or empty path leaves the current typeface unchanged. A cached face is used as it is;
     * otherwise the face is created from assets and cached, so repeated calls with one path build
     * it only once.
     */
    public void setTypeFace(String fontPath) {
        if (!TextUtils.isEmpty(fontPath)) {
            Typeface typeFace = TypefaceCache.getInstance().getTypeface(fontPath);

            if (typeFace == null) {
                if (getResources() != null) {
                    AssetManager assets = getResources().getAssets();
                    if (assets != null) {
                        typeFace = Typeface.createFromAsset(assets, fontPath);
                        TypefaceCache.getInstance().putTypeface(fontPath, typeFace);
                    }
                }
            }
            setTypeface(typeFace);
        }
    }
}
