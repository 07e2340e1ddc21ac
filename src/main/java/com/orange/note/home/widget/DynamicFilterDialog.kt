/*
 * Shows a bottom confirm dialog whose body is a form built at runtime from a JSON description,
 * which is either passed in or fetched by a suspend block. Once the content is inflated, the JSON
 * is obtained and a render is posted to a main-looper Handler. The render builds a FormView
 * through FormViewFactory and puts it in fl_dynamic. Confirming and the getters all read that same
 * FormView, so they have nothing to return until a render has finished.
 */
package com.orange.note.home.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.widget.BottomConfirmDialog
import com.orange.note.home.R
import com.orange.note.layout.FormViewFactory
import com.orange.note.layout.view.FormView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 动态筛选弹出窗口，后台返回UI描述信息后，自行解析并渲染
 */
class DynamicFilterDialog : BottomConfirmDialog {

    private var data: JSONObject? = null
    private var title: String? = null
    private var block: (suspend () -> JSONObject?)? = null
    private var formView: FormView? = null
    /**
     * Each dialog creates its own Handler on the main looper, so the removeCallbacksAndMessages
     * call in dismiss clears only this dialog's queued renders.
     */
    private val handler: Handler by lazy(MainHandlerProvider)

    constructor(ctx: Context, title: String?, data: JSONObject) : super(ctx) {
        this.title = title
        this.data = data
    }

    constructor(ctx: Context, title: String?, block: suspend () -> JSONObject?) : super(ctx) {
        this.title = title
        this.block = block
    }

    override fun getLayoutId(): Int {
        return R.layout.home_dialog_bottom_dynamic
    }

    override fun getTitle(): String {
        return title ?: "筛选"
    }

    override fun dismiss() {
        super.dismiss()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onContentInflated(view: View) {
        if (block != null) {
            // The block runs on GlobalScope's default dispatcher rather than the main thread. The
            // job is not bound to the dialog, so the view work is posted back through the handler.
            GlobalScope.launch {
                data = block?.invoke()
                postRender()
            }
        } else {
            postRender()
        }
    }

    override fun onConfirm2() {
        val uiData = formView?.uiData
        if (uiData != null) {
            callback?.invoke(uiData)
        }
    }

    /**
     * 获取错误率的取值范围
     */
    fun getWrongRateRange():String?{
        // Tag selections take precedence over the typed range: the first key of the first
        // non-empty group is returned. The !! throws if this is called before a form has been
        // rendered.
        if (formView?.checkedTagMap!!.size > 0){
            formView?.checkedTagMap!!.values.forEach {
                if (it.size > 0){
                    return it.keys.iterator().next()
                }
            }
        }
        val startStr = formView?.uiData?.get("startWrongRate")
        val endStr = formView?.uiData?.get("endWrongRate")

        // With start "20" and an empty end the result is "20%~100%". An empty start with end "50"
        // gives "0%~50%". Both empty gives null.
        if (TextUtils.isEmpty(startStr) && TextUtils.isEmpty(endStr)){
            return null
        }

        val builder = StringBuilder()
        if (!TextUtils.isEmpty(startStr)){
            builder.append(startStr)
            builder.append("%~")
        }else{
            builder.append("0%~")
        }
        if (!TextUtils.isEmpty(endStr)){
            builder.append(endStr)
            builder.append("%")
        }else{
            builder.append("100%")
        }

        return builder.toString()
    }

    /**
     * 从UI中获取数据
     */

    fun getCheckedTagMap():Map<String, Map<String, String>>?{
        return formView?.getCheckedTagMap()
    }

    private fun postRender() {
        handler.post {
            data?.run {
                try {
                    titleView?.text = title
                    // The JSON is serialized back to a string for the factory. If building throws,
                    // formView and the container keep their previous contents.
                    formView = FormViewFactory.getInstance().createForm(context, this.toJSONString())
                    findViewById<FrameLayout>(R.id.fl_dynamic).run {
                        removeAllViews()
                        addView(formView)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    private object MainHandlerProvider: () -> Handler {
        override fun invoke(): Handler {
            return Handler(Looper.getMainLooper())
        }
    }
}
