/*
 * Runs firmware updates through the Nordic DFU library's base service, pointing the library's
 * progress notification at the pen settings screen.
 */
package com.orange.note.home.service

import android.app.Activity
import android.content.Intent
import android.os.IBinder
import androidx.annotation.Keep
import com.orange.note.home.ui.activity.PenSettingsActivity
import no.nordicsemi.android.dfu.DfuBaseService

@Keep
class DfuService : DfuBaseService() {
  /**
   * The DFU library opens this activity when its notification is tapped.
   */
  override fun getNotificationTarget(): Class<out Activity>? {
    return PenSettingsActivity::class.java
  }

  override fun onBind(intent: Intent): IBinder? {
    throw UnsupportedOperationException("Not yet implemented")
  }

  override fun isDebug(): Boolean {
    return true
  }
}
