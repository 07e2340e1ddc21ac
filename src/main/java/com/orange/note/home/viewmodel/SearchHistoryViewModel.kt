/*
 * Stores textbook-name search history in the app's DAO session and runs textbook searches,
 * reporting each outcome through its own LiveData wrapped in Result2. Save, clear and load wrap
 * the database work in an Observable composed with ioToMainTransformer before subscribing. Only
 * rows whose type is the textbook-name query type are read, written or deleted, so history of
 * other types sharing the table is left alone.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.BaseApp
import com.orange.note.common.QueryType
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.common.db.entity.SearchHistoryDao
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.home.api2.WorkbookApi
import com.orange.note.home.http.model.TextBookModel
import rx.Observable
import rx.Subscriber

/**
 * 搜索记录VIewModel
 */
class SearchHistoryViewModel : BaseViewModel() {

    val searchHistoryLiveData = MutableLiveData<Result2<List<SearchHistory>>>()
    val clearResultLiveData = MutableLiveData<Result2<Any>>()
    val savedHistoryLiveData = MutableLiveData<Result2<SearchHistory>>()
    val textbookLiveData = MutableLiveData<Result2<List<TextBookModel>>>()

    /**
     * Deletes every existing row with the same content and textbook-name type before inserting, so
     * repeating a search leaves one row for it instead of duplicates; returns the inserted entity.
     */
    private fun saveSearchHistory(search: String): SearchHistory {
        val oldList = BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder()
            .where(
                SearchHistoryDao.Properties.Content.eq(search),
                SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_TEXTBOOK_NAME.value)
            ).build().list()
        for (item in oldList) {
            BaseApp.getInstance().daoSession.delete(item)
        }

        val searchHistory = SearchHistory()
        searchHistory.content = search
        searchHistory.type = QueryType.TYPE_TEXTBOOK_NAME.value
        BaseApp.getInstance().daoSession.searchHistoryDao.insert(searchHistory)
        return searchHistory
    }

    /**
     * Removes only textbook-name history; rows of other types stay. Emits true once, then calls
     * onCompleted().
     */
    private fun clearTextbookHistory(subscriber: Subscriber<in Any>) {
        val list = BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder()
            .where(SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_TEXTBOOK_NAME.value)).build()
            .list()
        // deleteInTx removes all matched rows in one transaction, and an empty list still leads to
        // true being emitted.
        BaseApp.getInstance().daoSession.searchHistoryDao.deleteInTx(list)
        subscriber.onNext(true)
        subscriber.onCompleted()
    }

    /**
     * Reads only textbook-name history, with limit(100) applied, and emits the list once before
     * calling onCompleted().
     */
    private fun queryTextbookHistory(subscriber: Subscriber<in List<SearchHistory>>) {
        // Sorting by Id descending happens before the limit, so the 100 rows kept are those with
        // the highest Ids.
        val list = BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder().where(
            SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_TEXTBOOK_NAME.value)
        ).orderDesc(SearchHistoryDao.Properties.Id).limit(100).build().list()
        subscriber.onNext(list)
        subscriber.onCompleted()
    }

    /**
     * 保存搜索内容
     */
    fun saveSearch(search: String) {
        // The database write runs inside map, so it happens on the io side of ioToMainTransformer
        // and not on the main thread.
        addSubscription(Observable.just(search)
            .map {
                // The lambda ignores its argument and uses the captured search, which holds the
                // same value.
                saveSearchHistory(search)
            }
            .compose(SchedulerTransformers.ioToMainTransformer())
            .subscribe(object : Subscriber<SearchHistory>() {
                override fun onError(e: Throwable?) {
                    // postValue hands the result to observers on the main thread whichever thread
                    // this runs on.
                    savedHistoryLiveData.postValue(Result2.failure(e!!))
                }

                // saveSearchHistory returns the entity it inserted, so the value is not null here.
                override fun onNext(history: SearchHistory?) {
                    savedHistoryLiveData.postValue(Result2.success(history!!))
                }

                override fun onCompleted() {
                    // ignore
                }
            })
        )
    }

    /**
     * 清空
     */
    fun clearHistory() {
        // Observable.create defers the delete until subscription, so it runs on the io side of the
        // transformer.
        addSubscription(Observable.create<Any> { subscriber ->
            clearTextbookHistory(subscriber)
        }.compose(
            SchedulerTransformers.ioToMainTransformer()
        ).subscribe(object : Subscriber<Any>() {
            override fun onError(e: Throwable?) {
                clearResultLiveData.postValue(Result2.failure(e!!))
            }

            override fun onNext(result: Any?) {
                // The value is the true emitted by clearTextbookHistory.
                clearResultLiveData.postValue(Result2.success(result!!))
            }

            override fun onCompleted() {
                //ignore
            }
        }))
    }

    /**
     * 加载历史记录
     */
    fun loadHistory() {
        // This follows the same deferred pattern as clearHistory, and the list may be empty when
        // nothing is stored.
        addSubscription(Observable.create<List<SearchHistory>> { subscriber ->
            queryTextbookHistory(subscriber)
        }.compose(
            SchedulerTransformers.ioToMainTransformer()
        ).subscribe(object : Subscriber<List<SearchHistory>>() {
            override fun onNext(list: List<SearchHistory>?) {
                searchHistoryLiveData.postValue(Result2.success(list!!))
            }

            override fun onError(e: Throwable?) {
                searchHistoryLiveData.postValue(Result2.failure(e!!))
            }

            override fun onCompleted() {
                //ignore
            }
        })
        )
    }

    /**
     * 加载搜索结果
     */
    fun loadTextbooks(
        stageId: Int,
        gradeId: Int,
        bookId: Int,
        subjectId: Int,
        searchKey: String
    ) {

        // The search is handed to subscribeToLiveData with textbookLiveData as the target, and
        // nothing is saved to history here.
        subscribeToLiveData(textbookLiveData) {
            WorkbookApi().getTextBooksByFilter(
                stageId,
                gradeId,
                bookId,
                subjectId,
                searchKey
            )
        }
    }
}
