/*
 * Draws one dot per page, centred in the view, with the current page's dot lit. setNumberOfPages
 * asks for a new layout and a redraw, because the count sets the width. setCurrentPage only
 * redraws.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one lit, as below a paged S8ScrollView.
 */
public class S8PageControl extends View {
    private static final float DOT_SPACING = 14;
    private static final float DOT_RADIUS = 3.5f;

    private int numberOfPages;
    private int currentPage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public S8PageControl(Context context) {
        super(context);
    }

    public S8PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
        requestLayout();
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Spacing is in dp. The view asks 14dp of width per dot and 28dp of height, so 5 pages at
        // density 2 ask 140 by 56 px, which resolveSize then fits to the parent's limits.
        setMeasuredDimension(resolveSize((int) (numberOfPages * DOT_SPACING * density), widthMeasureSpec),
                resolveSize((int) (2 * DOT_SPACING * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // Centres the row. With 5 pages, width 200 and density 2, the dot centres span 4 × 28 =
        // 112 px, so the first dot sits at x = (200 − 112) / 2 = 44.
        float x = (getWidth() - (numberOfPages - 1) * DOT_SPACING * density) / 2;
        for (int i = 0; i < numberOfPages; i++) {
            // A currentPage outside 0 to numberOfPages − 1 lights no dot. The other dots are
            // half-transparent white.
            paint.setColor(i == currentPage ? Color.WHITE : Color.argb(128, 255, 255, 255));
            canvas.drawCircle(x + i * DOT_SPACING * density, getHeight() / 2f, DOT_RADIUS * density, paint);
        }
    }
}
