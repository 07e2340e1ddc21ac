/*
 * Renders one student-workbook binding row: number, class and student names, then bind-state text,
 * its color and an action button, all chosen from bindState. The button's taps are registered so
 * the adapter's child-click listener can tell bind from unbind.
 */
package com.orange.note.home.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.home.R
import com.orange.note.home.http.model.StudentWorkbookBindModel

class WorkbookBindAdapter : BaseQuickAdapter<StudentWorkbookBindModel, BaseViewHolder>(R.layout.home_view_item_bind_workbook) {
    override fun convert(helper: BaseViewHolder, item: StudentWorkbookBindModel?) {
        helper.apply {
            setText(R.id.tv_no, item?.no)
            setText(R.id.tv_class_name, item?.className)
            setText(R.id.tv_student_name, item?.studentName)
            setText(R.id.tv_bind_state, if (item?.bindState == 0) "未绑定" else "已绑定") // 绑定状态 0-未绑定；1-已绑定。
            setTextColor(R.id.tv_bind_state, Color.parseColor(if (item?.bindState == 0) "#999999" else "#44D499"))
            // Routes taps on tv_button to the adapter's item-child click listener instead of the
            // row click.
            addOnClickListener(R.id.tv_button)
            // Only bindState 0 counts as unbound; any other value, or a null item where the
            // comparison is false, gets the unbind text, orange color and cancel background.
            if (item?.bindState == 0) {
                setTextColor(R.id.tv_button, Color.parseColor("#FFFFFF"))
                setText(R.id.tv_button, "绑定")
                setBackgroundRes(R.id.tv_button, R.drawable.common_dialog_confirm_button)
            } else {
                setTextColor(R.id.tv_button, Color.parseColor("#FF9838"))
                setText(R.id.tv_button, "解绑")
                setBackgroundRes(R.id.tv_button, R.drawable.common_dialog_cancel_button)
            }
        }
    }
}
