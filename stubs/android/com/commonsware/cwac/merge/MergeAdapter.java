/*
 * Stand-in for cwac-merge's MergeAdapter (com.commonsware.cwac.merge), which no registry serves:
 * one ListAdapter that shows the views and adapters added to it one after the other. An adapter
 * set inactive is left out; a change in an added adapter is passed on to the list.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    // each piece is a View (one row) or a ListAdapter
    private final List<Object> pieces = new ArrayList<>();
    private final List<Boolean> active = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        pieces.add(view);
        active.add(true);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        active.add(true);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * An adapter not (yet) added is passed over.
     */
    public void setActive(ListAdapter adapter, boolean isActive) {
        if (pieces.contains(adapter)) {
            active.set(pieces.indexOf(adapter), isActive);
        }
        notifyDataSetChanged();
    }

    private int countOf(int piece) {
        if (!active.get(piece)) {
            return 0;
        }
        Object p = pieces.get(piece);
        return p instanceof View ? 1 : ((ListAdapter) p).getCount();
    }

    /**
     * The piece holding a merged position and the position within that piece.
     */
    private int[] locate(int position) {
        int offset = position;
        for (int i = 0; i < pieces.size(); i++) {
            int count = countOf(i);
            if (offset < count) {
                return new int[]{i, offset};
            }
            offset -= count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    @Override
    public int getCount() {
        int total = 0;
        for (int i = 0; i < pieces.size(); i++) {
            total += countOf(i);
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        Object p = pieces.get(at[0]);
        return p instanceof View ? p : ((ListAdapter) p).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        Object p = pieces.get(at[0]);
        return p instanceof View ? position : ((ListAdapter) p).getItemId(at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        Object p = pieces.get(at[0]);
        return p instanceof View ? (View) p : ((ListAdapter) p).getView(at[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Object p : pieces) {
            if (p instanceof ListAdapter) {
                types += ((ListAdapter) p).getViewTypeCount();
            }
        }
        return Math.max(types, 1);
    }

    /**
     * Added views are never recycled; an adapter's types follow those of the adapters before it.
     */
    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        Object p = pieces.get(at[0]);
        if (p instanceof View) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        int typeOffset = 0;
        for (int i = 0; i < at[0]; i++) {
            if (pieces.get(i) instanceof ListAdapter) {
                typeOffset += ((ListAdapter) pieces.get(i)).getViewTypeCount();
            }
        }
        int type = ((ListAdapter) p).getItemViewType(at[1]);
        return type < 0 ? type : typeOffset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Added views are not selectable, like plain headers; adapter rows ask their adapter.
     */
    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        Object p = pieces.get(at[0]);
        return !(p instanceof View) && ((ListAdapter) p).isEnabled(at[1]);
    }
}
