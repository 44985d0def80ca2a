package com.gardatix.chocolate.nm.nologic;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once the last visible position comes within visibleThreshold of the item count,
 * then holds further calls until the item count grows.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
  // The minimum amount of items to have below your current scroll position
  // before loading more.
  public int visibleThreshold = 5;
  // The current offset index of data you have loaded
  public int currentPage = 0;
  // The total number of items in the dataset after the last load
  public int previousTotalItemCount = 0;
  // True if we are still waiting for the last set of data to load.
  public boolean loading = true;
  // Sets the starting page index
  public int startingPageIndex = 0;
  // Store a member reference to the layout manager
  public RecyclerView.LayoutManager mLayoutManager;

  // Constructor takes in the layout manager used by the RecyclerView.
  public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
    this.mLayoutManager = layoutManager;
    // The threshold is scaled once, here in the constructor. For example, 5 times 3 gives 15.
    // Later changes on the layout manager do not rescale it.
    visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
  }

  // Constructor takes in the layout manager used by the RecyclerView.
  public EndlessScrollListener(GridLayoutManager layoutManager) {
    this.mLayoutManager = layoutManager;
    visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
  }

  // Constructor takes in the layout manager used by the RecyclerView.
  public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
    this.mLayoutManager = layoutManager;
  }

  /**
   * Returns the largest element. The first element seeds the maximum, so an all-negative array
   * still yields its largest value. An empty array returns 0.
   */
  public int getLastVisibleItem(int[] arr) {
    int max = 0;
    for (int i = 0; i < arr.length; i++) {
      if (i == 0) {
        max = arr[i];
      } else if (arr[i] > max) {
        max = arr[i];
      }
    }

    return max;
  }

  // This happens many times a second during a scroll, so be wary of the code you place here.
  // We are given a few useful parameters to help us work out if we need to load some more data,
  // but first we check if we are waiting for the previous load to finish.
  @Override
  public void onScrolled(RecyclerView view, int dx, int dy) {
    // If the layout manager is none of the three checked types, this stays 0. A load then fires
    // only while the item count is below visibleThreshold.
    int lastVisibleItemPosition = 0;
    int totalItemCount = mLayoutManager.getItemCount();

    if (mLayoutManager instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mLayoutManager;
      int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null);
      // get maximum element within the list
      lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
    } else if (mLayoutManager instanceof GridLayoutManager) {
      GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
      lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
    } else if (mLayoutManager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
      lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
    }
    // If the total item count dropped below the previous one, assume the
    // list is invalidated and should be reset back to initial state
    if (totalItemCount < previousTotalItemCount) {
      this.currentPage = this.startingPageIndex;
      this.previousTotalItemCount = totalItemCount;
      if (totalItemCount == 0) {
        this.loading = true;
      }
    }
    // If it’s still loading, we check to see if the dataset count has
    // changed, if so we conclude it has finished loading and update the
    // total item count.
    if (loading && (totalItemCount > previousTotalItemCount)) {
      // Loading clears only when the count grows. A load that adds no items keeps onLoadMore held
      // until resetState runs or the count drops and grows again.
      loading = false;
      previousTotalItemCount = totalItemCount;
    }

    // If it isn’t currently loading, we check to see if we have breached
    // the visibleThreshold and need to reload more data.
    // If we do need to reload some more data, we execute onLoadMore to fetch the data.
    // threshold should reflect how many total columns there are too
    if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
      // This is incremented before the call, so the first load receives startingPageIndex + 1.
      currentPage++;
      onLoadMore(currentPage, totalItemCount, view);
      loading = true;
    }
  }

  // Call this method whenever performing new searches
  public void resetState() {
    // Zero with loading set makes the next positive item count be taken as the first page
    // arriving.
    this.currentPage = this.startingPageIndex;
    this.previousTotalItemCount = 0;
    this.loading = true;
  }

  // Defines the process for actually loading more data based on page
  public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
