package com.belratix.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter for a table in sections: each section is a header followed by its rows. A
 * subclass tells the number of sections and the rows of each, and builds the header and row
 * views. A section without rows shows its header only if showHeaderForEmptySection says so. A
 * recycled view comes back only to a header or row of the section it was built for.
 */
public abstract class TableViewAdapter extends BaseAdapter {
    protected abstract int getSections();

    protected abstract int getRows(int section);

    protected abstract View getHeader(int section, View convertView, ViewGroup parent);

    protected abstract View getView(int section, int row, View convertView, ViewGroup parent);

    protected boolean showHeaderForEmptySection(int section) {
        return true;
    }

    private boolean hasHeader(int section) {
        return getRows(section) > 0 || showHeaderForEmptySection(section);
    }

    /**
     * The section and row at a list position; row -1 is the section's header.
     */
    private int[] indexPath(int position) {
        for (int section = 0; ; section++) {
            if (hasHeader(section)) {
                if (position == 0) {
                    return new int[] {section, -1};
                }
                position--;
            }
            if (position < getRows(section)) {
                return new int[] {section, position};
            }
            position -= getRows(section);
        }
    }

    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSections(); section++) {
            count += getRows(section) + (hasHeader(section) ? 1 : 0);
        }
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, 2 * getSections());
    }

    @Override
    public int getItemViewType(int position) {
        int[] indexPath = indexPath(position);
        return 2 * indexPath[0] + (indexPath[1] < 0 ? 0 : 1);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int[] indexPath = indexPath(position);
        return indexPath[1] < 0 ? getHeader(indexPath[0], convertView, parent) : getView(indexPath[0], indexPath[1], convertView, parent);
    }
}
