package com.orange.note.upgrade.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Hosts the upgrade prompt when it is asked for from a context that is not an Activity.
 */
class UpgradeDialogActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val dialog = UpgradeDialog(this)
            dialog.setOnDismissListener { finish() }
            dialog.show()
        }
    }
}
