package com.belratix.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belratix.app.R;

/**
 * Label whose text is drawn with an outline, set in the layout by the MagicTextView attributes
 * strokeWidth (px) and strokeColor; by default 2dp black.
 */
public class S8StrokedLabel extends TextView {
    private float strokeWidth;
    private int strokeColor;

    public S8StrokedLabel(Context context) {
        this(context, null);
    }

    public S8StrokedLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicTextView);
        strokeWidth = a.getFloat(R.styleable.MagicTextView_strokeWidth, 2 * getResources().getDisplayMetrics().density);
        strokeColor = a.getColor(R.styleable.MagicTextView_strokeColor, Color.BLACK);
        a.recycle();
        getPaint().setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The text is drawn twice: first stroked, in the outline colour (the filter replaces the text
     * colour, which TextView sets on its paint at every draw), then filled as usual.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColorFilter(new PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_IN));
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColorFilter(null);
        super.onDraw(canvas);
    }
}
