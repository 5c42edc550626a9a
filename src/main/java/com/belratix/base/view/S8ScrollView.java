package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal scroll view that pages through a grid of item views, as the market shows its items.
 * Each page is as wide as the view; the adapter tells the number of items, the view class of
 * each, the grid of a page (rows, items per row, item size, spacing and content padding, in dp)
 * and whether the grid fills row by row or column by column. A drag ends on the nearest page. The
 * listener hears of the number of pages and of every page change.
 */
public class S8ScrollView extends HorizontalScrollView {
    public enum FillingOrder {
        RowFirst, ColumnFirst
    }

    public interface Adapter {
        public int rowsPerPage();
        public int itemsPerRow();
        public float getItemWidth();
        public float getItemHeight();
        public float getHorizontalSpacing();
        public float getVerticalSpacing();
        public float getContentPaddingLeft();
        public float getContentPaddingRight();
        public float getContentPaddingTop();
        public float getContentPaddingBottom();
        public int getNumberOfItems();
        public Class<? extends View> getItemViewClass(int index);
        public void setupView(int index, View view);
        public FillingOrder getScrollViewFillingOrder();
    }

    public interface PageChangeListener {
        public void onNumberOfPageChanged(int newNumberOfPages);
        /**
         * human: the page changed by a drag, not by code.
         */
        public void onCurrentPageChanged(int newCurrentPage, boolean human);
    }

    /**
     * Off, drags don't scroll; the pages change only through scrollToPrevPage/scrollToNextPage.
     */
    public boolean scrollingEnabled = true;

    private Adapter adapter;
    private PageChangeListener pageChangeListener;
    private final List<View> itemViews = new ArrayList<View>();
    private final Pages pages;
    private int numberOfPages;
    private int currentPage;
    private boolean scrollPending;

    public S8ScrollView(Context context) {
        this(context, null);
    }

    public S8ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new Pages(context);
        addView(pages);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds the item views anew from adapter (null empties the view, and the listener hears
     * nothing more) and shows page, starting the animation resource animation (0 for none) on them.
     * The listener hears the number of pages and the page.
     */
    public void setAdapter(Adapter adapter, int page, int animation) {
        this.adapter = adapter;
        pages.removeAllViews();
        itemViews.clear();
        if (adapter == null) {
            numberOfPages = 0;
            currentPage = 0;
            scrollTo(0, 0);
            return;
        }
        int itemsPerPage = adapter.rowsPerPage() * adapter.itemsPerRow();
        numberOfPages = (adapter.getNumberOfItems() + itemsPerPage - 1) / itemsPerPage;
        if (pageChangeListener != null) {
            pageChangeListener.onNumberOfPageChanged(numberOfPages);
        }
        for (int i = 0; i < adapter.getNumberOfItems(); i++) {
            itemViews.add(null);
        }
        updateViews(true);
        currentPage = -1;
        scrollToPage(page, false, false);
        if (animation != 0) {
            pages.startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
        }
    }

    /**
     * Sets every item view up again from the adapter; with recreate, in a new view of the class the
     * adapter names now (an item whose view class changed, such as one just unlocked).
     */
    public void updateViews(boolean recreate) {
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            if (recreate || view == null) {
                pages.removeView(view);
                try {
                    view = adapter.getItemViewClass(i).getConstructor(Context.class).newInstance(getContext());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                pages.addView(view, i);
                itemViews.set(i, view);
            }
            adapter.setupView(i, view);
        }
    }

    public List<View> getItemViews() {
        return itemViews;
    }

    public void scrollToPrevPage(boolean animated) {
        scrollToPage(currentPage - 1, animated, false);
    }

    public void scrollToNextPage(boolean animated) {
        scrollToPage(currentPage + 1, animated, false);
    }

    private void scrollToPage(int page, boolean animated, boolean human) {
        page = Math.max(0, Math.min(page, numberOfPages - 1));
        if (animated) {
            smoothScrollTo(page * pages.pageWidth, 0);
        } else {
            // Before the first layout the pages have no width yet: onLayout scrolls again.
            scrollTo(page * pages.pageWidth, 0);
            scrollPending = true;
        }
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onCurrentPageChanged(page, human);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(currentPage * pages.pageWidth, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pages take the new width: stay on the same page.
        scrollPending = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollingEnabled) {
            return false;
        }
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pages.pageWidth > 0) {
            scrollToPage(Math.round((float) getScrollX() / pages.pageWidth), true, true);
        }
        return handled;
    }

    /**
     * No gliding: a drag ends on a page (onTouchEvent).
     */
    @Override
    public void fling(int velocityX) {
    }

    /**
     * The strip of pages side by side; lays the item views out in their grid.
     */
    private class Pages extends ViewGroup {
        int pageWidth;

        Pages(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (adapter != null) {
                // The scroll view passes its own width along (with an unspecified mode).
                pageWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (pageWidth == 0) {
                    pageWidth = px(adapter.getContentPaddingLeft() + adapter.getContentPaddingRight() - adapter.getHorizontalSpacing()
                            + adapter.itemsPerRow() * (adapter.getItemWidth() + adapter.getHorizontalSpacing()));
                }
                height = px(adapter.getContentPaddingTop() + adapter.getContentPaddingBottom() - adapter.getVerticalSpacing()
                        + adapter.rowsPerPage() * (adapter.getItemHeight() + adapter.getVerticalSpacing()));
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).measure(MeasureSpec.makeMeasureSpec(px(adapter.getItemWidth()), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(px(adapter.getItemHeight()), MeasureSpec.EXACTLY));
                }
            }
            setMeasuredDimension(Math.max(1, numberOfPages) * pageWidth, resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                int rows = adapter.rowsPerPage();
                int columns = adapter.itemsPerRow();
                int slot = i % (rows * columns);
                boolean rowFirst = adapter.getScrollViewFillingOrder() == FillingOrder.RowFirst;
                int x = i / (rows * columns) * pageWidth + px(adapter.getContentPaddingLeft()
                        + (rowFirst ? slot % columns : slot / rows) * (adapter.getItemWidth() + adapter.getHorizontalSpacing()));
                int y = px(adapter.getContentPaddingTop()
                        + (rowFirst ? slot / columns : slot % rows) * (adapter.getItemHeight() + adapter.getVerticalSpacing()));
                View child = getChildAt(i);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }

        private int px(float dp) {
            return (int) (dp * getResources().getDisplayMetrics().density);
        }
    }
}
