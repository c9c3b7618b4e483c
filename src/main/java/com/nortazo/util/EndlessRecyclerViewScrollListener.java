package com.nortazo.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled to within a few rows of its end, once per new page:
 * it waits until the adapter has grown before it asks again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // How many rows may remain below the last visible one before the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    private final LinearLayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // The list grew: the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * Asks for the next page.
     *
     * @param page            number of the page wanted, counting from 1
     * @param totalItemsCount rows in the list now
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
