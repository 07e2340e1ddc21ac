/*
 * Runs the pen settings screen. It shows and changes three on/off preferences and a dot-correction
 * mode (0 or 2) kept in AppSettings, and shows the connected pen's name, address, battery,
 * firmware update state and speech model download state. initViews copies AppSettings and
 * PenManager state into views fetched through getCachedView. User actions either write AppSettings
 * directly or go through PenViewModel, whose LiveData results come back to onPenNameResult and
 * onDotCorrectResult; both hide the loading indicator that the action showed. downloadListener is
 * added in initViews and removed in onDestroy, and pendingRefresh makes onResume rebuild the views
 * once after the user leaves to change pens.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.action.FileDownloader
import com.orange.note.common.action.PenManager
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.BatteryView
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.CommonEditDialog
import com.orange.note.common.widget.TipsSwitchView
import com.orange.note.home.R
import com.orange.note.home.tts.MediaPlayManager
import com.orange.note.home.viewmodel.PenViewModel
import com.orange.note.home.widget.PenUpdateDialog
import com.orange.note.pen.BasePenDriver
import com.orange.note.singleclick.SingleClick
import kotlinx.coroutines.launch
import java.io.File

@Route(path = "/home/pen_settings")
class PenSettingsActivity : BaseTitleActivity(), View.OnClickListener, TipsSwitchView.SwitchChangeListener {

    /**
     * Set when the user leaves to pick another pen, so that the next onResume reruns initViews
     * once and shows the new pen's data.
     */
    private var pendingRefresh: Boolean = false

    /**
     * Maps view ids to views already found, so that each repeated lookup below skips findViewById.
     */
    val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * A null result from findViewById is not cached, so a missing id is searched for again on
     * every call.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    private val viewModel by viewModels<PenViewModel>()

    /**
     * Created on the first tap of the update label; later taps reuse the same dialog and set its
     * actions again before showing it.
     */
    internal val otaDialog by lazy { PenUpdateDialog(this) }

    /**
     * Observers are registered once here, so results from bindPen and updatePenStatus reach this
     * activity only while it is at least started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.penBindResult.observe(this) { result ->
            onPenNameResult(result)
        }
        viewModel.penStatusResult.observe(this) { result ->
            onDotCorrectResult(result)
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_swtich
    }

    /**
     * Also called from onResume when pendingRefresh is set, so every value here is read again from
     * AppSettings and PenManager rather than from the views.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        (getCachedView(R.id.switch_audio) as TipsSwitchView).setChecked(AppSettings.getBoolean("audio_switch", true))
        (getCachedView(R.id.switch_animation) as TipsSwitchView).setChecked(AppSettings.getBoolean("animation_switch", true))
        (getCachedView(R.id.switch_vibrator) as TipsSwitchView).setChecked(AppSettings.getBoolean("vibrator_switch", false))
        (getCachedView(R.id.switch_correct_setting) as TipsSwitchView).setChecked(AppSettings.getInt("DOT_CORRECT_SETTING_MODEL", 0) == 2)
        var name = AppSettings.getString("pen_name")
        // A stored name takes priority; the pen's own device name is used only when nothing is
        // stored and a pen is connected.
        if (TextUtils.isEmpty(name) && PenManager.instance.isConnected) {
            name = PenManager.instance.currentPen.deviceName
        }
        (getCachedView(R.id.tv_pen_name) as TextView).text = name
        (getCachedView(R.id.tv_address) as TextView).text = PenManager.instance.currentPen.connectedDevice
        (getCachedView(R.id.switch_audio) as TipsSwitchView).setOnSwitchChangeListener(this)
        (getCachedView(R.id.switch_animation) as TipsSwitchView).setOnSwitchChangeListener(this)
        (getCachedView(R.id.switch_vibrator) as TipsSwitchView).setOnSwitchChangeListener(this)
        (getCachedView(R.id.switch_correct_setting) as TipsSwitchView).setOnSwitchChangeListener(this)
        (getCachedView(R.id.cv_download) as CardView).setOnClickListener(this)
        (getCachedView(R.id.ll_pen_edit) as LinearLayout).setOnClickListener(this)
        (getCachedView(R.id.tv_change) as TextView).setOnClickListener(this)
        // Battery and firmware fields are filled only for a connected pen; otherwise they keep
        // whatever the layout or an earlier call left.
        if (PenManager.instance.isConnected) {
            val quantity = PenManager.instance.currentPen.battery
            (getCachedView(R.id.tv_battery) as TextView).text = "$quantity%"
            (getCachedView(R.id.battery_view) as BatteryView).setQuantity(quantity)
            loadOtaVersion()
        }
        loadDownloadState()
        // Paired with removeListener in onDestroy so the remote player stops calling into this
        // activity after it is destroyed.
        MediaPlayManager.remotePlayer.addListener(downloadListener)
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cv_download -> MediaPlayManager.remotePlayer.promptDownload(true)
            R.id.ll_pen_edit -> {
                // The edit dialog is pre-filled with the stored pen name.
                CommonEditDialog(this, null, "修改笔名称", null, AppSettings.getString("pen_name"), 20, null).apply {
                    setListener(object : CommonEditDialog.EditCallback {
                        override fun onConfirm(content: String) {
                            if (!PenManager.instance.isConnected) {
                                ToastUtils.showMessage(this@PenSettingsActivity, "未连接到笔，修改失败")
                                return
                            }
                            // For every pen type except BBB and AF the rename is sent to the pen
                            // and saved at once. For those two types the new name, device address
                            // and type code go to viewModel.bindPen, and the name is saved only
                            // when onPenNameResult gets a success.
                            if (BasePenDriver.getPenType(PenManager.instance.currentPen) != BasePenDriver.PenType.BBB && BasePenDriver.getPenType(PenManager.instance.currentPen) != BasePenDriver.PenType.AF) {
                                PenManager.instance.currentPen.rename(content)
                                AppSettings.putString("pen_name", content)
                                (getCachedView(R.id.tv_pen_name) as TextView).text = content
                            } else {
                                showLoading()
                                viewModel.bindPen(content, PenManager.instance.currentPen.connectedDevice, BasePenDriver.getPenType(PenManager.instance.currentPen).code)
                            }
                        }

                        override fun onCancel() {
                        }
                    })
                }.show()
            }
            R.id.tv_change -> {
                // pendingRefresh is set after starting navigation; it is read only in onResume,
                // which runs after this activity comes back to the front.
                ARouter.getInstance().build("/home/open_bluetooth").navigation()
                pendingRefresh = true
            }
            // This id is routed here only when loadOtaVersion has made the label clickable, which
            // happens when a different firmware version is offered.
            R.id.tv_ota_status -> {
                if (PenManager.instance.isConnected) {
                    otaDialog.apply {
                        setFinishAction {
                            // The finish action set on the dialog closes this settings screen.
                            finish()
                        }
                        setDownloadAction(OtaStartAction(this@PenSettingsActivity))
                        show()
                    }
                }
            }
            R.id.switch_vibrator -> {
                // Reads the stored flag (default false), stores its negation, shows a toast for
                // the new state and sets the switch to match, so storage and view stay the same.
                val vibrator = AppSettings.getBoolean("vibrator_switch", false)
                AppSettings.putBoolean("vibrator_switch", !vibrator)
                if (!vibrator) {
                    ToastUtils.showMessage(this, "震动已打开")
                } else {
                    ToastUtils.showMessage(this, "震动已关闭")
                }
                (getCachedView(R.id.switch_vibrator) as TipsSwitchView).setChecked(!vibrator)
            }

            R.id.switch_animation -> {
                // Same toggle pattern with a default of true, matching the default used in
                // initViews.
                val animation = AppSettings.getBoolean("animation_switch", true)
                AppSettings.putBoolean("animation_switch", !animation)
                if (!animation) {
                    ToastUtils.showMessage(this, "动效已打开")
                } else {
                    ToastUtils.showMessage(this, "动效已关闭")
                }
                (getCachedView(R.id.switch_animation) as TipsSwitchView).setChecked(!animation)
            }

            R.id.switch_audio -> {
                // Same toggle pattern with a default of true.
                val audio = AppSettings.getBoolean("audio_switch", true)
                AppSettings.putBoolean("audio_switch", !audio)
                if (!audio) {
                    ToastUtils.showMessage(this, "语音已打开")
                } else {
                    ToastUtils.showMessage(this, "语音已关闭")
                }
                (getCachedView(R.id.switch_audio) as TipsSwitchView).setChecked(!audio)
            }
        }
    }

    /**
     * On error the message is shown and the stored and displayed name stay unchanged; on success
     * the name the server returned is stored and shown.
     */
    private fun onPenNameResult(result: Result2<String>) {
        hideLoading()
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error?.message)
            return
        }
        AppSettings.putString("pen_name", result.data)
        (getCachedView(R.id.tv_pen_name) as TextView).text = result.data
    }

    /**
     * On error the switch is turned off only when the stored mode is not 2. The listener is
     * detached first so that onSwitchChanged does not fire and send updatePenStatus(0). Example:
     * the user confirms, the switch shows on and 2 is sent; the request fails while the stored
     * mode is 0, so the switch goes back to off.
     */
    private fun onDotCorrectResult(result: Result2<Int?>) {
        hideLoading()
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error?.message)
            if (AppSettings.getInt("DOT_CORRECT_SETTING_MODEL", 0) != 2) {
                val correctSwitch = getCachedView(R.id.switch_correct_setting) as TipsSwitchView
                correctSwitch.setOnSwitchChangeListener(null)
                correctSwitch.setChecked(false)
                correctSwitch.setOnSwitchChangeListener(this)
            }
            return
        }
        // On success the returned value becomes the stored mode, which initViews compares with 2.
        AppSettings.putInt("DOT_CORRECT_SETTING_MODEL", result.data)
    }

    override fun onDestroy() {
        super.onDestroy()
        MediaPlayManager.remotePlayer.removeListener(downloadListener)
    }

    override fun getTitleText(): String {
        return "智慧笔设置"
    }

    /**
     * The three preference switches store isChecked directly. Only the correction switch needs a
     * confirmation and a server round trip.
     */
    override fun onSwitchChanged(view: View, isChecked: Boolean) {
        when (view.id) {
            R.id.switch_audio -> {
                AppSettings.putBoolean("audio_switch", isChecked)
                if (isChecked) {
                    ToastUtils.showMessage(this@PenSettingsActivity, "语音已打开")
                } else {
                    ToastUtils.showMessage(this@PenSettingsActivity, "语音已关闭")
                }
            }
            R.id.switch_animation -> {
                AppSettings.putBoolean("animation_switch", isChecked)
                if (isChecked) {
                    ToastUtils.showMessage(this@PenSettingsActivity, "动效已打开")
                } else {
                    ToastUtils.showMessage(this@PenSettingsActivity, "动效已关闭")
                }
            }
            R.id.switch_vibrator -> {
                AppSettings.putBoolean("vibrator_switch", isChecked)
                if (isChecked) {
                    ToastUtils.showMessage(this@PenSettingsActivity, "震动已打开")
                } else {
                    ToastUtils.showMessage(this@PenSettingsActivity, "震动已关闭")
                }
            }
            R.id.switch_correct_setting -> {
                // Turning the switch on is held back: the switch is reset to off and the user must
                // confirm in the dialog. Turning it off sends mode 0 at once with no dialog.
                if (isChecked) {
                    // Detach the listener so resetting the switch does not trigger this callback again
                    (getCachedView(R.id.switch_correct_setting) as TipsSwitchView).setOnSwitchChangeListener(null)
                    (getCachedView(R.id.switch_correct_setting) as TipsSwitchView).setChecked(false)
                    CommonDialog(
                        this, "精准批改",
                        "开启后，能有效防止批改时误触其他批改框，但要求画圈进行批改。", "暂不开启", "确认开启"
                    ).apply {
                        setListener(object : CommonDialog.ConfirmCallback {
                            override fun onConfirm() {
                                showLoading()
                                // The switch is checked while its listener is still detached, so
                                // this does not re-enter onSwitchChanged.
                                viewModel.updatePenStatus(2)
                                (getCachedView(R.id.switch_correct_setting) as TipsSwitchView).setChecked(true)
                            }

                            override fun onCancel() {
                            }
                        })

                        // Runs after either button or a dismiss, so the listener detached above is
                        // always attached again.
                        setOnDismissListener {
                            (getCachedView(R.id.switch_correct_setting) as TipsSwitchView).setOnSwitchChangeListener(this@PenSettingsActivity)
                        }
                    }.show()
                } else {
                    showLoading()
                    viewModel.updatePenStatus(0)
                }
            }
        }
    }

    /**
     * Shows the current firmware version, empty if none is known, then asks the pen whether an
     * update exists. The reply is applied inside lifecycleScope, so view changes run on the main
     * thread and are dropped if the activity is destroyed first.
     */
    private fun loadOtaVersion() {
        if (!PenManager.instance.isConnected) {
            return
        }
        PenManager.instance.currentPen.apply {
            val name = firmwareVersion ?: ""
            (getCachedView(R.id.tv_ota_version) as TextView).text = "固件版本: $name"
            checkOtaVersion { updateAvailable, otaVersion, _ ->
                lifecycleScope.launch {
                    // An update offer with a non-empty version equal to the installed one shows a
                    // grey label that cannot be tapped. A different version shows an orange label
                    // that can be tapped. Anything else clears the label. Example: installed
                    // "1.2", offered "1.3" gives the tappable label.
                    if (updateAvailable && otaVersion.isNotEmpty()) {
                        if (otaVersion == name) {
                            (getCachedView(R.id.tv_ota_status) as TextView).text = "已是最新版本"
                            (getCachedView(R.id.tv_ota_status) as TextView).setTextColor(Color.parseColor("#999999"))
                            (getCachedView(R.id.tv_ota_status) as TextView).setOnClickListener(null)
                        } else {
                            (getCachedView(R.id.tv_ota_status) as TextView).text = "更新"
                            (getCachedView(R.id.tv_ota_status) as TextView).setTextColor(Color.parseColor("#FF9838"))
                            (getCachedView(R.id.tv_ota_status) as TextView).setOnClickListener(this@PenSettingsActivity)
                        }
                    } else {
                        (getCachedView(R.id.tv_ota_status) as TextView).text = ""
                        (getCachedView(R.id.tv_ota_status) as TextView).setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * If the local TTS model prepares, the download card is hidden. Otherwise the card is shown,
     * and the remote model's state picks one of three labels: done, downloading, or not
     * downloaded. Only the last makes the download text orange.
     */
    private fun loadDownloadState() {
        lifecycleScope.launch {
            val ttsReady = MediaPlayManager.ttsPlayer.prepareModel()
            (getCachedView(R.id.cv_download) as CardView).visibility = if (ttsReady) View.GONE else View.VISIBLE
            if (!ttsReady) {
                val ready = MediaPlayManager.remotePlayer.prepareModel()
                if (ready) {
                    (getCachedView(R.id.tv_download_status) as TextView).text = "（下载完成）"
                    (getCachedView(R.id.tv_download) as TextView).setTextColor(Color.parseColor("#999999"))
                } else if (MediaPlayManager.remotePlayer.isDownloading) {
                    (getCachedView(R.id.tv_download_status) as TextView).text = "（下载中）"
                    (getCachedView(R.id.tv_download) as TextView).setTextColor(Color.parseColor("#999999"))
                } else {
                    (getCachedView(R.id.tv_download_status) as TextView).text = "（未下载）"
                    (getCachedView(R.id.tv_download) as TextView).setTextColor(Color.parseColor("#FF9838"))
                }
            }
        }
    }

    /**
     * The rebuild runs only after returning from the change-pen screen. If initViews throws, the
     * exception is printed and pendingRefresh stays true, so the rebuild is tried again on the
     * next resume.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (pendingRefresh) {
                initViews(null)
                pendingRefresh = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Progress updates only the status text with the percentage. On completion the whole card is
     * evaluated again through loadDownloadState.
     */
    private val downloadListener = object : FileDownloader.DownloadListener {
        override fun onProgress(percent: Int, downloadedBytes: Long, totalBytes: Long) {
            (getCachedView(R.id.tv_download_status) as TextView).text = "（下载中$percent%）"
        }

        override fun onComplete(file: File?) {
            loadDownloadState()
        }
    }
}
