/*
 * Drives a paged RecyclerView list for an activity or fragment. attach reads all settings from a
 * PagedDataSource, binds its adapter, registers this helper as refresh and load-more listener and
 * can start the first refresh. Each request asks loadData for page+1; appendData adds the result
 * and advances page only when items arrive, and finishLoading hides spinners and swaps list and
 * empty view. One request at a time lives in subscription: onRefresh cancels it and resets page,
 * while onLoadMoreRequested waits for it. detach cancels the request and drops host and data
 * source, after which requestPage does nothing.
 */
package com.orange.note.common.help

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.ToastUtils
import rx.Observable
import rx.Subscriber
import rx.Subscription

/**
 * 分页列表工具类
 */
class PagedListHelper<T, K : BaseViewHolder> : BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private var dataSource: PagedDataSource<T, K>? = null
    private var subscription: Subscription? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    var adapter: BaseQuickAdapter<T, K>? = null
    /**
     * Count of pages already appended since the last refresh, so 0 means the list is to be cleared
     * and page 1 comes next.
     */
    private var page: Int = 0
    /**
     * Replaced by the data source's value in attach, and compared against each result to spot a
     * short last page.
     */
    private var pageSize: Int = 20

    interface PagedDataSource<ItemBean, K : BaseViewHolder> {
        fun loadData(page: Int, pageSize: Int): Observable<List<ItemBean>>
        fun getAdapter(): BaseQuickAdapter<ItemBean, K>
        fun getRecyclerView(): RecyclerView?
        fun getLayoutManager(): RecyclerView.LayoutManager

        //刷新组件
        fun getRefreshLayout(): SwipeRefreshLayout? {
            return null
        }

        //没有更多数据时，是否隐藏加载更多的底部视图
        fun isEndGone(): Boolean {
            return false
        }

        //空的提示视图
        fun getEmptyView(): View? {
            return null
        }

        //是否开启上拉加载更多
        fun isLoadMoreEnabled(): Boolean {
            return true
        }

        //是否开启自动加载
        fun isAutoRefresh(): Boolean {
            return true
        }

        fun getPageSize(): Int {
            return 20
        }
    }

    /**
     * The fragment is kept only so finishLoading can dismiss its progress view.
     */
    fun attach(fragment: Fragment, observer: PagedDataSource<T, K>) {
        this.fragment = fragment
        attach(fragment.requireActivity(), observer)
    }

    fun attach(content: Activity, observer: PagedDataSource<T, K>) {
        try {
            this.dataSource = observer
            this.activity = content
            refreshLayout = observer.getRefreshLayout()
            emptyView = observer.getEmptyView()
            adapter = observer.getAdapter()
            // The adapter is rebound only when the view changes, so attaching again with the same
            // RecyclerView keeps the existing binding.
            if (recyclerView != observer.getRecyclerView()) {
                recyclerView = observer.getRecyclerView()
                adapter?.bindToRecyclerView(recyclerView)
            }
            recyclerView?.layoutManager = observer.getLayoutManager()
            if (observer.isLoadMoreEnabled()) {
                adapter?.setEnableLoadMore(true)
                // Half a page, for example 10 when the page size is 20.
                adapter?.setPreLoadNumber(observer.getPageSize() / 2)
                adapter?.setOnLoadMoreListener(this, recyclerView)
            } else {
                adapter?.setEnableLoadMore(false)
            }
            emptyView?.visibility = View.GONE
            refreshLayout?.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_blue_light, android.R.color.holo_green_light
            )
            refreshLayout?.setOnRefreshListener(this)
            // This is set before onRefresh so the first request already uses the source's page
            // size.
            pageSize = observer.getPageSize()
            if (observer.isAutoRefresh()) {
                onRefresh()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun detach() {
        cancelSubscription()
        fragment = null
        activity = null
        dataSource = null
    }

    /**
     * A live subscription or a visible refresh spinner means a load is already running.
     */
    override fun onLoadMoreRequested() {
        //防止同时调用onRefresh()和onLoadMoreRequested()
        if (subscription != null && !subscription!!.isUnsubscribed) return
        if (refreshLayout != null && refreshLayout!!.isRefreshing) return
        requestPage()
    }

    override fun onRefresh() {
        try {
            // Cancelling first stops a late result from the old list being appended after the
            // reset.
            cancelSubscription()
            page = 0
            //防止列表在刷新的时候加载更多
            if (dataSource?.isLoadMoreEnabled() == true) {
                // This stays off until appendData sees page 0 or finishLoading re-enables it.
                adapter?.setEnableLoadMore(false)
            }
            refreshLayout?.isRefreshing = true
            requestPage()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestPage() {
        if (dataSource == null) return
        // For example, after two pages have loaded this asks for page 3 with the stored page size.
        val request: Observable<List<T>> = dataSource!!.loadData(page + 1, pageSize)
        subscription = request.subscribe(object : Subscriber<List<T>>() {
            // Each emission counts as one page, so a source emitting twice advances page twice.
            override fun onNext(t: List<T>?) {
                appendData(t)
            }

            override fun onCompleted() {
                finishLoading()
                // Clearing the subscription here lets the next load-more request pass the check in
                // onLoadMoreRequested.
                cancelSubscription()
            }

            override fun onError(throwable: Throwable?) {
                throwable?.printStackTrace()
                ToastUtils.showMessage(activity, throwable?.message)
                // page is not advanced on failure, so a retry asks for the same page again.
                adapter?.loadMoreFail()
                finishLoading()
                cancelSubscription()
            }
        })
    }

    private fun appendData(dataList: List<T>?) {
        try {
            if (page == 0) {
                // The first result after a refresh replaces the old items instead of adding to
                // them.
                adapter?.setNewData(null)
                if (dataSource?.isLoadMoreEnabled() == true) {
                    adapter?.setEnableLoadMore(true)
                }
            }
            if (dataList == null || dataList.isEmpty()) {
                //本次无数据
                if (dataSource?.isLoadMoreEnabled() == true) {
                    // An empty result leaves page unchanged and marks the end of the list.
                    adapter?.loadMoreEnd(dataSource?.isEndGone() ?: false)
                } else {
                    adapter?.notifyDataSetChanged()
                }
                return
            }
            page++
            adapter?.addData(dataList)
            if (dataSource?.isLoadMoreEnabled() == true) {
                // With a page size of 20, a result of 13 items ends the list. Exactly 20 items
                // keeps loading open, so a full final page costs one more empty request.
                if (dataList.size < pageSize) {
                    //本次数据不足一页时
                    adapter?.loadMoreEnd(dataSource?.isEndGone() ?: false)
                } else {
                    adapter?.loadMoreComplete()
                }
            } else {
                adapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun finishLoading() {
        try {
            if (activity is BaseActivity) {
                (activity as BaseActivity).dismissLoading()
            }
            if (fragment is BaseFragment) {
                (fragment as BaseFragment).dismissProgress()
            }
            // A page still at 0 means the request appended nothing, through an empty result or an
            // error.
            if (page == 0) {
                //第一页未加载到数据时，重新开启上拉加载更多
                if (dataSource?.isLoadMoreEnabled() == true) {
                    adapter?.setEnableLoadMore(true)
                    adapter?.setOnLoadMoreListener(this, recyclerView)
                }
            }
            refreshLayout?.isRefreshing = false
            // A null adapter counts as not empty, so the list stays visible and the empty view
            // hidden.
            val empty = adapter?.data?.isEmpty() ?: false
            recyclerView?.visibility = if (empty) View.GONE else View.VISIBLE
            emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelSubscription() {
        // The local copy makes the null check hold for the calls below.
        val subscription = subscription ?: return
        if (subscription.isUnsubscribed()) {
            this.subscription = null
            return
        }
        subscription.unsubscribe()
        this.subscription = null
    }
}
