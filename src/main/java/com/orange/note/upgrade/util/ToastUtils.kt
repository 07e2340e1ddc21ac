/*
 * Shows a short toast through the application context; null or empty text shows nothing.
 */
package com.orange.note.upgrade.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun showShortToast(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}
