/*
 * Backs a chapter and knowledge-point picker. loadKnowledgeTree fetches the tree through
 * ChapterKnowledgeApi, caches the book list as an org.json array, marks chapters whose value
 * appears in a comma-separated selection, and posts a selected-book label with the top-level
 * chapters on treeLiveData. searchChapter records the query in the search-history table, filters
 * the cached chapters and posts the matches; fetchSearchHistory and clearSearchHistory work on the
 * same table, limited to the chapter query type. Every result is wrapped in Result2 and sent with
 * postValue, so it can come from a background thread. chapters, teachBooksJson and sourceTag are
 * filled only by a completed load, so search, collapse and the book lookups find nothing before
 * that.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.camera.http.model.ChapterKnowledgeModel
import com.orange.note.camera.http.model.ChapterModel
import com.orange.note.camera.match.repository.ChapterKnowledgeApi
import com.orange.note.common.BaseApp
import com.orange.note.common.QueryType
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.common.db.entity.SearchHistoryDao
import com.orange.note.common.util.SchedulerTransformers
import org.json.JSONArray
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

class ChapterSearchViewModel: BaseViewModel() {
    /**
     * Top-level chapters of the last non-empty tree. Search and collapse read and mutate these
     * same objects. An empty tree leaves the previous value in place.
     */
    var chapters: List<ChapterModel>? = null

    /**
     * First of the pair is the selected-book label, or null if nothing is checked; second is the
     * top-level chapter list.
     */
    var treeLiveData: MutableLiveData<Result2<Pair<String?, List<MultiItemEntity>>>> = MutableLiveData()
    val historyLiveData: MutableLiveData<Result2<List<SearchHistory>>> = MutableLiveData()

    /**
     * Written only by cacheKnowledgeTree. Each element is read for an int "value", "displayName",
     * "checked" and a "children" array.
     */
    var teachBooksJson: JSONArray? = null
        private set
    var sourceTag: String? = null
        private set

    private val clearLiveData: MutableLiveData<Result2<Any>> = MutableLiveData()
    private val searchLiveData: MutableLiveData<Result2<List<MultiItemEntity>>> = MutableLiveData()
    private val collapseLiveData: MutableLiveData<Result2<List<MultiItemEntity>>> = MutableLiveData()


    /**
     * The history write runs in doOnNext before filtering, so a query is saved even when it
     * matches nothing. A database error skips the search and is posted as a failure.
     */
    fun searchChapter(search: String) {
        addSubscription(Observable.just(search).doOnNext { _ ->
            saveSearchHistory(search)
        }.map { _ ->
            searchChapters(this, search)
        }.compose(SchedulerTransformers.ioToMainTransformer()).subscribe(object: Subscriber<List<MultiItemEntity>>() {
            override fun onNext(list: List<MultiItemEntity>?) {
                getSearchResult().postValue(Result2.success(list!!))
            }

            override fun onError(throwable: Throwable?) {
                getSearchResult().postValue(Result2.failure(throwable!!))
            }

            override fun onCompleted() {}
        }))
    }

    fun clearSearchHistory() {
        // On success the emitted value is true.
        addSubscription(Observable.create<Any> {
            clearChapterHistory(it)
        }.compose(SchedulerTransformers.ioToMainTransformer()).subscribe(object: Subscriber<Any>() {
            override fun onError(throwable: Throwable?) {
                getClearResult().postValue(Result2.failure(throwable!!))
            }

            override fun onNext(list: Any?) {
                getClearResult().postValue(Result2.success(list!!))
            }

            override fun onCompleted() {}
        }))
    }

    fun collapseAll() {
        // defer reads chapters at subscription time. With no scheduler the reset runs
        // synchronously on the calling thread. If chapters is null the cast throws inside defer,
        // and the error is posted through onError.
        addSubscription(Observable.defer { Observable.just(chapters as MutableList<MultiItemEntity>) }.doOnNext {
            collapseChapters(this, it)
        }.subscribe(object : Subscriber<MutableList<MultiItemEntity>>() {
            override fun onNext(list: MutableList<MultiItemEntity>?) {
                getCollapseResult().postValue(Result2.success(list!!))
            }
            override fun onError(throwable: Throwable?) {
                getCollapseResult().postValue(Result2.failure(throwable!!))
            }

            override fun onCompleted() {}
        }))
    }

    fun getSearchResult(): MutableLiveData<Result2<List<MultiItemEntity>>> {
        return searchLiveData
    }

    fun getClearResult(): MutableLiveData<Result2<Any>> {
        return clearLiveData
    }

    fun getCollapseResult(): MutableLiveData<Result2<List<MultiItemEntity>>> {
        return collapseLiveData
    }


    /**
     * A book matches when the string form of its int "value" equals expandedValue; for example,
     * value 12 matches "12". The first matching book decides, and an empty children array still
     * counts as true.
     */
    fun hasChildren(expandedValue: String?): Boolean {
        val sizeBooks = teachBooksJson?.length()?:0
        for (bookIndex in 0 until sizeBooks) {
            val bookObj = teachBooksJson?.getJSONObject(bookIndex)
            if(bookObj?.getInt("value").toString() != expandedValue) continue;
            return bookObj?.optJSONArray("children") != null
        }
        return false
    }

    fun fetchSearchHistory() {
        addSubscription(Observable.create<List<SearchHistory>> {
            queryHistoryRecords(it)
        }.compose(SchedulerTransformers.ioToMainTransformer()).subscribe(object: Subscriber<List<SearchHistory>>() {
            override fun onNext(list: List<SearchHistory>?) {
                historyLiveData.postValue(Result2.success(list!!))
            }

            override fun onError(throwable: Throwable?) {
                historyLiveData.postValue(Result2.failure(throwable!!))
            }

            override fun onCompleted() {}
        }))
    }


    /**
     * Uses the same lookup as hasChildren. Returns null when no book matches, the matching book
     * has no children array, or nothing is cached.
     */
    fun findChildrenByValue(expandedValue: String?): JSONArray? {
        val sizeBooks = teachBooksJson?.length()?:0
        for (bookIndex in 0 until sizeBooks) {
            val bookObj = teachBooksJson?.getJSONObject(bookIndex)
            if(bookObj?.getInt("value").toString() != expandedValue) continue;
            return bookObj?.optJSONArray("children")
        }
        return null
    }

    /**
     * The first four arguments go to the API; bookDisplayName is used only afterwards, as the
     * comma-separated values to mark. observeOn(io) moves caching and tree building off the
     * response thread.
     */
    fun loadKnowledgeTree(
        selectedDisplayName: String?,
        selectedGradeLabelF: String?,
        gradeDisplayName: String?,
        selectedBookF: String?,
        bookDisplayName: String?
    ) {
        addSubscription(
            ChapterKnowledgeApi().selectChapterKnowledge(
                selectedDisplayName, selectedGradeLabelF, gradeDisplayName, selectedBookF
            ).observeOn(Schedulers.io()).doOnNext {
                // Must run before map, because buildChapterTree reads vm.teachBooksJson.
                cacheKnowledgeTree(this, it)
            }.map {
                buildChapterTree(this, bookDisplayName, it)
            }.subscribe(
                object : Subscriber<Pair<String?, List<MultiItemEntity>>>() {
                    override fun onNext(t: Pair<String?, List<MultiItemEntity>>?) {
                        treeLiveData.postValue(Result2.success(t!!))
                    }

                    override fun onError(throwable: Throwable?) {
                        treeLiveData.postValue(Result2.failure(throwable!!))
                    }

                    override fun onCompleted() {}
                }
            )
        )
    }

    companion object {
        private fun cacheKnowledgeTree(vm: ChapterSearchViewModel, model: ChapterKnowledgeModel) {
            // Serialising with fastjson and re-parsing lets the book lookups use the org.json API.
            vm.teachBooksJson = JSONArray(JSON.toJSONString(model.teachBooks))
            vm.sourceTag = "knowledgeTree" //目录知识点
        }

        private fun buildChapterTree(
            vm: ChapterSearchViewModel,
            bookDisplayName: String?,
            model: ChapterKnowledgeModel
        ): Pair<String?, List<MultiItemEntity>> {
            // Scanning stops at the first book that gives a label, and a checked child beats its
            // own book's flag. For example, book A with unchecked a1 and checked a2 gives "A a2".
            // An unchecked A with no checked children falls through to a later checked book B,
            // which gives "B".
            val sizeBooks = vm.teachBooksJson?.length() ?: 0
            // Label of the first checked book, or of the book with its first checked child
            var selectedLabel: String? = null
            for (bookIndex in 0 until sizeBooks) {
                val bookObj = vm.teachBooksJson?.getJSONObject(bookIndex)
                val bookName = bookObj?.optString("displayName")
                val children = bookObj?.optJSONArray("children")
                val sizeChildren = children?.length() ?: 0
                var foundCheckedChild = false
                for (childIndex in 0 until sizeChildren) {
                    val childObj = children?.getJSONObject(childIndex)
                    if (childObj?.optBoolean("checked") == true) {
                        selectedLabel = bookName + " " + childObj?.optString("displayName")
                        foundCheckedChild = true
                        break
                    }
                }
                if (!foundCheckedChild) {
                    if (bookObj?.optBoolean("checked") == true) {
                        selectedLabel = bookName
                        break
                    }
                } else break
            }
            // For example, "3,17" becomes ["3","17"]. A null bookDisplayName gives null, and no
            // chapter is marked.
            val propValues = bookDisplayName?.split(",")
            val tree = model.knowledgeTree
            // With a null or empty tree, the label is still returned with an empty list, and
            // vm.chapters is left unchanged.
            return if (tree.isNullOrEmpty()) Pair(selectedLabel, ArrayList<ChapterModel>())
            else {
                tree.forEach { chapter ->
                    val expanded = expandMatching(chapter, propValues)
                    if (expanded) {
                        // A top-level chapter whose subtree matched ends collapsed but flagged
                        // with shouldExpand. The expanded and checked flags that expandMatching
                        // set on its descendants remain.
                        chapter.setExpanded(false)
                        chapter.shouldExpand = true
                    }
                }
                vm.chapters = model.knowledgeTree
                Pair(selectedLabel, model.knowledgeTree)
            }
        }

        private fun clearChapterHistory(subscriber: Subscriber<in Any>) {
            // Selects every history row of the chapter type, then deletes them together in one
            // transaction.
            val list = BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder()
                .where(SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_CHAPTER.value))
                .build().list()
            BaseApp.getInstance().daoSession.searchHistoryDao.deleteInTx(list)
            subscriber.onNext(true)
            subscriber.onCompleted()
        }

        /**
         * Only top-level chapters are reset; nested children keep their expanded state.
         */
        private fun collapseChapters(vm: ChapterSearchViewModel, list: MutableList<MultiItemEntity>?) {
            vm.chapters?.forEach {
                it.shouldExpand = false
                it.setExpanded(false)
            }
        }

        /**
         * Returns top-level chapters whose own name, or a descendant leaf's name, contains the
         * query. String.contains makes this case-sensitive. For example, chapter "Fractions" with
         * leaf "Adding fractions" is returned for "Adding". Matches are returned collapsed.
         */
        private fun searchChapters(vm: ChapterSearchViewModel, search: String): MutableList<ChapterModel> {
            val result = mutableListOf<ChapterModel>()
            vm.chapters?.forEach {
                if(vm.matchesSearch(it, search)) {
                    result.add(it)
                }
            }
            result.forEach {
                it.shouldExpand = false
                it.setExpanded(false)
            }
            return result
        }

        /**
         * Newest first by descending id, capped at 100 rows.
         */
        private fun queryHistoryRecords(subscriber: Subscriber<in List<SearchHistory>>) {
            subscriber.onNext(
                BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder().where(
                    SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_CHAPTER.value)
                ).orderDesc(SearchHistoryDao.Properties.Id).limit(100).build().list()
            )
            subscriber.onCompleted()
        }

        /**
         * Rows with the same content and type are deleted before the insert. A repeated query
         * therefore appears once, with the newest id, and moves to the top of the history.
         */
        private fun saveSearchHistory(search: String) {
            val historyList = BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder()
                .where(
                    SearchHistoryDao.Properties.Content.eq(search),
                    SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_CHAPTER.value)
                ).build().list()
            for (history in historyList) {
                BaseApp.getInstance().daoSession.delete(history)
            }
            val history = SearchHistory().apply {
                this.content = search
                this.type = QueryType.TYPE_CHAPTER.value
            }
            BaseApp.getInstance().daoSession.searchHistoryDao.insert(history)
        }

        /**
         * Recursively marks nodes whose value is in propValues as checked and expanded, and
         * expands each ancestor of a match. Returns true if any node in the subtree matched. For
         * example, with ["17"], chapter 3 having child 17: the child is checked and expanded,
         * chapter 3 is expanded, and true is returned.
         */
        private fun expandMatching(chapter: ChapterModel, propValues: List<String>?): Boolean {
            var match = false
            if (propValues?.contains(chapter.value) == true) {
                chapter.checked = true
                chapter.setExpanded(true)
                match = true
            }
            chapter.children?.forEach { child ->
                if (propValues?.contains(child.value) == true) {
                    child.checked = true
                    child.setExpanded(true)
                    chapter.setExpanded(true)
                    match = true
                }
                if (child.children != null) {
                    if (expandMatching(child, propValues)) {
                        child.setExpanded(true)
                        chapter.setExpanded(true)
                        match = true
                    }
                }
            }
            return match
        }
    }

    /**
     * A child with children recurses, and that call checks the child's own name first. A leaf is
     * compared directly. The first hit returns true.
     */
    private fun matchesSearch(chapter: ChapterModel, search: String): Boolean {
        if (chapter.displayName?.contains(search) == true) return true
        chapter.children?.forEach { child ->
            if (child.children != null) {
                if (matchesSearch(child, search)) return true
            } else if (child.displayName?.contains(search) == true) return true
        }
        return false
    }
}
