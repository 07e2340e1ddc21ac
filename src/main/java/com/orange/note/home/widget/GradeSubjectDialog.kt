/*
 * Presents a bottom confirm dialog that lists grades as headers with their classes beneath, lets
 * the user search, and lets them pick one class. getObservable fetches grades for the stored
 * school year and flattens them into header and child rows. onResult keeps that list as the
 * unfiltered source, defaults the selection to the saved class id and fills mAdapter. A debounced
 * search box rebuilds the adapter's rows from the stored list, and onConfirm2 looks up the
 * selected class among the rows the adapter currently holds.
 */
package com.orange.note.home.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.textChanges
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.widget.BottomObservableConfirmDialog
import com.orange.note.common.widget.EmptyView
import com.orange.note.common.widget.MaxHeightRecyclerView
import com.orange.note.common.widget.MyFlexboxLayoutManager
import com.orange.note.home.R
import com.orange.note.home.http.model.GradleSubjectModel
import com.orange.note.home.api2.HomeApi
import com.orange.note.pen.util.ScreenUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import rx.Observable

class GradeSubjectDialog(ctx: Context, currentClassId: String?=null) : BottomObservableConfirmDialog<List<MultiItemEntity>>(ctx) {
    /**
     * Compared against Children.value both to highlight a row and to confirm; it is replaced
     * whenever a class row is tapped.
     */
    private var currentClassId: String? = null
    /**
     * Full, unfiltered rows; search results are always rebuilt from this list, never from the
     * adapter's current data.
     */
    private var items: List<MultiItemEntity> = mutableListOf()

    companion object {
        // Each grade is directly followed by its children, e.g. [A(a1, a2), B(b1)] becomes [A, a1,
        // a2, B, b1]; a grade with null children still appears as a lone header.
        private fun flattenSubjects(list: List<GradleSubjectModel>): MutableList<MultiItemEntity> {
            var result = mutableListOf<MultiItemEntity>()
            list.forEach {
                result.add(it)
                it.children?.forEach {
                    result.add(it)
                }
            }
            return result
        }
    }

    init {
        this.currentClassId = currentClassId
    }

    override fun getObservable(): Observable<List<MultiItemEntity>> {
        val schoolYearId = AppSettings.getInt("schoolYearId")
        return HomeApi().getGradeSubjects(schoolYearId).map { flattenSubjects(it) }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.home_dialog_bottom_gradle_subject
    }

    //创建adapter对象
    private val mAdapter = object : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
        init {
            //添加标题和子项布局
            addItemType(GradleSubjectModel.TYPE_ITEM_TITLE, R.layout.home_item_bottom_gradle_subject_title)
            addItemType(GradleSubjectModel.TYPE_ITEM_CHILD, R.layout.home_item_bottom_gradle_subject_child)
        }

        // The casts assume title rows are GradleSubjectModel and child rows are
        // GradleSubjectModel.Children; any exception is printed and leaves the row as it was.
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            try {
                item ?: return
                when (helper.itemViewType) {
                    GradleSubjectModel.TYPE_ITEM_TITLE -> {
                        item as GradleSubjectModel
                        helper.setText(R.id.tv_title, item.label)
                    }

                    GradleSubjectModel.TYPE_ITEM_CHILD -> {
                        item as GradleSubjectModel.Children
                        helper.setText(R.id.tv_child, item.label)
                        val textView = helper.getView<TextView>(R.id.tv_child)
                        // Every non-matching row is explicitly repainted as normal, so a recycled
                        // view does not keep a stale highlight.
                        if (item.value == this@GradeSubjectDialog.currentClassId) {
                            //选中
                            textView.setTextColor(Color.parseColor("#FF9838"))
                            textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                        } else {
                            textView.setTextColor(Color.parseColor("#333333"))
                            textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                        }
                        // Redrawing every row clears the old highlight and shows the new one;
                        // nothing is reported to the caller until confirm.
                        textView.setOnClickListener {
                            this@GradeSubjectDialog.currentClassId = item.value
                            notifyDataSetChanged()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResult(list: List<MultiItemEntity>?) {
        items = list ?: mutableListOf()
        // Falls back to the saved class id only when none was passed to the constructor or chosen
        // since.
        currentClassId ?: kotlin.run {
            currentClassId = AppSettings.getString("class_id")
        }
        mAdapter.setNewData(items)
    }

    override fun bindContentView(contentView: View?) {
        val recyclerView = contentView?.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
        val editText = contentView?.findViewById<EditText>(R.id.et_search)
        // Text changes are collected on the main scope and acted on 300 ms after typing pauses, so
        // each keystroke does not rebuild the list.
        MainScope().launch {
            editText!!.textChanges().debounce(300).collect {
                filterBySearch(this@GradeSubjectDialog, it)
            }
        }
        recyclerView?.setMaxHeight(ScreenUtils.getScreenHeight(context) / 2)
        recyclerView?.layoutManager = MyFlexboxLayoutManager(context)
        recyclerView?.apply {
            mAdapter.emptyView = EmptyView(this@GradeSubjectDialog.context)
            this.adapter = mAdapter
        }
    }

    /**
     * Each grade keeps only the children whose label contains str (case-sensitive), and grades
     * with no match are dropped. For example, searching "2" over [A(a1, a2), B(b1)] gives [A',
     * a2], where A' is a copy of A whose children are just [a2].
     */
    private fun filterBySearch(dialog: GradeSubjectDialog, str: String) {
        try {
            // Before any rows arrive there is nothing to filter, so the adapter is left untouched.
            if (dialog.items.isNullOrEmpty()) {
                return
            }
            if (TextUtils.isEmpty(str)) {
                mAdapter.setNewData(dialog.items)
            } else {
                val resultList = mutableListOf<MultiItemEntity>()
                dialog.items.forEach {
                    if (it is GradleSubjectModel) {
                        val gradle = it
                        val children = gradle.children
                        val resultChildren = mutableListOf<GradleSubjectModel.Children>()
                        children?.forEach {
                            if (it.label?.contains(str) == true) {
                                resultChildren.add(it)
                            }
                        }
                        if (!CollectionUtils.isCollectionEmpty(resultChildren)) {
                            //深拷贝
                            val gradleResult: GradleSubjectModel = JSON.parseObject(JSON.toJSONString(gradle), GradleSubjectModel::class.java)
                            // Replacing the children on the copy leaves the grade in items intact
                            // for later searches and for an empty query.
                            gradleResult.children = resultChildren
                            resultList.add(gradleResult)
                            resultList.addAll(resultChildren)
                        }
                    }
                }
                mAdapter.setNewData(resultList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the full list is shown again instead of a partial result.
            mAdapter.setNewData(dialog.items)
        }
    }

    override fun getTitle(): String {
        return "选择班级"
    }

    /**
     * Only the rows now in the adapter are scanned, so if a search hides the selected class, no
     * callback is made. Otherwise the first matching child row is passed to callback, and the
     * return leaves onConfirm2 at once. A null callback does nothing.
     */
    override fun onConfirm2() {
        try {
            callback?.run {
                for ((index, item) in mAdapter.data.withIndex()) {
                    if (mAdapter.getItemViewType(index) == GradleSubjectModel.TYPE_ITEM_CHILD) {
                        item as GradleSubjectModel.Children
                        if (item.value == this@GradeSubjectDialog.currentClassId) {
                            invoke(item)
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
