/*
 * Plays one short vibration pattern when vibrator_switch is on, after cancelling any vibration in
 * progress.
 */
package com.orange.note.home

import android.content.Context
import android.os.Vibrator
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp

object VibratorHelper {

    private val vibrator = BaseApp.getInstance().getSystemService(
        Context.VIBRATOR_SERVICE
    ) as Vibrator

    fun vibrate() {
        vibrator.cancel()
        if (AppSettings.getBooleanOrDefault("vibrator_switch", false)) {
            // Waits 100 ms, then vibrates 500 ms; -1 means no repeat.
            vibrator.vibrate(longArrayOf(100, 500), -1)
        }
    }
}
