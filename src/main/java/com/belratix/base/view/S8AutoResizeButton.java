/*
 * Shrinks a button's title to fit its box. maxTextSize keeps the size last given by the layout or
 * by code. Each change of size, text or box reruns fitText, which asks
 * S8AutoResizeTextView.fittedTextSize for the largest size that fits.
 */
package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Button whose title shrinks to fit it, as S8AutoResizeTextView does.
 */
public class S8AutoResizeButton extends Button {
    private float maxTextSize;

    public S8AutoResizeButton(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public S8AutoResizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Read back in px whatever unit was given, because fittedTextSize works in px.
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
        float size = S8AutoResizeTextView.fittedTextSize(this, maxTextSize);
        if (size != getTextSize()) {
            // Calls super rather than this, since the override would take the shrunk size as the
            // new maximum.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
