/*
 * Drives a paged, pull-to-refresh list on top of the title-bar fragment. Subclasses supply the
 * RecyclerView id, the layout manager, the adapter and an rx Observable for each page, and this
 * class fetches the pages and feeds them to the adapter. A refresh, which initData also runs,
 * resets pageNo to 0 and loads the first page, while the adapter's load-more callback loads the
 * next one. Each load is held in lastSubscription, which blocks overlapping load-more requests
 * until onCompleted or onError clears it. Both of those paths then reset the refresh indicator and
 * switch between the empty view and the list.
 */
package com.orange.note.common.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.util.ToastUtils;

import java.util.List;
import java.util.Objects;

public abstract class BaseListFragment<T, K extends BaseViewHolder> extends BaseTitleBarFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private static final String TAG = BaseListFragment.class.getSimpleName();
    private static final int DEFAULT_PAGE_SIZE = 20;

    protected BaseQuickAdapter<T, K> mAdapter;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Counts the pages that have delivered data since the last refresh; 0 means the list is being
     * refilled, and each request asks for pageNo + 1, so the first page requested is 1.
     */
    protected int pageNo;
    /**
     * Non-null while a load started by load() is tracked; unSubscribe clears it.
     */
    private rx.Subscription lastSubscription;

    /**
     * pageNo only advances in setAdapterData after a non-empty page arrives, so a failed or empty
     * response leads to the same page being asked for next time.
     */
    private void load() {
        lastSubscription = loadData(pageNo + 1, getPageSize())
                .subscribe(new rx.Subscriber<List<T>>() {

                    @Override
                    public void onNext(List<T> dataList) {
                        // Data reaches the adapter before the subclass hook setDataCompleted runs,
                        // so the hook sees the updated list.
                        setAdapterData(dataList);
                        setDataCompleted();
                    }

                    @Override
                    public void onCompleted() {
                        handleView();
                        unSubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // requireActivity throws if the fragment is no longer attached when the
                        // error arrives.
                        ToastUtils.showMessage(requireActivity(), e.getMessage());
                        // Puts the load-more footer into its failed state, then resets the views
                        // the same way a normal completion does.
                        mAdapter.loadMoreFail();
                        handleView();
                        unSubscribe();
                    }
                });
    }

    /**
     * Must emit the items of the given 1-based page; a null or empty list closes paging, and a
     * list shorter than pageSize is treated as the last page.
     */
    protected abstract rx.Observable<List<T>> loadData(final int page, final int pageSize);

    protected void setDataCompleted() {

    }

    /**
     * Example with page size 20: a first page of 20 items sets pageNo to 1 and calls
     * loadMoreComplete, so scrolling can request page 2; a second page of 12 items sets pageNo to
     * 2 and calls loadMoreEnd, which marks the end of the list.
     */
    private void setAdapterData(List<T> dataList) {
        if (pageNo == 0) {
            // 初始化数据
            mAdapter.setNewData(null);
            if (hasLoadMore()) {
                mAdapter.setEnableLoadMore(true);
            }
        }
        // An empty page leaves pageNo unchanged. With load-more it closes paging; without it only
        // a redraw is needed, because the list may just have been cleared.
        if (dataList == null || dataList.isEmpty()) {
            if (hasLoadMore()) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        pageNo++;
        mAdapter.addData(dataList);
        if (hasLoadMore()) {
            int pageSize = getPageSize();
            if (dataList.size() < pageSize) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.loadMoreComplete();
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Repeated calls are harmless: a null or already-unsubscribed subscription is only cleared,
     * which lets onCompleted, onError, onRefresh and onDestroy all call this.
     */
    private void unSubscribe() {
        if (lastSubscription == null) {
            return;
        }
        if (lastSubscription.isUnsubscribed()) {
            lastSubscription = null;
            return;
        }
        lastSubscription.unsubscribe();
        lastSubscription = null;
    }

    @Override
    protected void initContentView(final View contentView) {
        recyclerView = contentView.findViewById(getRecyclerViewId());
        Objects.requireNonNull(recyclerView, "recyclerView cannot be null");
        recyclerView.setLayoutManager(getLayoutManager());
        mAdapter = getAdapter();
        mAdapter.bindToRecyclerView(recyclerView);
        if (hasLoadMore()) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.setPreLoadNumber(10);
            mAdapter.setOnLoadMoreListener(this, recyclerView);
        } else {
            mAdapter.setEnableLoadMore(false);
        }
        int emptyViewId = getEmptyViewId();
        emptyView = contentView.findViewById(emptyViewId);
        if (emptyView != null) {
            // Kept hidden until handleView knows whether any data came back.
            emptyView.setVisibility(View.GONE);
        }
        swipeRefreshLayout = contentView.findViewById(getSwipeRefreshLayoutId());
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_blue_light, android.R.color.holo_green_light);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    public BaseQuickAdapter<T, K> getMAdapter() {
        return mAdapter;
    }

    @Override
    protected void initData() {
        onRefresh();
    }

    protected int getPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    @IdRes
    public
    abstract int getRecyclerViewId();

    @NonNull
    protected abstract RecyclerView.LayoutManager getLayoutManager();

    @NonNull
    protected abstract BaseQuickAdapter<T, K> getAdapter();

    @IdRes
    public int getEmptyViewId() {
        return 0;
    }

    @IdRes
    public int getSwipeRefreshLayoutId() {
        return 0;
    }

    protected boolean hasLoadMore() {
        return true;
    }

    private void handleView() {
        dismissProgress();
        // pageNo is still 0 here when the first page was empty or failed, so load-more, which
        // onRefresh switched off, is turned back on.
        if (pageNo == 0) {
            if (hasLoadMore()) {
                mAdapter.setEnableLoadMore(true);
                mAdapter.setOnLoadMoreListener(this, recyclerView);
            }
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The list and the empty view are chosen from the adapter's items, so an error on a later
        // page keeps the items already shown.
        List<T> data = mAdapter.getData();
        boolean empty = data.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unSubscribe();
    }

    @Override
    public void onLoadMoreRequested() {
        // A tracked load is still running, so the request is dropped rather than fetching the same
        // page twice.
        if (lastSubscription != null) {
            // 正在获取数据
            return;
        }
        // Load-more is also ignored while pull-to-refresh is showing, because that refresh resets
        // pageNo.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                return;
            }
        }
        load();
    }

    @Override
    public void onRefresh() {
        // Any running load is cancelled first, so a late page from it is not appended after pageNo
        // has been reset.
        unSubscribe();
        pageNo = 0;
        if (hasLoadMore()) {
            // Disabled while refreshing so the footer cannot start a load-more meanwhile;
            // setAdapterData or handleView turns it back on.
            mAdapter.setEnableLoadMore(false);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        load();
    }
}
