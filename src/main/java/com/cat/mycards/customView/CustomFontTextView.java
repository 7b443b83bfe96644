/*
 * Text view that loads a custom font like its sibling views and can also draw an outline around
 * its text. When the stroke width is positive, onDraw paints the text twice: first filled in the
 * normal color, then stroked in the outline color. The invalidate override swallows the redraw
 * requests that this temporary color change triggers.
 */
package com.cat.mycards.customView;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.account.TypefaceCache;

import com.cat.mycards.R;

public class CustomFontTextView extends AppCompatTextView {

    private int strokeWidth;
    private int strokeColor;
    /**
     * True only while onDraw has swapped the text color, so that invalidate ignores the calls it
     * causes.
     */
    private boolean drawingStroke;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
        setTypeFace(ta.getString(R.styleable.CustomFontView_fontTypeface));
        // The stroke width is in pixels. A width of 0, the default, turns the outline off.
        strokeWidth = ta.getDimensionPixelSize(R.styleable.CustomFontView_fontStrokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.CustomFontView_fontStrokeColor, 0);
        ta.recycle();
    }

    @Override
    public void invalidate() {
        // setTextColor invalidates the view. Letting that through during onDraw would schedule
        // another draw, which changes the color again and redraws without end.
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            drawingStroke = true;
            Paint p = getPaint();
            p.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);

            int restoreColor = getCurrentTextColor();
            Paint.Join restoreJoin = p.getStrokeJoin();

            // The stroke pass runs after the fill, so the outline lies over the glyph edges. Round
            // joins keep its corners rounded.
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWidth);
            p.setStrokeJoin(Paint.Join.ROUND);
            setTextColor(strokeColor);
            super.onDraw(canvas);

            // Putting the join and color back leaves the view's own settings for the next fill
            // pass.
            p.setStrokeJoin(restoreJoin);
            setTextColor(restoreColor);
            drawingStroke = false;
        } else {
            super.onDraw(canvas);
        }
    }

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
