/*
 * Gives app-wide access to a main-thread Handler, the shared ProgressDispatcher, and getters that
 * read the current Upgrade on every access. These getters therefore throw until a Builder has
 * built one, and they return the values from later rebuilds.
 */
package com.orange.note.upgrade

import android.os.Handler
import android.os.Looper
import com.orange.note.upgrade.download.ProgressDispatcher

object UpgradeHelper {
     val handler: Handler = Handler(Looper.getMainLooper())

    val dispatcher = ProgressDispatcher

    val apkDir get() = Upgrade.instance.apkDir

    val apkMd5 get() = Upgrade.instance.apkMd5

    val downloadUrl get() = Upgrade.instance.downloadUrl

    val autoInstall get() = Upgrade.instance.autoInstall

    val message get() = Upgrade.instance.message

    val packageName get() = Upgrade.instance.packageName

    val title get() = Upgrade.instance.title
    val force get() = Upgrade.instance.force
    val goAppMarket get() = Upgrade.instance.goAppMarket

}
