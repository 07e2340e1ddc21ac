/*
 * Loads a knowledge tree from KnowledgeRepository, turns its JSON into three levels of list items
 * (SectionItem, SubKnowledgePointItem, SubLeafItem), and keeps them in items. fetchKnowledgeTree
 * has to run first, because search and expandAll walk that same items list and change its checked
 * and expanded flags in place. A search also records the query in the local search history table
 * through the dao session, which loadHistory reads back and clearHistory empties. Each public
 * loader reports its result as a Result2 success or failure on its own LiveData for the view to
 * observe.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.camera.bo.SectionItem
import com.orange.note.camera.bo.SubKnowledgePointItem
import com.orange.note.camera.bo.SubLeafItem
import com.orange.note.camera.match.repository.KnowledgeRepository
import com.orange.note.common.BaseApp
import com.orange.note.common.QueryType
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.common.db.entity.SearchHistoryDao
import com.orange.note.common.util.SchedulerTransformers
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class KnowledgeViewModel : BaseViewModel() {

    /**
     * Declared var so setTreeData can swap it; fetchKnowledgeTree posts to whichever LiveData this
     * field holds when its result arrives.
     */
    private var treeData = MutableLiveData<Result2<List<MultiItemEntity>?>>()
    private val searchHistoryData = MutableLiveData<Result2<MutableList<SearchHistory>?>>()
    private val deleteResult = MutableLiveData<Result2<Any?>>()
    private val searchResultData = MutableLiveData<Result2<List<MultiItemEntity>?>>()
    val expandedData = MutableLiveData<Result2<List<MultiItemEntity>?>>()
    /**
     * Top-level sections built by buildTree; search and expandAll mutate flags on these same
     * objects, so the lists they emit share instances with the list posted to treeData.
     */
    var items: List<MultiItemEntity>? = null
    /**
     * Set by parseTree and read only by buildTree; it stays null until fetchKnowledgeTree has
     * parsed a response.
     */
    private var knowledgeTree: JSONArray? = null //原始knowledgeTree

    fun getSearchResultData(): MutableLiveData<Result2<List<MultiItemEntity>?>> {
        return searchResultData
    }

    fun search(search: String) {
        // The order of steps matters: filterTree only ever sets flags to true, so resetExpansion
        // must clear the flags left by the previous query first, or old matches would stay checked
        // and expanded.
        val disposable = Observable.just(search).doOnNext { s: String? -> saveSearchHistory(search, s) }
            .doOnNext { s: String? -> resetExpansion(this@KnowledgeViewModel, s) }
            .map { s: String -> filterTree(this@KnowledgeViewModel, s) }
            .compose(SchedulerTransformers.applySchedulers())
            .subscribe(object : Subscriber<List<MultiItemEntity>?>() {
                override fun onNext(result: List<MultiItemEntity>?) {
                    searchResultData.postValue(Result2.success(result!!))
                }

                override fun onError(e: Throwable?) {
                    searchResultData.postValue(Result2.failure(e!!))
                }

                override fun onCompleted() {}
            })
        addSubscription(disposable)
    }

    /**
     * Existing rows with the same content and knowledge type are deleted before the insert, so a
     * repeated query is stored once rather than duplicated; the s argument is not used.
     */
    private fun saveSearchHistory(search: String, s: String?) {
        val histories = BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder()
            .where(
                SearchHistoryDao.Properties.Content.eq(search),
                SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_KNOWLEDGE.value)
            ).build().list()
        for (history in histories) {
            BaseApp.getInstance().daoSession.delete(history)
        }
        val history = SearchHistory()
        history.setContent(search)
        history.setType(QueryType.TYPE_KNOWLEDGE.value)
        BaseApp.getInstance().daoSession.searchHistoryDao.insert(history)
    }

    /**
     * A section is kept if any sub item title or leaf title contains s, ignoring case. On the
     * first match it is marked checked, that sub item is expanded, and continue@node moves to the
     * next section, so each section is added at most once. Otherwise it is kept only if its own
     * title matches, and then it is neither checked nor expanded. Example: for section "Functions"
     * > "Linear" > leaf "Slope", the query "slope" expands "Linear", while "func" adds the section
     * collapsed. An empty query matches the first sub item that has a non-null title.
     */
    private fun filterTree(viewModel: KnowledgeViewModel, s: String): List<MultiItemEntity> {
        val filterNodes: MutableList<MultiItemEntity> = ArrayList()
        viewModel.apply {
            items?.let {
                node@ for (node in items!!) {
                    if (node is SectionItem) {
                        if (node.subItems != null) {
                            for (subItem in node.subItems) {
                                if (subItem.title?.contains(s, true) == true) {
                                    node.checked = true
                                    subItem.isExpanded = true
                                    filterNodes.add(node)
                                    continue@node
                                }
                                // A sub item without leaves has only its own title tested.
                                if (subItem.subItems == null) continue
                                for (leaf in subItem.subItems) {
                                    if (leaf.title?.contains(s, true) == true) {
                                        node.checked = true
                                        subItem.isExpanded = true
                                        filterNodes.add(node)
                                        continue@node
                                    }
                                }
                            }
                        }
                        if (node.title?.contains(s, true) == true) {
                            filterNodes.add(node)
                        }
                    }
                }
                // This return leaves filterTree from inside let; the return below is reached only
                // when items is null, giving an empty list.
                return filterNodes
            }
        }
        return filterNodes
    }

    /**
     * Clears checked and isExpanded on sections and on their direct sub items; leaf flags such as
     * selected are left untouched, and s is unused.
     */
    private fun resetExpansion(viewModel: KnowledgeViewModel, s: String?) {
        viewModel.apply {
            items?.let {
                for (node in items!!) {
                    if (node is SectionItem) {
                        node.checked = false
                        node.isExpanded = false
                        if (node.subItems != null) {
                            for (item in node.subItems!!) {
                                item.isExpanded = false
                            }
                        }
                    }
                }
            }
        }
    }

    fun clearHistory() {
        // Deletes every knowledge-type history row in one transaction and then emits true as the
        // success value.
        val disposable = Observable.create<Any> { subscriber ->
            val histories = BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder()
                .where(
                    SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_KNOWLEDGE.value)
                ).build().list()
            BaseApp.getInstance().daoSession.searchHistoryDao.deleteInTx(histories)
            subscriber.onNext(true)
            subscriber.onCompleted()
        }.compose(SchedulerTransformers.applySchedulers())
            .subscribe(object : Subscriber<Any?>() {
                override fun onNext(result: Any?) {
                    deleteResult.postValue(Result2.success(result!!))
                }

                override fun onError(e: Throwable?) {
                    deleteResult.postValue(Result2.failure(e!!))
                }

                override fun onCompleted() {}
            })
        addSubscription(disposable)
    }

    fun getDeleteResult(): MutableLiveData<Result2<Any?>> {
        return deleteResult
    }

    /**
     * No scheduler is applied and the subscription is not registered, so both steps and the post
     * run on the calling thread. The list emitted is the items reference captured when just() is
     * called.
     */
    fun expandAll() {
        Observable.just(items)
            // 重置为合并状态
            .doOnNext { items: List<MultiItemEntity>? ->
                this@KnowledgeViewModel.items?.let {
                    for (item in this@KnowledgeViewModel.items!!) {
                        if (item is SectionItem) {
                            item.checked = false
                            item.isExpanded = false
                            item.subItems?.let {
                                for (subItem in item.subItems!!) {
                                    subItem.isExpanded = false
                                }
                            }
                        }
                    }
                }
            }
            // 选中元素，展开
            .doOnNext { items ->
                this@KnowledgeViewModel.items?.let {
                    // A sub item is expanded, and its section checked, when at least one of its
                    // leaves is selected. Example: sub A with a selected leaf and sub B with none
                    // gives A expanded, B collapsed and the section checked. The section's own
                    // isExpanded stays false after the reset above.
                    for (item in this@KnowledgeViewModel.items!!) {
                        if (item is SectionItem) {
                            item.subItems?.let {
                                for (subItem in item.subItems) {
                                    if (subItem == null) continue
                                    subItem.subItems?.let {
                                        for (leaf in subItem.subItems) {
                                            if (leaf.selected) {
                                                subItem.isExpanded = true
                                                item.checked = true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            .subscribe(object : Subscriber<List<MultiItemEntity>?>() {
                override fun onCompleted() {}
                override fun onNext(result: List<MultiItemEntity>?) {
                    expandedData.postValue(Result2.success(result!!))
                }

                override fun onError(e: Throwable?) {
                    expandedData.postValue(Result2.failure(e!!))
                }
            })
    }

    fun getSearchHistoryData(): MutableLiveData<Result2<MutableList<SearchHistory>?>> {
        return searchHistoryData
    }

    fun loadHistory() {
        // Returns at most the 100 knowledge-type entries with the highest ids, highest first.
        val disposable = Observable.create<MutableList<SearchHistory>> { subscriber ->
            subscriber.onNext(
                BaseApp.getInstance().daoSession.searchHistoryDao.queryBuilder()
                    .where(SearchHistoryDao.Properties.Type.eq(QueryType.TYPE_KNOWLEDGE.value))
                    .orderDesc(SearchHistoryDao.Properties.Id).limit(100).build().list()
            )
            subscriber.onCompleted()
        }.compose(SchedulerTransformers.applySchedulers())
            .subscribe(object : Subscriber<MutableList<SearchHistory>?>() {
                override fun onNext(result: MutableList<SearchHistory>?) {
                    searchHistoryData.postValue(Result2.success(result!!))
                }

                override fun onError(e: Throwable?) {
                    searchHistoryData.postValue(Result2.failure(e!!))
                }

                override fun onCompleted() {}
            })
        addSubscription(disposable)
    }

    fun getTreeData(): MutableLiveData<Result2<List<MultiItemEntity>?>> {
        return treeData
    }

    /**
     * Observers attached to the LiveData being replaced receive no later posts.
     */
    fun setTreeData(treeData: MutableLiveData<Result2<List<MultiItemEntity>?>>) {
        this.treeData = treeData
    }

    fun fetchKnowledgeTree(
        diagram: String?,
        type: String?,
        desc: String?,
        textbookId: String?,
        title: String?,
        version: String?,
        subject: String?
    ) {
        // The repository result is serialized back to a JSON string with fastjson and then re-read
        // with org.json. observeOn(Schedulers.io()) moves the parsing and tree building off the
        // emitting thread, which is why results are delivered with postValue. Any exception thrown
        // in parseTree or buildTree reaches onError and is posted as a failure.
        val disposable = KnowledgeRepository()
            .queryKnowledgeDetail(
                diagram,
                type,
                desc,
                textbookId,
                title,
                version,
                subject,
                "com.orange.note.problem.knowledge.section.candidate"
            )
            .observeOn(Schedulers.io())
            .map { any: Any? -> toJson(any) }
            .doOnNext { s: String -> parseTree(this@KnowledgeViewModel, s) }
            .map { s: String -> buildTree(this@KnowledgeViewModel, s) }
            .subscribe(object : Subscriber<List<MultiItemEntity>?>() {
                override fun onNext(result: List<MultiItemEntity>?) {
                    treeData.postValue(Result2.success(result!!))
                }

                override fun onError(e: Throwable?) {
                    treeData.postValue(Result2.failure(e!!))
                }

                override fun onCompleted() {}
            })
        addSubscription(disposable)
    }

    private fun toJson(o: Any?): String {
        return JSON.toJSONString(o)
    }

    private fun parseTree(viewModel: KnowledgeViewModel, s: String) {
        // JSONObject throws if s is not a JSON object. A missing "knowledgeTree" key leaves
        // knowledgeTree null, so buildTree returns an empty list.
        val jsonObject = JSONObject(s)
        viewModel.knowledgeTree = jsonObject.optJSONArray("knowledgeTree")
    }

    /**
     * Reads the three levels, section > children > children. A missing or non-object entry is
     * replaced by an empty JSONObject, so it still becomes an item, with empty-string texts from
     * optString and false flags from optBoolean. The s argument is unused.
     */
    private fun buildTree(viewModel: KnowledgeViewModel, s: String?): List<MultiItemEntity> {
        val items: MutableList<MultiItemEntity> = ArrayList()
        // This early return skips the assignment at the end, so items keeps whatever an earlier
        // fetch built.
        if (viewModel.knowledgeTree == null || viewModel.knowledgeTree!!.length() == 0) return items
        for (i in 0 until viewModel.knowledgeTree!!.length()) {
            viewModel.apply {
                var section = knowledgeTree!!.optJSONObject(i)
                if (section == null) {
                    section = JSONObject()
                }
                val sectionItem = SectionItem()
                sectionItem.subtitle = section.optString("value")
                sectionItem.title = section.optString("displayName")
                sectionItem.selected = section.optBoolean("checked")
                var subKnowledges = section.optJSONArray("children")
                if (subKnowledges == null) {
                    subKnowledges = JSONArray()
                }
                for (j in 0 until subKnowledges.length()) {
                    var subKnowledge = subKnowledges.optJSONObject(j)
                    if (subKnowledge == null) {
                        subKnowledge = JSONObject()
                    }
                    val subItem = SubKnowledgePointItem()
                    subItem.subtitle = subKnowledge.optString("value")
                    subItem.title = subKnowledge.optString("displayName")
                    subItem.selected = subKnowledge.optBoolean("checked")
                    // Here checked marks the last sibling at the level; with three sub knowledges
                    // only j == 2 is set. At section level checked has a different meaning, set
                    // below from expansion.
                    if (j == subKnowledges.length() - 1) {
                        subItem.checked = true
                    }
                    var subLeaves = subKnowledge.optJSONArray("children")
                    if (subLeaves == null) {
                        subLeaves = JSONArray()
                    }
                    for (k in 0 until subLeaves.length()) {
                        var subLeaf = subLeaves.optJSONObject(k)
                        if (subLeaf == null) {
                            subLeaf = JSONObject()
                        }
                        val sub = SubLeafItem()
                        sub.subtitle = subLeaf.optString("value")
                        sub.title = subLeaf.optString("displayName")
                        sub.selected = subLeaf.optBoolean("checked")
                        if (k == subLeaves.length() - 1) {
                            sub.checked = true
                        }
                        // A selected leaf expands its sub item, so an item loaded as selected
                        // shows up opened.
                        if (sub.selected) {
                            subItem.isExpanded = true
                        }
                        subItem.addSubItem(sub)
                    }
                    // A section is checked if any of its sub items holds a selected leaf, the same
                    // rule expandAll applies later.
                    if (subItem.isExpanded) {
                        sectionItem.checked = true
                    }
                    sectionItem.addSubItem(subItem)
                }
                items.add(sectionItem)
            }
        }
        // search and expandAll read this field, so they act on the tree from the latest non-empty
        // fetch.
        viewModel.items = items
        return items
    }

}
