package com.orange.note.home.ui.activity

import com.orange.note.common.widget.CommonDialog

/** The transfer dialog's confirmed ids (fromWorkbookCopyId, toWorkbookCopyId) go to the server. */
class TransferCallback(private val activity: LayingCodeWorkbookBindActivity) : (Any?) -> Unit {
    override fun invoke(params: Any?) {
        @Suppress("UNCHECKED_CAST")
        val map = params as? Map<String, String> ?: return
        activity.showLoading()
        activity.viewModel.updateParams(map)
    }
}

/** Confirming the force-unbind warning unbinds the copy from its student despite its corrections. */
class UnbindListener(private val activity: LayingCodeWorkbookBindActivity) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        activity.showLoading()
        activity.viewModel.saveWorkbook(
            activity.workBookBindInfoModel?.unitClassStudentId,
            activity.workBookBindInfoModel?.workbookCopyId,
            true
        )
    }

    override fun onCancel() {}
}

/**
 * The student already holds another copy: confirming first unbinds that copy (forced, after one more
 * warning, when it has corrections) and then binds this one.
 */
class BindConfirmListener(
    private val hasCorrect: Boolean,
    private val activity: LayingCodeWorkbookBindActivity,
    private val studentName: String,
    private val workbookName: String?,
    private val otherWorkbookCopyId: Int
) : CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        if (hasCorrect) {
            CommonDialog(
                activity,
                "解除绑定",
                "学生\"" + studentName + "\"的作业本【" + (workbookName ?: "") + "】[编号" + otherWorkbookCopyId +
                    "]已被批改，若强制解除绑定，该作业本关联学生的批改数据将不复存在。您确定要执行强制解除绑定操作吗？",
                "取消",
                "确定"
            ).apply {
                setListener(object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() = rebind(true)
                    override fun onCancel() {}
                })
            }.show()
        } else {
            rebind(false)
        }
    }

    private fun rebind(force: Boolean) {
        activity.showLoading()
        activity.viewModel.syncWorkbook(
            activity.workBookBindInfoModel?.unitClassStudentId,
            activity.workBookBindInfoModel?.workbookCopyId,
            otherWorkbookCopyId,
            force
        )
    }

    override fun onCancel() {}
}
