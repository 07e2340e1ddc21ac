/*
 * Shows a fixed no-grading-permission toast through the application instance.
 */
package com.orange.note.home.stroke.queue

import com.orange.note.common.BaseApp
import com.orange.note.common.util.ToastUtils

internal fun ShowNoPermissionToastAction() {
    ToastUtils.showMessage(BaseApp.getInstance(), "您无批改权限")
}
