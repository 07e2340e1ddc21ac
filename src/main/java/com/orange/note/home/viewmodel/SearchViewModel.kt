package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.BaseApp
import com.orange.note.common.QueryType
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.common.db.entity.SearchHistoryDao
import com.orange.note.common.util.SchedulerTransformers
import q.g_2
import q.n_2

class SearchViewModel : BaseViewModel() {
    val historyList = MutableLiveData<Result2<List<SearchHistory>>>()
    val deleteResult = MutableLiveData<Result2<Any>>()
    val searchResult = MutableLiveData<Result2<String?>>()

    // Removes earlier entries with the same text so the new one is stored only once.
    private fun replaceSearchHistory(search: String, value: String?) {
        // Matching on type as well as content keeps entries with the same text under other query
        // types.
        BaseApp.get().session
            .getSearchHistoryDao().queryBuilder()
            .M(
                SearchHistoryDao.Properties.Content.b(search),
                SearchHistoryDao.Properties.Type.b(QueryType.TYPE_WORKBOOK_NAME.value)
            )
            .e()
            .n().forEach {
                BaseApp.get().session.delete(it)
            }
        val searchHistory = SearchHistory().apply {
            content = search
            type = QueryType.TYPE_WORKBOOK_NAME.value
        }
        BaseApp.get().session.searchHistoryDao.insert(searchHistory)
    }

    /**
     * Only workbook-name entries are deleted, in one transaction through deleteInTx. An empty list
     * still reports true.
     */
    private fun clearWorkbookHistory(observer: n_2<in Any>) {
        val list: List<SearchHistory> = BaseApp.get().session.getSearchHistoryDao().queryBuilder()
            .M(SearchHistoryDao.Properties.Type.b(QueryType.TYPE_WORKBOOK_NAME.value))
            .e().n()
        BaseApp.get().session.getSearchHistoryDao().deleteInTx(list)
        // true is a fixed success marker, not a count of deleted rows.
        observer.onNext(true)
        observer.b()
    }

    /**
     * The query runs on whatever thread calls this, and the list goes straight to the observer.
     */
    private fun queryRecentHistory(observer: n_2<in List<SearchHistory>>) {
        val list: List<SearchHistory> = BaseApp.get().session.getSearchHistoryDao().queryBuilder()
            .M(SearchHistoryDao.Properties.Type.b(QueryType.TYPE_WORKBOOK_NAME.value))
            .E(SearchHistoryDao.Properties.Id).u(100)
            .e().n()

        observer.onNext(list)
        observer.b()
    }

    /**
     * The text is written to history before searchResult is posted. The emitted value reaches
     * replaceSearchHistory, but only search is stored.
     */
    fun search(search: String) {
        addSubscription(
           g_2.Q2<String?>(search).Q1{
               replaceSearchHistory(search, it)
           }.r0(SchedulerTransformers.ioToMainTransformer()).v5(object : n_2<String?>() {
               override fun b() {}

               override fun onNext(value: String?) {
                   searchResult.postValue(Result2.success(value!!))
               }

               override fun onError(e: Throwable?) {
                   searchResult.postValue(Result2.failure(e!!))
               }
           })
       )
    }

    /**
     * deleteResult receives whatever clearWorkbookHistory emits, which is always true.
     */
    fun clearAllHistory() {
        addSubscription(
            g_2.M6<Any> { observer ->
                clearWorkbookHistory(observer)
            }.r0(SchedulerTransformers.ioToMainTransformer()).v5(object : n_2<Any?>() {
                override fun b() {}
                override fun onError(e: Throwable?) {
                    deleteResult.postValue(Result2.failure(e!!))
                }

                override fun onNext(t: Any?) {
                    deleteResult.postValue(Result2.success(t!!))
                }
            })
        )
    }

    fun loadHistory() {
        addSubscription(
            g_2.M6<List<SearchHistory>> { observer ->
                queryRecentHistory(observer)
            }.r0(SchedulerTransformers.ioToMainTransformer()).v5(object : n_2<List<SearchHistory>>() {
                override fun b() {}
                override fun onNext(t: List<SearchHistory>?) {
                    historyList.postValue(Result2.success(t!!))
                }

                override fun onError(e: Throwable?) {
                    historyList.postValue(Result2.failure(e!!))
                }
            })
        )
    }
}
