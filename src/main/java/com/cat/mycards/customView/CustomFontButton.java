/*
 * Button that takes its font from the asset path in the fontTypeface layout attribute. It reuses a
 * Typeface from the shared TypefaceCache when one is stored for that path; otherwise it creates
 * the face from the app's assets and stores it.
 */
package com.cat.mycards.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.account.TypefaceCache;

import com.cat.mycards.R;

public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
        // A missing or empty font asset path keeps the default typeface.
        String fontPath = ta.getString(R.styleable.CustomFontView_fontTypeface);
        if (!TextUtils.isEmpty(fontPath)) {
            Typeface typeFace = TypefaceCache.getInstance().getTypeface(fontPath);

            // On a cache miss the face is built from assets once, then shared with every later
            // view that asks for the same path.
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
        // Recycling returns the TypedArray to the framework, so it must not be read after this
        // line.
        ta.recycle();
    }

}
