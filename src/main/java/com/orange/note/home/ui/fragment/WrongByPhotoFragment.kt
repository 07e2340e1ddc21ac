/*
 * Shows a web page of wrong problems by photo under a native row of filter chips, and passes the
 * chosen filters to that page. A change in the shared home data asks the exam-score view model for
 * school-year data. Its response rebuilds the filter row from the inputList array, drops the
 * cached dialogs and reloads the page. Tapping a chip opens a DynamicFilterDialog, cached per item
 * name, whose callback merges the choice into filterMap, sends it to the page as a filterChanged
 * event and retitles the chip. filterMap also feeds the page URL's query string, and a sticky
 * clear event empties it and restores the default chip titles.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent
import android.graphics.Color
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
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.event.ProblemListRefreshEvent
import com.orange.note.common.event.WrongFilterCallbackEvent
import com.orange.note.common.help.IWebViewHelper
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.manager.FilterCache
import com.orange.note.home.viewmodel.ExamScoreViewModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.DynamicFilterDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import java.net.URLEncoder

class WrongByPhotoFragment : BaseLazyFragment(), View.OnClickListener, IWebViewHelper.WebViewCallback {

    /**
     * Row of filter chips. It is assigned in onLazyLoad, so any access before that throws.
     */
    private lateinit var filterView: ViewGroup
    /**
     * Scoped to the activity, so changes to home data made elsewhere in the activity reach this
     * fragment.
     */
    private val homeVM: HomeViewModel2 by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java) }
    /**
     * Scoped to this fragment. It supplies the school-year response that defines the filter chips.
     */
    private val wrongVM: ExamScoreViewModel by lazy { ViewModelProvider(this).get(ExamScoreViewModel::class.java) }
    private val webViewHelper: IWebViewHelper by lazy { IWebViewHelper() }
    /**
     * Current filter choices keyed by parameter name. String values are sent as they are; other
     * values are serialized to JSON for the URL.
     */
    private val filterMap = mutableMapOf<String, Any>()
    /**
     * Holds one dialog per filter item name and reuses it, so checked choices survive reopening.
     * It is cleared whenever the filter row is rebuilt.
     */
    private val dialogMap = mutableMapOf<String, DynamicFilterDialog>()
    private var errorRateDialog: DynamicFilterDialog? = null

    /**
     * Set on pause and consumed on resume, to tell the page it is visible again.
     */
    private var hasOnStopped = false
    /**
     * Marks home data that changed while the fragment was not resumed, so the load waits for
     * onResume.
     */
    private var isNeedRefresh = false
    private var needChangeColor = false
    /**
     * Lets the first home data emission keep existing filters; every later emission clears them.
     */
    private var firstInit = true

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_wrong_by_photo
    }

    override fun getWebView(): WebView {
        return requireView().findViewById(R.id.web_view)
    }

    /**
     * Appends classId and every filter as &key=value to the configured base URL. The suffix starts
     * with &, so the base must already open its query. For example, classId 12 and filterMap
     * {importTime: "7", ids: [1,2]} append "&classId=12&importTime=7&ids=%5B1%2C2%5D".
     */
    override fun getWebViewUrl(): String {
        val builder = StringBuilder()
        val classId = AppSettings.getString("class_id")
        builder.append("&").append("classId").append("=").append(classId)
        if (CollectionUtils.isMapEmpty(filterMap).not()) {
            for ((key, value) in filterMap) {
                builder.append("&").append(key).append("=")
                if (value is String) {
                    // The single-argument encode uses the platform default charset.
                    builder.append(URLEncoder.encode(value))
                } else {
                    builder.append(URLEncoder.encode(JSON.toJSONString(value)))
                }
            }
        }
        return AppSettings.getString("page.problem.list.by.photo.h5.url") +  builder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results so the web helper can handle results for requests it started.
        webViewHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.iv_smart_class -> {
                    // The smart-class screen needs a chosen courseware; without one, only a toast
                    // is shown.
                    if (TextUtils.isEmpty(AppSettings.getString("courseware_id"))) {
                        ToastUtils.showMessage(requireContext(), "请选择好作业后再来使用智慧课堂功能哦")
                    } else {
                        // These ids are read as ints with 0 as the default, while the check above
                        // reads courseware_id as a string.
                        ARouter.getInstance()
                            .build("/home/smart_class")
                            .withInt("classId", AppSettings.getInt("class_id", 0))
                            .withInt("coursewareId", AppSettings.getInt("courseware_id", 0))
                            .withInt("chapterId", AppSettings.getInt("chapter_id", 0))
                            .withInt("type", AppSettings.getInt("workbook_type", 0))
                            .navigation()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webViewHelper.release()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProblemListRefreshEvent) {
        try {
            // Leaves a flag in the page's localStorage for the page's script to read; the page is
            // not reloaded.
            getWebView().evaluateJavascript("localStorage.setItem('problem-list-refresh', 'true');", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the first lazy load, because needLoadNow returns false. Both subscribers and all
     * filterView code depend on the registration and lookup done here.
     */
    override fun onLazyLoad() {
        EventBus.getDefault().register(this)
        webViewHelper.attachFragment(this, this)
        filterView = requireView().findViewById(R.id.ll_filter)
    }

    override fun onPause() {
        super.onPause()
        hasOnStopped = true
    }

    override fun onResume() {
        super.onResume()
        // Runs the load that the home data observer deferred.
        if (isNeedRefresh) {
            isNeedRefresh = false
            refreshData()
        }

        // After a pause, sends the page a lifecycle event with status 1.
        if (hasOnStopped) {
            hasOnStopped = false
            val json = org.json.JSONObject()
            try {
                json.put("status", "1")
                webViewHelper.sendNativeEvent("lifecycle", json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onSetObserver() {
        homeVM.homeInfoData.observe(this) {
            try {
                // Later home data invalidates the filters, so both the shared cache and the local
                // map are cleared.
                if (firstInit.not()) {
                    FilterCache.clear()
                    filterMap.clear()
                }
                firstInit = false
                // Loads at once only while resumed; otherwise onResume loads once.
                if (isResumed) {
                    isNeedRefresh = false
                    refreshData()
                } else {
                    isNeedRefresh = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A successful response rebuilds the filter row; on error, only its message is shown.
        wrongVM.schoolYearResult.observe(this) {
            val e = it.error
            if (null == e) {
                setFilterView(it.data as JSONObject?)
            } else {
                ToastUtils.showMessage(requireContext(), e.message)
            }
        }
    }

    /**
     * The subscription is sticky, so a clear event posted before registration is still delivered
     * when onLazyLoad registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: WrongFilterCallbackEvent) {
        try {
            // Only clear events have an effect; all others are ignored.
            if (event.isClear.not()) {
                return
            }
            filterMap.clear()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            // Children 0 and 1 get fixed default titles, and the rest get back the label stored in
            // their tag. A missing child or tag ends the loop silently, but the refresh below
            // still runs.
            filterView.getChildAt(1).findViewById<TextView>(R.id.tv_title).apply {
                this.text = "选择学生"
                this.setTextColor(Color.parseColor("#333333"))
            }
            filterView.getChildAt(0).findViewById<TextView>(R.id.tv_title).apply {
                this.text = "导入时间"
                this.setTextColor(Color.parseColor("#333333"))
            }
            for (i in 2 until filterView.childCount) {
                filterView.getChildAt(i).findViewById<TextView>(R.id.tv_title).apply {
                    this.text = (filterView.getChildAt(i).tag as JSONObject).getString("label")
                    this.setTextColor(Color.parseColor("#333333"))
                }
            }
        } catch (e: Exception) {
        }
        // Sends the now empty filter map to the page.
        refreshFilter()
    }

    override fun needLoadNow(): Boolean {
        return false
    }

    /**
     * Shows the cached dialog for this item name, or creates one, caches it and shows it.
     */
    private fun filterClick(item: JSONObject) {
        val serviceType = item.getString("serviceType")
        val dialog = dialogMap[item.getString("name")]
        if (dialog != null) {
            dialog.show()
        } else {
            val filterDialog = DynamicFilterDialog(requireContext(), item.getString("label"), item)
            filterDialog.setCallback {
                // The callback result maps a parameter name to a value. It is merged over
                // filterMap and replaces values under the same keys.
                val result = it as HashMap<*, *>
                filterMap.putAll((it as MutableMap<String, Any>))
                refreshFilter()
                try {
                    // The first result key selects that filter's checked tags in the dialog. The
                    // first tag's name becomes the chip title.
                    val key = result.keys.iterator().next() as String
                    val values = filterDialog.getCheckedTagMap()!!
                        .get(key)!!
                    val itemName = values.keys.iterator().next()
                    val isImportTime = item.getString("name") == "importTime"
                    // Finds the chip by identity with its tag, so only the row built from this
                    // same item object matches.
                    val index = (0 until filterView.childCount).first { filterView.getChildAt(it).tag === item }
                    val view = filterView.getChildAt(index)
                        .findViewById<TextView>(R.id.tv_title)
                    view.text = itemName
                    // The all option restores the default title in grey: importTime gets its fixed
                    // title, index 1 its fixed title and any other chip its label. Any other
                    // choice is shown in orange.
                    if (itemName == "全部") {
                        view.text = if (isImportTime) "导入时间" else if (index == 1) "选择学生" else item.getString("label")
                        view.setTextColor(Color.parseColor("#333333"))
                    } else {
                        view.setTextColor(Color.parseColor("#FF9838"))
                    }
                } catch (e: Exception) {
                }
            }
            dialogMap[item.getString("name")] = filterDialog
            dialogMap[item.getString("name")]?.show()
        }
    }

    /**
     * Reads the current ids from settings. The result arrives later through schoolYearResult.
     */
    private fun refreshData() {
        val schoolYearId = AppSettings.getString("schoolYearId")
        val classId = AppSettings.getString("class_id")
        val subjectId = AppSettings.getString("subject_id")
        val gradeId = AppSettings.getString("grade_id")
        wrongVM.loadSchoolYearScores(
            schoolYearId = schoolYearId,
            classId = classId,
            subjectId = subjectId,
            gradeId = gradeId
        )
    }

    private fun refreshFilter() {
        try {
            // Wraps filterMap in an org.json object, so the page gets the same keys as the URL.
            val jsonObject = org.json.JSONObject(filterMap)
            webViewHelper.sendNativeEvent("filterChanged", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds everything from a fresh response. Cached dialogs are dropped because they belong to
     * the old items, and the page is reloaded.
     */
    private fun setFilterView(json: JSONObject?) {
        errorRateDialog = null
        dialogMap.clear()
        webViewHelper.loadInitialUrl()
        requireView().findViewById<LinearLayout>(R.id.ll_filter).removeAllViews()
        val array = json?.getJSONArray("inputList")
        if (array != null) {
            // Each inputList entry becomes one chip. Its tag holds the entry, which is used later
            // to find and retitle the chip.
            for (i in 0 until array.size) {
                val item = array.getJSONObject(i)
                val itemView = LayoutInflater.from(
                    requireContext()
                ).inflate(
                    R.layout.home_item_wrong_filter_list,
                    requireView().findViewById<LinearLayout>(R.id.ll_filter),
                    false
                )
                requireView().findViewById<LinearLayout>(R.id.ll_filter).addView(itemView)
                itemView.tag = item
                val title = itemView.findViewById<TextView>(R.id.tv_title)
                val arrow = itemView.findViewById<ImageView>(R.id.iv_arrow)
                title.ellipsize = TextUtils.TruncateAt.END
                title.text = item.getString("label")
                itemView.setOnClickListener {
                    filterClick(item)
                }
            }
        }

        // While the flag is set, gives the fourth chip a fixed title in orange. A missing chip is
        // ignored, and the flag is reset either way.
        if (needChangeColor) {
            try {
                filterView.getChildAt(3)
                    .findViewById<TextView>(R.id.tv_title).apply {
                        text = "更多筛选"
                        setTextColor(Color.parseColor("#FFA230"))
                    }
            } catch (e: Exception) {
            }
            needChangeColor = false
        }

    }

}
