/*
 * initView fills the views from UpgradeHelper, and initData reads the download URL and makes the
 * dialog uncancelable when the upgrade is forced. The update button either opens the app store or,
 * with storage permission, starts a download through UpgradeManager. DownloadCallback then shows
 * the progress and, on completion, turns the button into an install button. Each callback checks
 * isAdded because it may arrive after the fragment has been detached.
 */
package com.orange.note.upgrade.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.Button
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

/**
 * The upgrade prompt shown over a FragmentActivity: the same views and steps as UpgradeDialog.
 */
class UpgradeDialogFragment : BaseUpgradeDialogFragment() {

    private lateinit var updateButton: Button
    private lateinit var numberProgressBar: NumberProgressBar
    /**
     * Read in initData; onUpdateClick's !! relies on it having been set there.
     */
    private var downloadUrl: String? = null

    override fun getLayout(): Int = R.layout.upgrade_dialog

    override fun initView(view: View) {
        updateButton = view.findViewById(R.id.btn_update)
        numberProgressBar = view.findViewById(R.id.npb_progress)
        view.findViewById<TextView>(R.id.tv_title).text = UpgradeHelper.title
        view.findViewById<TextView>(R.id.tv_update_info).text = UpgradeHelper.message
        // The close row is hidden only when force is true; a null force counts as not forced.
        view.findViewById<View>(R.id.ll_close).visibility = if (UpgradeHelper.force == true) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        updateButton.setOnClickListener { onUpdateClick() }
    }

    override fun initData() {
        downloadUrl = UpgradeHelper.downloadUrl
        requireNonNull(downloadUrl)
        val force = UpgradeHelper.force == true
        // A forced upgrade cannot be dismissed by touching outside the dialog or by the back key.
        isCancelable = !force
        if (force) {
            // Returning true for the back key consumes it, so the dialog stays open.
            dialog?.setOnKeyListener { _: DialogInterface, keyCode: Int, _: KeyEvent -> keyCode == KeyEvent.KEYCODE_BACK }
        }
    }

    private fun onUpdateClick() {
        val ctx = requireContext()
        // When goAppMarket is true, the store page for the package is opened and nothing is
        // downloaded.
        if (UpgradeHelper.goAppMarket == true) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + UpgradeHelper.packageName)))
            } catch (e: ActivityNotFoundException) {
                ToastUtils.showShortToast(ctx, "未找到应用商店app")
            }
            return
        }
        // The permission is only checked here, not requested; without it, only a toast appears.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The application context is passed, so the download is not tied to this fragment's
            // activity.
            UpgradeManager.getInstance2().startDownload(ctx.applicationContext, downloadUrl!!, DownloadCallback())
        } else {
            ToastUtils.showShortToast(ctx, getString(R.string.no_permission_to_download))
        }
    }

    private inner class DownloadCallback : ProgressCallback {
    override fun onStart() {
        if (isAdded) {
            numberProgressBar.visibility = View.VISIBLE
            updateButton.visibility = View.GONE
        }
    }

    override fun onProgress(progress: Float, total: Long) {
        if (isAdded) {
            // progress is a fraction of 1, so 0.425 rounds to 43 of 100.
            numberProgressBar.max = 100
            numberProgressBar.progress = Math.round(100 * progress)
        }
    }

    override fun onComplete(file: File) {
        if (isAdded) {
            numberProgressBar.visibility = View.GONE
            updateButton.setText(R.string.update_lab_install)
            updateButton.visibility = View.VISIBLE
            // This replaces the update listener, so later taps install the file instead of
            // downloading again.
            updateButton.setOnClickListener {
                try {
                    UpgradeManager.getInstance2().install(requireContext(), file)
                } catch (e: IOException) {
                    // md5 mismatch or no installer: stay on the dialog and say so
                    e.printStackTrace()
                    ToastUtils.showShortToast(requireContext(), "安装包校验失败或无法安装")
                }
            }
        }
    }

    override fun onError(throwable: Throwable) {
        if (isAdded) {
            ToastUtils.showShortToast(requireContext(), throwable.message)
            // After an error the toast is shown and the dialog closes.
            dismissAllowingStateLoss()
        }
    }

    }

    companion object {
        /**
         * JvmStatic lets Java callers write UpgradeDialogFragment.newInstance().
         */
        @JvmStatic
        fun newInstance(): UpgradeDialogFragment = UpgradeDialogFragment()
    }
}
