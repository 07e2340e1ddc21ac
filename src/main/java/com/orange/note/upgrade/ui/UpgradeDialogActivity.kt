package com.orange.note.upgrade.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.orange.note.upgrade.UpgradeHelper

/**
 * Hosts the upgrade prompt when it is asked for from a context that is not an Activity.
 */
class UpgradeDialogActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after the process was killed: the Upgrade built before is gone (UpgradeHelper
        // throws), so there is no offer to show again and the screen closes.
        if (savedInstanceState != null && runCatching { UpgradeHelper.downloadUrl }.getOrNull() == null) {
            finish()
            return
        }
        val dialog = UpgradeDialog(this)
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }
}
