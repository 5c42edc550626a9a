package com.belratix.base.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Label whose text shrinks to fit its box: from the size it was given, down to 8sp at least, until
 * the text fits on its line (single-line labels) or within its height.
 */
public class S8AutoResizeTextView extends TextView {
    private float maxTextSize;

    public S8AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public S8AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        float size = fittedTextSize(this, maxTextSize);
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * The largest size up to maxTextSize (in px) at which the text of view fits; its present size
     * while it has no box yet.
     */
    static float fittedTextSize(TextView view, float maxTextSize) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        int height = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return view.getTextSize();
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, view.getResources().getDisplayMetrics());
        CharSequence text = view.getText();
        TextPaint paint = new TextPaint(view.getPaint());
        float size = maxTextSize;
        for (; size > minTextSize; size--) {
            paint.setTextSize(size);
            if (view.getMaxLines() == 1 ? paint.measureText(text, 0, text.length()) <= width
                    : new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(),
                            view.getLineSpacingExtra(), view.getIncludeFontPadding()).getHeight() <= height) {
                break;
            }
        }
        return Math.min(maxTextSize, Math.max(size, minTextSize));
    }
}
