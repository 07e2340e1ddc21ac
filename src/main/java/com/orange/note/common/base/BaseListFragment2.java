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

/**
 * Despite its name a titled screen (an Activity) around one list: onRefresh loads page 1 again; with
 * load-more on, reaching the end loads the next page while the last one came full; an empty list
 * shows the empty view.
 */
public abstract class BaseListFragment2<T, VH extends BaseViewHolder> extends BaseTitleActivity {

    protected static final int PAGE_SIZE = 20;

    protected BaseQuickAdapter<T, VH> adapter;
    protected RecyclerView recyclerView;
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    public abstract int getRecyclerViewId();

    public abstract int getEmptyViewId();

    @NonNull
    protected abstract BaseQuickAdapter<T, VH> createAdapter();

    @NonNull
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract Observable<List<T>> requestData(int page, int pageSize);

    public boolean isLoadMoreEnabled() {
        return true;
    }

    public BaseQuickAdapter<T, VH> getAdapter() {
        return adapter;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        recyclerView = findViewById(getRecyclerViewId());
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        if (isLoadMoreEnabled()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    if (!view.canScrollVertically(1) && hasMore && !loading) {
                        load(page + 1);
                    }
                }
            });
        }
    }

    public void onRefresh() {
        load(1);
    }

    private void load(final int pageIndex) {
        loading = true;
        addSubscription(requestData(pageIndex, PAGE_SIZE).subscribe(new Subscriber<List<T>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                ToastUtils.showMessage(BaseListFragment2.this, e.getMessage());
            }

            @Override
            public void onNext(List<T> list) {
                loading = false;
                page = pageIndex;
                hasMore = list != null && list.size() >= PAGE_SIZE;
                if (pageIndex == 1) {
                    adapter.setNewData(list);
                } else if (list != null) {
                    adapter.addData(list);
                }
                View emptyView = findViewById(getEmptyViewId());
                if (emptyView != null) {
                    emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }));
    }
}
