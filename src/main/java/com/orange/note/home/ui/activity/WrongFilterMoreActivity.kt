/*
 * Shows a filter form whose layout comes from the server and stores the user's choices in the
 * shared FilterCache. Loading sends grade, subject, edition and the current
 * FilterCache.selectedFilters to ExamScoreViewModel. The result comes back through editionResult,
 * and FormViewFactory turns its JSON into a FormView with this activity as the more-click
 * listener. A more-click opens a picker page that carries the field's current value, and
 * onActivityResult writes the picked map back into the field named by selectedName. Reset clears
 * the cache and reloads; confirm replaces the cache with the form values, posts a
 * WrongFilterCallbackEvent and closes.
 */
package com.orange.note.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.event.WrongFilterCallbackEvent
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.viewmodel.ExamScoreViewModel
import com.orange.note.layout.FormViewFactory
import com.orange.note.layout.OnMoreClickListener
import com.orange.note.layout.view.FormView
import org.greenrobot.eventbus.EventBus

@Route(path = "/wrong/wrong_filter_more")
class WrongFilterMoreActivity : BaseTitleActivity(), View.OnClickListener, OnMoreClickListener {

    @Autowired(name = "gradeId")
    @JvmField
    var gradeId: String? = null

    @Autowired(name = "subjectId")
    @JvmField
    var subjectId: String? = null

    @Autowired(name = "editionId")
    @JvmField
    var editionId: String? = null

    private val filterViewModel by viewModels<ExamScoreViewModel>()
    /**
     * Null until the first successful response with data; replaced by each later one, and read by
     * confirm, more-clicks and activity results.
     */
    private var filterLayoutView: FormView? = null
    /**
     * Request codes set on the dispatched page action for knowledge.exam and custom.tag pages;
     * onActivityResult handles both the same way.
     */
    private val moreRequestCode = 1001
    private val resultRequestCode = 1002
    /**
     * Name of the field whose more-click opened the last picker page; the returned map is written
     * into this field.
     */
    private var selectedName: String? = null

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_wrong_filter_more
    }

    override fun getTitleText(): String? {
        return "更多筛选"
    }

    override fun initViews(bundle: Bundle?) {
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        requestFilterData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every value of editionResult, from the first load or from a reset, goes to
        // handleFilterResult.
        filterViewModel.run {
            this.editionResult.observe(this@WrongFilterMoreActivity) {
                handleFilterResult(it)
            }
        }
    }

    private fun requestFilterData() {
        showLoading()
        // Sends the cached selections so the returned form can reflect them; after a reset the map
        // is empty.
        filterViewModel.loadEditionScores(gradeId, subjectId, editionId, FilterCache.selectedFilters)
    }

    private fun handleFilterResult(result: Result2<*>) {
        // Loading is dismissed on success and on error.
        dismissLoading()
        if (result.error == null) {
            // The old form is removed before the new one is added, so the container holds at most
            // one form; with null data it is left empty.
            findViewById<FrameLayout>(R.id.fl_dynamic).removeAllViews()
            val json = result.data as JSONObject?
            if (null != json) {
                FormViewFactory.getInstance().createFormWithListener(this, json.toJSONString(), this)
                    .also {
                        filterLayoutView = it
                        findViewById<FrameLayout>(R.id.fl_dynamic).addView(filterLayoutView)
                    }
            }
        } else {
            // On error the current form stays in place and only a toast is shown.
            ToastUtils.showMessage(this, result.error?.message)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_reset -> {
                // Clearing first makes the reload request a form with no selections.
                FilterCache.selectedFilters.clear()
                requestFilterData()
            }

            R.id.tv_confirm -> {
                val result = filterLayoutView?.getUiData()
                if (null != result) {
                    // The cache is replaced, not merged, so keys the form did not return are
                    // dropped.
                    FilterCache.selectedFilters.clear()
                    FilterCache.selectedFilters.putAll(result)
                    // Any value other than "-1" counts as a custom filter: {a: "-1", b: "3"} posts
                    // "moreFilter", while all "-1" values post "moreFilterClear".
                    var hasCustomFilter = false
                    result.values.forEach {
                        if (it != "-1") hasCustomFilter = true
                    }
                    EventBus.getDefault().post(
                        WrongFilterCallbackEvent(
                            result,
                            false,
                            if (hasCustomFilter) "moreFilter"
                            else "moreFilterClear"
                        )
                    )
                }
                // Closes even when no form was built; in that case the cache is untouched and no
                // event is posted.
                finish()
            }
        }
    }

    /**
     * Only page actions are handled; page types other than the two below are dispatched without a
     * request code or selectValue.
     */
    override fun onClickMore(name: String?, actionEntity: ActionEntity?, api: ActionEntity?, selectedId: String?) {
        selectedName = name
        if (actionEntity?.type == "page") {
            if (actionEntity.page.type == "knowledge.exam") {
                actionEntity.page.requestCode = moreRequestCode
                // The field's current value goes to the picker as selectValue, in a new map when
                // userInfo is empty and otherwise added to the existing map.
                val selectValue = filterLayoutView?.uiData?.get(name)
                if (CollectionUtils.isMapEmpty(actionEntity.page.userInfo)) {
                    val userInfo = mutableMapOf<String, Any?>()
                    userInfo["selectValue"] = selectValue
                    actionEntity.page.userInfo = userInfo
                } else {
                    actionEntity.page.userInfo["selectValue"] = selectValue
                }
            } else if (actionEntity.page.type == "custom.tag") {
                actionEntity.page.requestCode = resultRequestCode
                val selectValue = filterLayoutView?.uiData?.get(name)
                if (CollectionUtils.isMapEmpty(actionEntity.page.userInfo)) {
                    val userInfo = mutableMapOf<String, Any?>()
                    userInfo["selectValue"] = selectValue
                    actionEntity.page.userInfo = userInfo
                } else {
                    actionEntity.page.userInfo["selectValue"] = selectValue
                }
            }
            ActionDispatcher.execute(this, actionEntity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that returns any result code other than RESULT_OK leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        try {
            if (requestCode == moreRequestCode) {
                // The resultMap extra is cast to a map; a value of another type throws, and the
                // catch below only prints the trace, leaving the field as it was.
                filterLayoutView?.setComponentUiData(selectedName, data?.getSerializableExtra("resultMap") as HashMap<String?, String?>?)
            } else if (requestCode == resultRequestCode) {
                filterLayoutView?.setComponentUiData(selectedName, data?.getSerializableExtra("resultMap") as HashMap<String?, String?>?)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
