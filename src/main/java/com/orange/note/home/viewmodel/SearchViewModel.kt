/*
 * Keeps a local search history of workbook names in the app's database session and exposes it
 * through three LiveData fields. search records the term, replacing older copies of it, and echoes
 * it back; loadHistory reads the newest entries; clearAllHistory deletes them. Every database call
 * runs inside an RxJava chain composed with ioToMainTransformer, and each outcome is posted as a
 * Result2 success or failure.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.BaseApp
import com.orange.note.common.QueryType
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.common.db.entity.SearchHistoryDao
import com.orange.note.common.util.SchedulerTransformers
import rx.Observable
import rx.Subscriber

class SearchViewModel : BaseViewModel() {
    val historyList = MutableLiveData<Result2<List<SearchHistory>>>()
    val deleteResult = MutableLiveData<Result2<Any>>()
    val searchResult = MutableLiveData<Result2<String?>>()

    // Removes earlier entries with the same text so the new one is stored only once.
    private fun replaceSearchHistory(search: String, value: String?) {
        // Only rows of type TYPE_WORKBOOK_NAME are matched, so the same string stored under
        // another query type stays; searching "math" twice leaves one "math" row, inserted after
        // the old ones are deleted.
        BaseApp.get().session
            .getSearchHistoryDao().queryBuilder()
            .where(
                SearchHistoryDao.Properties.Content.eq(search),
                SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_WORKBOOK_NAME.value)
            )
            .build()
            .list().forEach {
                BaseApp.get().session.delete(it)
            }
        val searchHistory = SearchHistory().apply {
            content = search
            type = QueryType.TYPE_WORKBOOK_NAME.value
        }
        BaseApp.get().session.searchHistoryDao.insert(searchHistory)
    }

    /**
     * Deletes every workbook-name entry in one deleteInTx call, then emits true and completes;
     * entries of other types are kept.
     */
    private fun clearWorkbookHistory(observer: Subscriber<in Any>) {
        val list: List<SearchHistory> = BaseApp.get().session.getSearchHistoryDao().queryBuilder()
            .where(SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_WORKBOOK_NAME.value))
            .build().list()
        BaseApp.get().session.getSearchHistoryDao().deleteInTx(list)
        observer.onNext(true)
        observer.onCompleted()
    }

    /**
     * Emits at most 100 workbook-name entries, highest Id first, as one list; an empty table
     * yields an empty list, not an error.
     */
    private fun queryRecentHistory(observer: Subscriber<in List<SearchHistory>>) {
        val list: List<SearchHistory> = BaseApp.get().session.getSearchHistoryDao().queryBuilder()
            .where(SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_WORKBOOK_NAME.value))
            .orderDesc(SearchHistoryDao.Properties.Id).limit(100)
            .build().list()

        observer.onNext(list)
        observer.onCompleted()
    }

    fun search(search: String) {
        // The term is saved as a side effect in doOnNext, before onNext posts it; if saving
        // throws, the subscriber gets onError and searchResult holds a failure instead of the
        // term.
        addSubscription(
           Observable.just<String?>(search).doOnNext{
               replaceSearchHistory(search, it)
           }.compose(SchedulerTransformers.ioToMainTransformer()).subscribe(object : Subscriber<String?>() {
               override fun onCompleted() {}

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
     * deleteResult receives the true emitted by clearWorkbookHistory, not a count of the removed
     * rows.
     */
    fun clearAllHistory() {
        addSubscription(
            Observable.create<Any> { observer ->
                clearWorkbookHistory(observer)
            }.compose(SchedulerTransformers.ioToMainTransformer()).subscribe(object : Subscriber<Any?>() {
                override fun onCompleted() {}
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
            Observable.create<List<SearchHistory>> { observer ->
                queryRecentHistory(observer)
            }.compose(SchedulerTransformers.ioToMainTransformer()).subscribe(object : Subscriber<List<SearchHistory>>() {
                override fun onCompleted() {}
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
