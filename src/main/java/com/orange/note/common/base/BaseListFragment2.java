package com.orange.note.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.util.ToastUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * A titled screen (activity, despite its name) around one list: requestData(page, pageSize) gives
 * each page, from page 1; onRefresh loads page 1 again; with load-more on, a full page asks for
 * the next one; an empty list shows the empty view (getEmptyViewId) in place of the list.
 */
public abstract class BaseListFragment2<T, VH extends BaseViewHolder> extends BaseTitleActivity
        implements BaseQuickAdapter.RequestLoadMoreListener {

    protected static final int PAGE_SIZE = 20;

    protected RecyclerView recyclerView;
    protected BaseQuickAdapter<T, VH> adapter;
    protected View emptyView;
    private int page;
    private Subscription loading;

    protected abstract Observable<List<T>> requestData(int page, int pageSize);

    @NonNull
    protected abstract BaseQuickAdapter<T, VH> createAdapter();

    @NonNull
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract int getRecyclerViewId();

    public int getEmptyViewId() {
        return 0;
    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    protected boolean shouldShowNoMoreFooter() {
        return true;
    }

    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        recyclerView = findViewById(getRecyclerViewId());
        emptyView = getEmptyViewId() == 0 ? null : findViewById(getEmptyViewId());
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEnableLoadMore(isLoadMoreEnabled());
        if (isLoadMoreEnabled()) {
            adapter.setOnLoadMoreListener(this, recyclerView);
        }
    }

    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadMoreRequested() {
        if (loading == null) {
            load(page + 1);
        }
    }

    private void load(final int pageIndex) {
        if (loading != null) {
            loading.unsubscribe();
        }
        loading = requestData(pageIndex, getPageSize()).subscribe(new Subscriber<List<T>>() {
            @Override
            public void onCompleted() {
                loading = null;
            }

            @Override
            public void onError(Throwable e) {
                loading = null;
                ToastUtils.showMessage(BaseListFragment2.this, e.getMessage());
                if (isLoadMoreEnabled()) {
                    adapter.loadMoreFail();
                }
                showEmpty();
            }

            @Override
            public void onNext(List<T> list) {
                page = pageIndex;
                if (pageIndex == 1) {
                    adapter.setNewData(list);
                } else if (list != null) {
                    adapter.addData(list);
                }
                if (isLoadMoreEnabled()) {
                    if (list == null || list.size() < getPageSize()) {
                        adapter.loadMoreEnd(!shouldShowNoMoreFooter());
                    } else {
                        adapter.loadMoreComplete();
                    }
                }
                showEmpty();
            }
        });
        addSubscription(loading);
    }

    private void showEmpty() {
        boolean empty = adapter.getData().isEmpty();
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
