/*
 * Shows a web page listing wrong problems for the current class inside a WebView, and drives its
 * filters from a native filter bar above it. Class scores loaded through ExamScoreViewModel return
 * an "inputList", and each entry becomes a clickable filter item. A click opens either a routed
 * screen or a DynamicFilterDialog. Values chosen in dialogs or posted as sticky
 * WrongFilterCallbackEvent are merged into filterMap and sent to the page as a "filterChanged"
 * native event. Changes to home info from the activity-scoped HomeViewModel2 clear the filters and
 * reload scores, or defer the reload until resume. Titles are addressed by their position 0 to 3
 * in the bar, so the code assumes inputList arrives in that order.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.event.WrongFilterCallbackEvent
import com.orange.note.common.help.IWebViewHelper
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.api2.JsonRepository
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.viewmodel.ExamScoreViewModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.DynamicFilterDialog
import com.orange.note.singleclick.SingleClick
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import java.net.URLEncoder

/**
 * Handles clicks for the smart class icon, and gives IWebViewHelper its WebView and start URL
 * through WebViewCallback.
 */
class WrongOnlineSchoolFragment : BaseLazyFragment(), View.OnClickListener, IWebViewHelper.WebViewCallback {

    /**
     * Scoped to the activity, so this fragment sees the same home info as other fragments of that
     * activity. wrongVM below is scoped to this fragment only.
     */
    private val homeVM by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java) }

    private val wrongVM by lazy { ViewModelProvider(this).get(ExamScoreViewModel::class.java) }

    private val webViewHelper by lazy { IWebViewHelper() }

    /**
     * Assigned in onLazyLoad. Reading it before then throws UninitializedPropertyAccessException,
     * which the "moreFilter" event branch catches.
     */
    private lateinit var filterView: ViewGroup

    /**
     * Current filter values keyed by parameter name. They are serialized into the page URL and
     * into each "filterChanged" event, and a later put replaces the value under the same key.
     */
    private val filterMap = mutableMapOf<String, Any>()

    /**
     * Caches generic filter dialogs by the item's "name", so reopening one keeps its selection. It
     * is cleared whenever the filter bar is rebuilt.
     */
    private val dialogMap = mutableMapOf<String, DynamicFilterDialog>()

    private var errorRateDialog: DynamicFilterDialog? = null

    /**
     * Set in onPause. It makes the next onResume send a "lifecycle" event to the page.
     */
    private var hasOnStopped = false

    /**
     * Set when home info changes while the fragment is not resumed, so that onResume reloads
     * scores once.
     */
    private var isNeedRefresh = false

    /**
     * Records that the "more" filter title should be recolored once the bar exists.
     */
    private var needChangeColor = false

    /**
     * The first home info emission keeps existing filters, for example ones already set by sticky
     * events. Every later emission clears them.
     */
    private var firstInit = true

    private fun filterClick(item: JSONObject) {
        // Dispatches on the item's serviceType. Types not listed here all fall through to a
        // generic dialog.
        when (item.getString("serviceType")) {
            "problemOriginSelector" ->
                ARouter.getInstance()
                    .build("/wrong/wrong_filter_source")
                    .withString("filterKey", item.getString("name"))
                    .navigation()

            "moreScreenSelector" -> {
                // getInteger gives null for a missing key, so ?.toString() passes null extras
                // instead of throwing.
                val userInfoMap = item.getJSONObject("userInfoMap")
                val gradeId = userInfoMap.getInteger("gradeId")?.toString()
                val subjectId = userInfoMap.getInteger("subjectId")?.toString()
                val editionId = userInfoMap.getInteger("editionId")?.toString()
                ARouter.getInstance()
                    .build("/wrong/wrong_filter_more")
                    .withString("gradeId", gradeId)
                    .withString("subjectId", subjectId)
                    .withString("editionId", editionId)
                    .navigation()
            }

            "errorRateSelector" -> {
                // The error rate dialog is built only once, so its selection survives reopening.
                // setFilterView resets it to null.
                if (errorRateDialog == null) {
                    val dialog = DynamicFilterDialog(
                        requireContext(), item.getString("label")
                    ) {
                        // Unlike the generic dialogs, no item JSON is passed here. The dialog gets
                        // a lambda that returns the default JSON content from JsonRepository
                        // instead.
                        JsonRepository().fetchDefaultJson().content
                    }
                    dialog.setCallback {
                        val values = it as Map<String, String>
                        val checkedLabel = dialog.getWrongRateRange()
                        try {
                            if (checkedLabel != null) {
                                val tvTitle = filterView.getChildAt(1)
                                    .findViewById<TextView>(R.id.tv_title)
                                var shownLabel = checkedLabel
                                // For example, an 8-character range label "ABCDEFGH" is shown as
                                // "ABCDEF...", while a label of 6 characters or fewer is shown
                                // whole.
                                if (checkedLabel.length > 6) {
                                    shownLabel = checkedLabel.substring(0, 6) + "..."
                                }
                                tvTitle.text = shownLabel
                                tvTitle.setTextColor(android.graphics.Color.parseColor("#FFA230"))
                            } else {
                                val tvTitle = filterView.getChildAt(1)
                                    .findViewById<TextView>(R.id.tv_title)
                                tvTitle.text = "错误率"
                                tvTitle.setTextColor(android.graphics.Color.parseColor("#333333"))
                            }
                        } catch (_: Exception) {
                        }
                        // This runs after the title try block, and title errors are swallowed, so
                        // the filter is still applied and pushed even if the bar item is missing.
                        filterMap.putAll(values)
                        refreshFilter()
                    }
                    errorRateDialog = dialog
                }
                errorRateDialog?.show()
            }

            else -> {
                // A cached dialog for this name is shown as is, keeping its earlier checked tags.
                val dialog = dialogMap[item.getString("name")]
                if (dialog != null) {
                    dialog.show()
                    return
                }
                val filterDialog = DynamicFilterDialog(
                    requireContext(), item.getString("label"), item
                )
                filterDialog.setCallback {
                    val values = it as HashMap<String, String>
                    filterMap.putAll(values)
                    refreshFilter()

                    try {
                        // Takes the first key of the returned values and the first checked label
                        // under that key. For example, values {"studentId":"12"} reads
                        // checkedTagMap["studentId"]. Empty values throw NoSuchElementException,
                        // which is caught, and the title stays unchanged.
                        val key = values.keys.iterator().next()
                        val checkedTagMap = filterDialog.getCheckedTagMap()
                        val checkedLabel = checkedTagMap!![key]!!.keys.iterator().next()
                        val tvTitle = filterView.getChildAt(2)
                            .findViewById<TextView>(R.id.tv_title)
                        tvTitle.text = checkedLabel
                        // When the checked label equals this literal, the title goes back to its
                        // default text and plain color instead of showing the label.
                        if (checkedLabel == "全部") {
                            tvTitle.text = "选择学生"
                            tvTitle.setTextColor(android.graphics.Color.parseColor("#333333"))
                        } else {
                            tvTitle.setTextColor(android.graphics.Color.parseColor("#FF9838"))
                        }
                    } catch (_: Exception) {

                    }
                }

                dialogMap[item.getString("name")] = filterDialog

                dialogMap[item.getString("name")]?.show()
            }
        }
    }


    @SingleClick
    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.iv_smart_class -> {
                    // Smart class needs a stored courseware id. Without one, a toast is shown and
                    // navigation stops. Every id passed below defaults to 0 when missing.
                    if (TextUtils.isEmpty(GlobalSettings.getString(GlobalSettings.COURSEWARE_ID))) {
                        ToastUtils.showMessage(requireContext(), "请选择好作业后再来使用智慧课堂功能哦")
                        return
                    }
                    ARouter.getInstance().build("/home/smart_class")
                        .withInt("classId", GlobalSettings.getInt("class_id", 0))
                        .withInt("coursewareId", GlobalSettings.getInt(GlobalSettings.COURSEWARE_ID, 0))
                        .withInt("chapterId", GlobalSettings.getInt(GlobalSettings.CHAPTER_ID, 0))
                        .withInt("type", GlobalSettings.getInt(GlobalSettings.WORKBOOK_TYPE, 0))
                        .navigation()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * requireView() throws if the fragment's view has not been created yet.
     */
    override fun getWebView(): WebView {
        return requireView().findViewById(R.id.web_view)
    }


    /**
     * Appends a query string starting with "&" directly to the base URL read from settings. For
     * example, classId "5" with filterMap {rate:"0-30", tags:[1,2]} gives
     * "&classId=5&rate=0-30&tags=%5B1%2C2%5D".
     */
    override fun getWebViewUrl(): String {
        val sb = StringBuilder()
        val classId = GlobalSettings.getString("class_id")
        sb.append("&").append("classId").append("=").append(classId)
        if (!CollectionUtils.isMapEmpty(filterMap)) {
            for ((key, value) in filterMap) {
                sb.append("&").append(key).append("=")
                // String values are URL-encoded as they are. Any other value is first turned into
                // JSON text by fastjson and then encoded.
                if (value is String) sb.append(URLEncoder.encode(value))
                else sb.append(URLEncoder.encode(JSON.toJSONString(value)))
            }
        }
        return GlobalSettings.getString("page.problem.list.h5.url") + sb
    }

    override fun onSetObserver() {
        // Observed with this fragment's lifecycle, so updates arrive even while this fragment's
        // view is not resumed.
        homeVM.homeInfoData.observe(this) {
            // Clearing FilterCache together with filterMap keeps both empty after the class or
            // subject changes.
            try {
                if (!firstInit) {
                    FilterCache.clear()
                    filterMap.clear()
                }
                firstInit = false
                // If the fragment is not resumed, the load is only flagged here and happens in
                // onResume.
                if (isResumed) {
                    isNeedRefresh = false
                    refreshData()
                } else isNeedRefresh = true
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Each score result rebuilds the filter bar from its data. An error result only shows its
        // message and leaves the bar as it is.
        wrongVM.classResult.observe(this) {
            val error = it.getError()
            if (error == null) {
                val data = it.getData()
                setFilterView(data)
            } else {
                ToastUtils.showMessage(requireContext(), error.message)
            }
        }
    }

    private fun setFilterView(data: JSONObject?) {
        // 清除原有错误率
        errorRateDialog = null
        dialogMap.clear()
        // Reloads the page from its start URL, so the page starts again with the current filterMap
        // encoded in the URL.
        webViewHelper.loadInitialUrl()
        requireView().findViewById<LinearLayout>(R.id.ll_filter).removeAllViews()
        val jsonArray = data?.getJSONArray("inputList")

        if (jsonArray != null) {
            for (i in 0 until jsonArray.size) {
                val item = jsonArray.getJSONObject(i)
                // Inflated with attachToRoot false and then added by hand, so the parent's layout
                // params apply and the view is added exactly once.
                val filterItem = LayoutInflater.from(requireContext()).inflate(
                    R.layout.home_item_wrong_filter_list,
                    requireView().findViewById(R.id.ll_filter),
                    false
                )
                requireView().findViewById<LinearLayout>(R.id.ll_filter)
                    .addView(filterItem)
                val tvTitle = filterItem.findViewById<TextView>(R.id.tv_title)
                val ivArrow = filterItem.findViewById<ImageView>(R.id.iv_arrow)
                tvTitle.ellipsize = TextUtils.TruncateAt.END
                tvTitle.text = item.getString("label")
                // Each listener captures its own item, so a click always opens the dialog or
                // screen for that position.
                filterItem.setOnClickListener {
                    filterClick(item)
                }
            }
        }
        // Applies the deferred "moreFilter" color now that child 3 exists. The flag is cleared
        // either way.
        if (needChangeColor) {
            try {
                val tvTitle = filterView.getChildAt(3)
                    .findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "更多筛选"
                tvTitle.setTextColor(android.graphics.Color.parseColor("#FFA230"))
            } catch (_: Exception) {
            }
            needChangeColor = false
        }

    }

    /**
     * Reads the current selections from settings. The result comes back through classResult, which
     * rebuilds the bar.
     */
    private fun refreshData() {
        val schoolYearId = GlobalSettings.getString("schoolYearId")
        val classId = GlobalSettings.getString("class_id")
        val subjectId = GlobalSettings.getString("subject_id")
        val gradeId = GlobalSettings.getString("grade_id")
        wrongVM.loadClassScores(schoolYearId, classId, subjectId, gradeId)
    }

    override fun needLoadNow(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_wrong_online_school
    }

    /**
     * EventBus is registered before filterView is assigned. A sticky event delivered during
     * register() can therefore find filterView uninitialized, and the "moreFilter" branch then
     * falls back to needChangeColor.
     */
    override fun onLazyLoad() {
        EventBus.getDefault().register(this)
        webViewHelper.attachFragment(this, this)
        filterView = requireView().findViewById(R.id.ll_filter)
    }

    override fun onResume() {
        super.onResume()
        if (isNeedRefresh) {
            isNeedRefresh = false
            refreshData()
        }
        // Tells the page it is visible again, with status "1", but only after an onPause. A first
        // resume sends nothing.
        if (hasOnStopped) {
            hasOnStopped = false
            val jsonObject = org.json.JSONObject()
            try {
                jsonObject.put("status", "1")
                webViewHelper.sendNativeEvent("lifecycle", jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Every pause arms the "lifecycle" event for the next resume.
        hasOnStopped = true
    }

    /**
     * Undoes what onLazyLoad set up: releases the web helper and unregisters from EventBus.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webViewHelper.release()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so the last posted event also reaches this fragment when it registers. Titles are
     * updated first, then the values are merged and pushed to the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: WrongFilterCallbackEvent) {
        try {
            // A clear event empties filterMap before its own values are merged, so it replaces the
            // filters instead of adding to them. All four titles go back to their default text and
            // plain color.
            if (event.isClear) {
                filterMap.clear()
                try {
                    val tvTitle = filterView.getChildAt(0)
                        .findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = "错题来源"
                    tvTitle.setTextColor(android.graphics.Color.parseColor("#333333"))
                    val tvTitle1 = filterView.getChildAt(1)
                        .findViewById<TextView>(R.id.tv_title)
                    tvTitle1.text = "错误率"
                    tvTitle1.setTextColor(android.graphics.Color.parseColor("#333333"))

                    val tvTitle2 = filterView.getChildAt(2)
                        .findViewById<TextView>(R.id.tv_title)
                    tvTitle2.text = "选择学生"
                    tvTitle2.setTextColor(android.graphics.Color.parseColor("#333333"))

                    val tvTitle3 = filterView.getChildAt(3)
                        .findViewById<TextView>(R.id.tv_title)
                    tvTitle3.text = "更多筛选"
                    tvTitle3.setTextColor(android.graphics.Color.parseColor("#333333"))


                } catch (ex: Exception) {
                }


            }
            if (event.type != null) {
                when (event.type) {
                    "problemOriginSelector" -> {
                        try {
                            val tvTitle = filterView.getChildAt(0)
                                .findViewById<TextView>(R.id.tv_title)
                            if (TextUtils.isEmpty(event.checkedLabel)) {
                                tvTitle.text = "错题来源"
                                tvTitle.setTextColor(android.graphics.Color.parseColor("#333333"))
                            } else {
                                // For example, a source label "ABCDEFGHIJ" is shown as
                                // "ABCDEF...". A null label counts as length 0 and is left as it
                                // is.
                                val shownLabel =
                                    if ((event.checkedLabel?.length ?: 0) > 6) event.checkedLabel!!
                                        .substring(0, 6) + "..." else event.checkedLabel
                                tvTitle.text = shownLabel
                                tvTitle.setTextColor(android.graphics.Color.parseColor("#FFA230"))
                            }
                        } catch (ex: Exception) {
                        }
                    }

                    "errorRateSelector" -> {
                        try {
                            val tvTitle = filterView.getChildAt(1)
                                .findViewById<TextView>(R.id.tv_title)
                            // Unlike the source branch, this branch has no empty check. Any label,
                            // even null, gets the highlight color.
                            val shownLabel =
                                if ((event.checkedLabel?.length ?: 0) > 6) event.checkedLabel!!
                                    .substring(0, 6) + "..." else event.checkedLabel
                            tvTitle.text = shownLabel
                            tvTitle.setTextColor(android.graphics.Color.parseColor("#FFA230"))
                        } catch (ex: Exception) {
                        }
                    }


                    "moreFilter" -> {
                        try {
                            val tvTitle = filterView.getChildAt(3)
                                .findViewById<TextView>(R.id.tv_title)
                            tvTitle.text = "更多筛选"
                            tvTitle.setTextColor(android.graphics.Color.parseColor("#FFA230"))
                        } catch (ex: Exception) {
                            // filter bar not ready yet: apply the color once it is built
                            if (ex is UninitializedPropertyAccessException) {
                                needChangeColor = true
                            }
                        }
                    }

                    "moreFilterClear" -> {
                        try {
                            val tvTitle = filterView.getChildAt(3)
                                .findViewById<TextView>(R.id.tv_title)
                            tvTitle.text = "更多筛选"
                            tvTitle.setTextColor(android.graphics.Color.parseColor("#333333"))
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
            // Null values are skipped, so they never remove a key. Non-null values overwrite
            // existing keys.
            for ((k, v) in event.values) if (v != null) filterMap[k] = v
            refreshFilter()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun refreshFilter() {
        try {
            // Builds an org.json object from filterMap and sends it to the page. Failures are only
            // printed, so a bad value never breaks the caller.
            val jsonObject = org.json.JSONObject(filterMap)
            webViewHelper.sendNativeEvent("filterChanged", jsonObject)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the web helper so it can handle activities started from the
        // page.
        webViewHelper.onActivityResult(requestCode, resultCode, data)
    }

}
