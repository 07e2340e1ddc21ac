/*
 * Bottom confirm dialog titled with a time label. It builds a form from the json string into its
 * frame and, on the second confirm action, passes the form's uiData to the inherited callback.
 */
package com.orange.note.home.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.orange.note.common.widget.BottomConfirmDialog
import com.orange.note.home.R
import com.orange.note.layout.FormViewFactory
import com.orange.note.layout.view.FormView

class PaperTabFilterDialog(
    ctx: Context,
    val json: String
) : BottomConfirmDialog(ctx) {

    override fun getLayoutId(): Int {
        return R.layout.home_dialog_paper_tab_filter
    }

    override fun getTitle(): String {
        return "生成时间"
    }

    private var filterView: FormView? = null

    override fun onContentInflated(view: View) {
        val content = view.findViewById<FrameLayout>(R.id.frame)
        filterView = FormViewFactory.getInstance().createForm(context, json)
        content.addView(filterView)
    }

    override fun onConfirm2() {
        // filterView is set only in onContentInflated, so confirming before that throws on the !!.
        // A null callback means the result is dropped.
        callback?.invoke(filterView!!.uiData)
    }
}
