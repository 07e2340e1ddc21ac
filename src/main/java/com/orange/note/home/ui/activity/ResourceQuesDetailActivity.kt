/*
 * Shows an H5 question page in a WebView driven by IWebViewHelper; the URL is the stored base URL
 * plus the knowledgeId and title injected by the router. The helper is bound in initViews,
 * receives activity results and is released in onDestroy. After the activity returns from being
 * stopped, it sends the page a "lifecycle" event. The menu opens a filter dialog whose chosen
 * key/value map is sent to the page as a "filterChanged" event.
 */
package com.orange.note.home.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.help.IWebViewHelper
import com.orange.note.common.util.DensityUtils
import com.orange.note.home.R
import com.orange.note.home.api2.ResourceRepository
import com.orange.note.home.widget.DynamicFilterDialog
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/resource/resource_ques_detail")
class ResourceQuesDetailActivity : BaseTitleActivity(), IWebViewHelper.WebViewCallback {
    @JvmField
    @Autowired(name = "title")
    var title: String? = null

    @JvmField
    @Autowired(name = "knowledgeId")
    var knowledgeId: String? = null

    /**
     * Created on first use, which is the bind call in initViews.
     */
    private val webViewHelper: IWebViewHelper by lazy { IWebViewHelper() }
    /**
     * Built on the first menu click and reused on later clicks.
     */
    private var filterDialog: DynamicFilterDialog? = null

    override fun getMenuTitle(): String = "筛选"

    override fun getTitleText(): String? = title

    override fun getLayoutId2(): Int = R.layout.home_activity_resource_ques_detail

    override fun initViews(savedInstanceState: Bundle?) {
        webViewHelper.bind(this, this)

        val drawable = ContextCompat.getDrawable(this, R.drawable.home_icon_dowm_arrow2)
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first. A missing drawable stays null and no icon is shown.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mTitleBar.menuTV.compoundDrawablePadding = DensityUtils.dp2px(this, 5f)
        mTitleBar.menuTV.setCompoundDrawables(null, null, drawable, null)
    }

    override fun getWebView(): WebView {
        return findViewById(R.id.web_view)
    }

    /**
     * In Kotlin string concatenation a null knowledgeId appends "null", and a null title appends
     * "null" as well.
     */
    override fun getWebViewUrl(): String {

        // The stored URL must already hold a query string, since parameters are appended with "&".
        // For example, knowledgeId "12" and title "A" append
        // "&knowledgePointList=[12]&knowledgePointName=A", with any % & # + = in the title
        // percent-encoded so it cannot split or cut the query.
        return AppSettings.getString("page.curated.question.bank.detail.h5.url")+ "&knowledgePointList=[" + knowledgeId + "]&knowledgePointName="+ title?.replace(Regex("[%&#+=]")) { Uri.encode(it.value) }
    }

    /**
     * Page titles are ignored, so the title bar keeps the routed title.
     */
    override fun onReceivedTitle(title: String?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webViewHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        webViewHelper.release()
    }
    /**
     * Starts false, so the first onResume after creation sends no event.
     */
    private var needsRefresh = false // 标记是否需要刷新

    override fun onStop() {
        super.onStop()
        // Set on every stop, so each later return to the foreground sends exactly one event.
        needsRefresh = true // 页面进入后台时设置标记
    }

    override fun onResume() {
        super.onResume()
        // 检查是否需要刷新（即：从后台回到前台）
        if (needsRefresh) {
            needsRefresh = false // 重置标记，避免重复刷新
            // 通知网页页面已回到前台
            val json = JSONObject()
            try {
                // The status is sent as the string "1", not a number.
                json.put("status", "1")
                webViewHelper.sendNativeEvent("lifecycle", json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
    override fun onMenuClick() {
        try {
            // Ids are read at click time, but they reach the dialog only on the click that creates
            // it.
            val subjectId = AppSettings.getString("subject_id")
            val gradeId = AppSettings.getString("grade_id")
            val params = mapOf(
                "subjectId" to subjectId,
                "gradeId" to gradeId
            )
            // Not run here; the dialog invokes this suspend call itself.
            val apiCall = suspend { ResourceRepository().fetchPaperDetail(params).content }

            if (filterDialog == null) {
                filterDialog = DynamicFilterDialog(this, "筛选", apiCall).apply {
                    setCallback { map ->
                        val jsonData = JSONObject()
                        (map as HashMap<String, String>).forEach { (key, value) ->
                            jsonData.put(key, value)
                        }
                        webViewHelper.sendNativeEvent("filterChanged",
                            jsonData
                        )
                    }
                }
            }
            filterDialog?.show()
        } catch (ex: Exception) {
            // Any failure building or showing the dialog is printed and swallowed.
            ex.printStackTrace()
        }
    }
}
