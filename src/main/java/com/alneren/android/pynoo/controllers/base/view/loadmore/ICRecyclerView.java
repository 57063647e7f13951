/*
 * Ties a RecyclerView to an ICRecyclerAdapter footer and a screen's RecyclerActionHandler. Every
 * scroll, and every showLoadMore, posts checkLoadMore. That method moves a LOAD_MORE footer to
 * LOADING and calls onLoadMore once the footer is the last visible row. The show* calls end the
 * refresh spinner and set the footer state, and emptyObserver toggles the empty view from the
 * adapter's own item count. Footer calls only act when the adapter is an ICRecyclerAdapter, so
 * setAdapter must come before setNoMoreText and setLoadMoreClick.
 */
package com.alneren.android.pynoo.controllers.base.view.loadmore;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with pull-to-refresh (a SwipeRefreshLayout around it), a load-more footer that
 * asks for the next page when it scrolls into view, and an optional empty view.
 */
public class ICRecyclerView extends RecyclerView {

    /** What the list asks its screen to do; screens override the calls they need. */
    public static class RecyclerActionHandler {
        public void onRefresh() {
        }

        public void onLoadMore() {
        }
    }

    /** Tap on the no-more footer (e.g. "more>"). */
    public interface LoadMoreClick {
        void onClick();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerActionHandler actionHandler;
    private boolean enableLoadMore;
    private View emptyView;
    /** Runs checkLoadMore after the current layout pass. */
    private final Runnable checkLoadMore = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    /**
     * Only count-changing callbacks are observed; range changes and moves leave the empty state as
     * it was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public ICRecyclerView(Context context) {
        this(context, null);
    }

    public ICRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ICRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll step posts a check; checkLoadMore's own guards stop repeated page
                // requests.
                post(checkLoadMore);
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // Moves the observer off the old adapter, so its later changes no longer drive the empty
        // view and the observer is never registered twice.
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
    }

    /**
     * Must not be null. The handler is looked up on each refresh, so setActionHandler may be
     * called before or after this.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (actionHandler != null) {
                    actionHandler.onRefresh();
                }
            }
        });
    }

    public void setActionHandler(RecyclerActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /** Whether reaching the load-more footer asks for the next page. */
    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    /** A view shown while the adapter has no items of its own (checked when its data changes). */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void showEmptyView(boolean show) {
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** More pages exist: the footer asks for the next one when it comes into view. */
    public void showLoadMore() {
        setFooter(ICRecyclerAdapter.FooterState.FOOTER_STATE_LOAD_MORE);
        // Also checks right away, so a list too short to scroll asks for the next page without
        // waiting for a scroll.
        post(checkLoadMore);
    }

    /** All is loaded: the footer shows the no-more text. */
    public void showNoMoreData() {
        setFooter(ICRecyclerAdapter.FooterState.FOOTER_STATE_NO_MORE);
    }

    /** Nothing to show: the footer shows the adapter's blank hint. */
    public void showBlank() {
        setFooter(ICRecyclerAdapter.FooterState.FOOTER_STATE_BLANK);
    }

    /** Text and colour of the no-more footer. */
    public void setNoMoreText(String text, int color) {
        ICRecyclerAdapter adapter = icAdapter();
        if (adapter != null) {
            adapter.setNoMoreText(text, color);
        }
    }

    /** Makes the no-more footer tappable. */
    public void setLoadMoreClick(final LoadMoreClick loadMoreClick) {
        ICRecyclerAdapter adapter = icAdapter();
        if (adapter != null) {
            // A null LoadMoreClick clears the footer click, which also makes the footer not
            // clickable in its bind.
            adapter.setFooterClick(loadMoreClick == null ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreClick.onClick();
                }
            });
        }
    }

    private ICRecyclerAdapter icAdapter() {
        // Any other adapter yields null, which turns every footer call into a no-op.
        return getAdapter() instanceof ICRecyclerAdapter ? (ICRecyclerAdapter) getAdapter() : null;
    }

    private void setFooter(ICRecyclerAdapter.FooterState state) {
        if (swipeRefreshLayout != null) {
            // Every footer change also ends a pull-to-refresh, since both refresh and load-more
            // results arrive through the show* calls.
            swipeRefreshLayout.setRefreshing(false);
        }
        ICRecyclerAdapter adapter = icAdapter();
        if (adapter != null) {
            adapter.setFooterState(state);
        }
    }

    private void updateEmptyView() {
        ICRecyclerAdapter adapter = icAdapter();
        if (emptyView != null && adapter != null) {
            // Counts only the subclass's items, so a footer row alone still shows the empty view.
            showEmptyView(adapter.getBasicItemCount() == 0);
        }
    }

    /** Asks for the next page once when the load-more footer is in view. */
    private void checkLoadMore() {
        ICRecyclerAdapter adapter = icAdapter();
        if (!enableLoadMore || actionHandler == null || adapter == null
                || adapter.getFooterState() != ICRecyclerAdapter.FooterState.FOOTER_STATE_LOAD_MORE) {
            return;
        }
        // With 20 items and a footer, getItemCount is 21, so seeing position 20 triggers the load.
        if (lastVisiblePosition() >= adapter.getItemCount() - 1) {
            // Switching to LOADING before calling onLoadMore makes later posted checks return
            // early, so one LOAD_MORE state yields at most one request.
            adapter.setFooterState(ICRecyclerAdapter.FooterState.FOOTER_STATE_LOADING);
            actionHandler.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // Other layout managers report -1, which never reaches the footer, so load-more never
        // fires with them.
        return -1;
    }
}
