/*
 * Shows an upgrade prompt whose title, message, download URL and flags are read from UpgradeHelper
 * once, when initViews runs from onCreate. The update button either opens an app-market page or
 * asks UpgradeManager to download, passing the inner FileDownloadListener. That listener moves the
 * progress bar, turns the button into an install button on completion, and dismisses the dialog on
 * error. Its callbacks touch the views only while the dialog is showing, because the lateinit
 * views are bound only after setContentView.
 */
package com.orange.note.upgrade.ui

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.orange.note.upgrade.R
import com.orange.note.upgrade.UpgradeHelper
import com.orange.note.upgrade.listener.ProgressCallback
import com.orange.note.upgrade.manager.UpgradeManager
import com.orange.note.upgrade.util.ToastUtils
import com.orange.note.upgrade.widget.NumberProgressBar
import java.io.File
import java.io.IOException

class UpgradeDialog(context: Context) : Dialog(context, R.style.UpgradeDialog), View.OnClickListener {

    private lateinit var closeButton: ImageView
    private lateinit var updateButton: Button
    private lateinit var numberProgressBar: NumberProgressBar
    private lateinit var upgradeMessageView: TextView
    private lateinit var upgradeTitleView: TextView

    private var downloadUrl: String? = null
    private var upgradeTitle: String? = null
    private var upgradeMessage: String? = null
    /**
     * One listener is built with the dialog and reused for every download, so its lastProgress
     * carries over between attempts.
     */
    private val downloadCallback: FileDownloadListener = FileDownloadListener(context)

    /**
     * Needs onCreate to have run first: the !! below relies on initViews having set downloadUrl.
     * If either check fails, only a toast is shown and the dialog stays open.
     */
    private fun startDownload() {

        val write = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val read = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
            UpgradeManager.getInstance2().startDownload(context, this.downloadUrl!!, downloadCallback)
        } else {
            ToastUtils.showShortToast(context, context.getString(R.string.no_permission_to_download))
        }
    }

    private fun initViews() {
        closeButton = findViewById(R.id.iv_close)
        updateButton = findViewById(R.id.btn_update)
        numberProgressBar = findViewById(R.id.npb_progress)
        upgradeMessageView = findViewById(R.id.tv_update_info)
        upgradeTitleView = findViewById(R.id.tv_title)
        closeButton.setOnClickListener(this)
        updateButton.setOnClickListener(this)

        val llClose: LinearLayout = findViewById(R.id.ll_close)
        // Comparing with == true treats a null force flag as not forced, so the close row stays
        // visible.
        llClose.visibility = if (UpgradeHelper.force == true) View.GONE else View.VISIBLE

        // checkNotNull throws IllegalStateException when no URL is set, so a missing URL fails
        // while the dialog is being created, not on the first tap.
        downloadUrl = checkNotNull(UpgradeHelper.downloadUrl)
        upgradeTitle = UpgradeHelper.title
        upgradeMessage = UpgradeHelper.message
        upgradeMessageView.text = upgradeMessage
        upgradeTitleView.text = upgradeTitle

        if (UpgradeHelper.force == true) {
            setOnKeyListener(BackKeyListener())
        }
    }

    override fun onClick(v: View?) {
        handleClick(v)
    }

    /**
     * Shared by onClick and the companion's injectView, so both paths give the same behaviour for
     * the close and update views.
     */
    private fun handleClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> dismiss()
            R.id.btn_update -> {
                if (UpgradeHelper.goAppMarket == true) {
                    try {
                        // An app-market URI for UpgradeHelper.packageName. If no installed
                        // activity handles it, the catch below shows a toast and the dialog stays
                        // open.
                        val uri: Uri = Uri.parse("market://details?id=" + UpgradeHelper.packageName)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        ToastUtils.showShortToast(context, "未找到应用商店app")
                    }
                } else
                    startDownload()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upgrade_dialog)
        initViews()
    }

    private inner class FileDownloadListener(private val context: Context) : ProgressCallback {

        /**
         * Starts at 0f, so a first report of exactly 0 is dropped and the bar keeps its layout
         * value.
         */
        private var lastProgress: Float = 0f

        override fun onProgress(progress: Float, total: Long) {
            // Repeated identical fractions are skipped, so they cause no redraw. A fraction of
            // 0.456 becomes Math.round(45.6) = 46 out of a max of 100.
            if (lastProgress == progress) {
                return
            }
            if (isShowing) {
                numberProgressBar.progress = Math.round(100 * progress);
                numberProgressBar.max = 100
            }
            lastProgress = progress
        }

        override fun onComplete(file: File) {
            if (isShowing) {
                numberProgressBar.visibility = View.GONE
                updateButton.setText(R.string.update_lab_install)
                updateButton.visibility = View.VISIBLE
                // Replaces the dialog's own listener on this button, so later taps install the
                // finished file instead of starting another download.
                updateButton.setOnClickListener(InstallClickListener(file))
            }
        }

        override fun onError(throwable: Throwable) {
            if (isShowing) {
                ToastUtils.showShortToast(context, throwable.message)
                // Dismisses even when force is true, because the back-key block does not stop a
                // programmatic dismiss.
                dismiss()
            }
        }

        override fun onStart() {
            if (isShowing) {
                numberProgressBar.visibility = View.VISIBLE
                updateButton.visibility = View.GONE
            }
        }

        private inner class InstallClickListener(private val file: File) : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    UpgradeManager.getInstance2().install(context, file)
                } catch (e: IOException) {
                    // md5 mismatch or no installer: stay on the dialog and say so
                    e.printStackTrace()
                    ToastUtils.showShortToast(context, "安装包校验失败或无法安装")
                }
            }
        }

    }

    companion object {
        /** The click body that the woven closure (ViewMethodInvoker) runs. */
        @JvmStatic
        fun injectView(dialog: UpgradeDialog, view: View, joinPoint: org.aspectj.lang.JoinPoint) = dialog.handleClick(view)
    }

    // Consumes the back key so a forced upgrade cannot be dismissed.
    private class BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
            // Every other key returns false and goes through the dialog's normal handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
