/*
 * Drives a paged list screen under BaseActivity2's title bar. initViews wires the list, the
 * adapter, an optional refresh layout and a scroll listener, and load fetches one page from
 * loadPage and merges it into the adapter. The scroll listener and the load callbacks share three
 * fields: page (the last page loaded), loading (a fetch is in flight) and hasMore (the last page
 * came full). Every fetch is added to the screen's subscriptions, so it ends when the screen is
 * destroyed.
 */
package com.orange.note.common.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.upgrade.util.ToastUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * A titled screen with a paged list: pull to refresh loads page 1 again, scrolling to the end loads
 * the next page while the last one came full; an empty list shows the empty view.
 */
public abstract class BaseListActivity<T, VH extends BaseViewHolder> extends BaseActivity2
        implements SwipeRefreshLayout.OnRefreshListener {

    protected static final int PAGE_SIZE = 20;

    protected RecyclerView recyclerView;
    protected BaseQuickAdapter<T, VH> adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected View emptyView;
    /**
     * Index of the last page that arrived; load-more asks for page + 1.
     */
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    public abstract int getRecyclerViewId();

    public abstract int getEmptyViewId();

    public abstract int getRefreshLayoutId();

    @NonNull
    protected abstract BaseQuickAdapter<T, VH> createAdapter();

    @NonNull
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract Observable<List<T>> loadPage(int pageIndex, int pageSize);

    @Override
    protected void initViews() {
        // Runs from BaseActivity2.onCreate once the layout is set, so these ids resolve in the
        // content; the refresh and empty views may be missing, and are checked for null below.
        recyclerView = findViewById(getRecyclerViewId());
        emptyView = findViewById(getEmptyViewId());
        refreshLayout = findViewById(getRefreshLayoutId());
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) being false means the list is at its bottom; the loading
                // check keeps repeated scroll events from starting a second fetch.
                if (!view.canScrollVertically(1) && hasMore && !loading) {
                    load(page + 1);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    private void load(final int pageIndex) {
        loading = true;
        addSubscription(loadPage(pageIndex, PAGE_SIZE).subscribe(new Subscriber<List<T>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                stopRefreshing();
                ToastUtils.showShortToast(BaseListActivity.this, e.getMessage());
            }

            @Override
            public void onNext(List<T> list) {
                loading = false;
                stopRefreshing();
                page = pageIndex;
                // A page counts as full at 20 items or more: 20 items leave hasMore true, so the
                // next scroll asks for page + 1, while 7 items or null stop it.
                hasMore = list != null && list.size() >= PAGE_SIZE;
                // Page 1 replaces the data (a refresh) and later pages append; a null later page
                // adds nothing.
                if (pageIndex == 1) {
                    adapter.setNewData(list);
                } else if (list != null) {
                    adapter.addData(list);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }));
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
