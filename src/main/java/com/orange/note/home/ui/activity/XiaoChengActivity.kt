/*
 * Hosts the configured H5 page in a WebView and relays native events into it through
 * invokeJsWithJson with "native2H5". A launch intent is turned into a JSON event once the page has
 * loaded, and a new intent is turned into one at once, but only when its action matches one of the
 * companion constants. At creation, loadTypeIds starts a chain: the type ids decide whether home
 * info is loaded, and loaded home info is saved and pushed to the page as teacher info, which is
 * pushed again after each return from the background. Audio and camera permission requests answer
 * the H5 side over the JsBridge bus with the stored callback ids, and a main-thread loop
 * reconnects the bound pen while the float window is shown.
 */
package com.orange.note.home.ui.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.RxBus
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.action.PenManager
import com.orange.note.common.base.BaseWebActivity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.DeviceInfo
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.util.StatusBarUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.home.HomeInfoPrefs
import com.orange.note.home.R
import com.orange.note.home.http.model.HomeInfoModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.PenFloatWindow
import com.orange.note.jsbridge.event.BusEvent
import com.orange.note.jsbridge.event.RxBus as JsBridgeBus
import com.orange.note.pen.BasePenDriver

import com.elvishew.xlog.XLog

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import rx.Subscriber

@Route(path = "/home/xiaocheng")
class XiaoChengActivity : BaseWebActivity() {

    /**
     * Main-thread handler that runs the pen reconnect loop. Every removeCallbacksAndMessages(null)
     * on it cancels that loop along with anything else posted to it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onStop and cleared in onResume, so teacher info is pushed once per return from the
     * background but not on the first start.
     */
    private var needsInfoRefresh: Boolean = false
    /**
     * True only when the loaded type ids are exactly [2]. While it is true, home info is not
     * loaded and school-year change events are ignored.
     */
    private var isOneProblemOnly: Boolean = false
    /**
     * Request codes let onPermissionsGranted and onPermissionsDenied tell which request they are
     * reporting. The Bluetooth result gets no reply to the page.
     */
    private val bluetoothRequestCode = 0x03
    private val audioRequestCode = 0x01
    /**
     * Id of the H5 callback that gets the audio permission result. It is read when the result is
     * posted, so it must hold the right id before requestAudioPermission runs.
     */
    @JvmField
    var audioCallbackId: String? = null
    private val cameraRequestCode = 0x02
    /**
     * Id of the H5 callback that gets the camera permission result, read at posting time like
     * audioCallbackId.
     */
    @JvmField
    var cameraCallbackId: String? = null
    /**
     * onPermissionsGranted compares counts, so all three must be granted in one result for success
     * to be reported.
     */
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private val audioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    private val viewModel2: HomeViewModel2 by viewModels()

    companion object {
        private const val reportGenerateFinishAction = "FINISH_REPORT_GENERATE"
        private const val addProblemFinishAction = "ACTION_ADD_PROBLEM_FINISH"
        private const val selectOneAction = "ACTION_CONFIRM_SELECT_ONE"
        private const val jiangjieImageUploadAction = "ACTION_JIANGJIE_IMAGE_UPLOAD"
        private const val selectPaperAction = "ACTION_CONFIRM_SELECT_PAPER"
        private const val correctImageUploadAction = "ACTION_CORRECT_IMAGE_UPLOAD"
        private const val correctAskXiaochengAction = "ACTION_CORRECT_ASK_XIAOCHENG"
        private const val correctFinishAction = "ACTION_CORRECT_FINISH"
        private const val reportGenerateSampleAction = "ACTION_REPORT_GENERATE_SAMPLE"

        /**
         * Runs the configured action when the remote version, read as a float, is greater than the
         * installed one. For example, "3.2" against an installed 3.1 runs it. A missing key, a bad
         * number or bad JSON is swallowed and nothing happens. The home page (HomeActivity) runs it too.
         */
        @JvmStatic
        fun checkAppUpgrade(activity: Activity) {
            try {
                val upgradeJson = AppSettings.getString("android.app.upgrade.config")
                if (!TextUtils.isEmpty(upgradeJson)) {
                    val jsonObject = org.json.JSONObject(upgradeJson)
                    val version = jsonObject.getString("version")
                    val newVersion = version.toFloat()
                    val currentVersion = DeviceInfo.getTrimmedVersionName().toFloat()

                    // 比较版本号
                    if (newVersion > currentVersion) {
                        val jsonAction = jsonObject.getJSONObject("action").toString()
                        ActionDispatcher.executeJson(activity, jsonAction)
                    }
                }
            } catch (e: Exception) {
                // 忽略异常
            }
        }
    }

    /**
     * Copies the intent's extras into a JSONObject and sends it to the page with the event name
     * that matches the action. A null or unknown action matches no branch and sends nothing. A
     * JSONException from malformed "data" or "problemData" text is swallowed, so that event is
     * lost.
     */
    private fun dispatchIntent(intent: Intent) {
        intent.apply {
            try {
                when (action) {
                    reportGenerateFinishAction -> {
                        val data = getStringExtra("data")
                        val json: JSONObject = JSONObject(data)
                        // The event name carries its own double quotes, as in every branch below.
                        val extraConfig = "\"aiDoReportGenerateEnd\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    addProblemFinishAction -> {
                        val talkbackRounds = getStringExtra("talkbackRounds")
                        val problemIdList = getIntegerArrayListExtra("problemIdList")
                        val studentList = getParcelableArrayListExtra<Parcelable>("studentList")
                        val json: JSONObject = JSONObject()
                        json.put("talkbackRounds", talkbackRounds)
                        val problemIdArray: JSONArray = JSONArray()
                        // When the extra is missing, problemIdList is still sent, as an empty
                        // array.
                        problemIdList?.forEach {
                            problemIdArray.put(it)
                        }
                        json.put("problemIdList", problemIdArray)
                        // studentList is left out when absent. Otherwise the Parcelables are
                        // serialized with fastjson and re-parsed, so they fit into the org.json
                        // object. For example, two students become a two-element JSONArray.
                        studentList?.let { list ->
                            val jsonStr = JSON.toJSONString(list)
                            val jsonArray: JSONArray = JSONArray(jsonStr)
                            json.put("studentList", jsonArray)
                        }
                        val extraConfig = "\"cameraAiDoCollectEnd\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    reportGenerateSampleAction -> {
                        val tip = getStringExtra("tip")
                        val json: JSONObject = JSONObject()
                        json.put("tip", tip)
                        val extraConfig = "\"aiDoReportGenerateSample\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    selectOneAction -> {
                        val talkbackRounds = getStringExtra("talkbackRounds")
                        val problemData = getStringExtra("problemData")
                        val json: JSONObject = JSONObject()
                        json.put("talkbackRounds", talkbackRounds)
                        // problemData must be JSON object text. It is nested as an object, not as
                        // a string.
                        json.put("problemData", JSONObject(problemData))
                        val extraConfig = "\"aiProblemListForSelectOneResult\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    jiangjieImageUploadAction -> {
                        val currentTalkbackRounds = getStringExtra("talkbackRounds")
                        val currentImgUrl = getStringExtra("imgUrl")
                        val json: JSONObject = JSONObject()
                        json.put("talkbackRounds", currentTalkbackRounds)
                        json.put("imgUrl", currentImgUrl)
                        val extraConfig = "\"cameraAiDoExplain\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    selectPaperAction -> {
                        val talkbackRounds = getStringExtra("talkbackRounds")
                        val paperId = getStringExtra("paperId")
                        val paperName = getStringExtra("paperName")
                        val json: JSONObject = JSONObject()
                        json.put("talkbackRounds", talkbackRounds)
                        json.put("paperId", paperId)
                        json.put("paperName", paperName)
                        val extraConfig = "\"aiProblemListForSelectMultipleResult\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    correctImageUploadAction -> {
                        val currentTalkbackRounds = getStringExtra("talkbackRounds")
                        val currentImgUrl = getStringExtra("imgUrl")
                        val json: JSONObject = JSONObject()
                        json.put("talkbackRounds", currentTalkbackRounds)
                        json.put("imgUrl", currentImgUrl)
                        val extraConfig = "\"cameraAiDoCorrect\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    correctAskXiaochengAction -> {
                        val currentTalkbackRounds = getStringExtra("talkbackRounds")
                        val currentImgUrl = getStringExtra("imgUrl")
                        val json: JSONObject = JSONObject()
                        json.put("talkbackRounds", currentTalkbackRounds)
                        json.put("imgUrl", currentImgUrl)
                        val extraConfig = "\"aiDoCorrectProblemsSaveAskMore\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }

                    correctFinishAction -> {
                        val currentTalkbackRounds = getStringExtra("talkbackRounds")
                        val currentPaperId = getStringExtra("paperId")
                        val json: JSONObject = JSONObject()
                        json.put("talkbackRounds", currentTalkbackRounds)
                        json.put("paperId", currentPaperId)
                        val extraConfig = "\"aiDoCorrectProblemsEnd\""
                        invokeJsWithJson("native2H5", extraConfig, json)
                    }
                }
            } catch (e: JSONException) {

            }

        }
    }

    override fun getWebViewId(): Int = R.id.webView

    override fun getWebUrl(): String? {
        // The page address is read from settings each time it is asked for.
        return AppSettings.getString("page.xiaocheng.h5.url")
    }

    override fun isOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }

    override fun getTitleText(): String? {
        return null
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_xiaocheng
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // Sets a transparent, light status bar and hides the toolbar before the root layout's
        // bottom padding is managed below.
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setLightMode(this, true)
        StatusBarUtils.fitStatusBar(mActivity)
        hideToolbar()

        // Handle WindowInsets for root layout
        val rootView = window.decorView
        // Bottom padding keeps the root layout clear of the navigation area. A 48px button bar
        // gives 48px of padding. A 0 navigation inset with visible system-gesture insets uses
        // StatusBarUtils' navigation bar height. Anything else resets the padding to 0. Insets are
        // returned unconsumed, so they still reach other listeners.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            if (navigationBarHeight > 0) {
                findViewById<View>(R.id.root).setPadding(0, 0, 0, navigationBarHeight)
            } else {
                val isGesture = insets.isVisible(WindowInsetsCompat.Type.systemGestures())
                if (isGesture) {
                    val gestureHeight = StatusBarUtils.getNavigationBarHeight(this)
                    findViewById<View>(R.id.root).setPadding(0, 0, 0, gestureHeight)
                } else {
                    findViewById<View>(R.id.root).setPadding(0, 0, 0, 0)
                }
            }

            insets
        }

        val loadingImageView = findViewById<ImageView>(R.id.iv_loading)
        val resId = R.drawable.home_icon_xiaocheng_running
        // Glide loads the drawable into the loading view, which stays until onPageLoaded hides
        // ll_loading.
        Glide.with(this).load(resId).into(loadingImageView)
    }

    override fun onPageLoaded(view: WebView, url: String) {
        super.onPageLoaded(view, url)
        // The launch intent is dispatched only here, after the page has loaded, so a reload
        // dispatches the current intent again.
        dispatchIntent(intent)
        findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observe homeInfo data
        viewModel2.homeInfoData.observe(this) { result ->
            try {
                // A null or wrong-typed result throws here and is only logged, so nothing is saved
                // or pushed.
                val data = result.data as HomeInfoModel
                HomeInfoPrefs.saveHomeInfo(data)
                uploadTeacherInfo()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Observe typeIds data
        viewModel2.typeIdsData.observe(this) { result ->
            if (result.error != null) {
                // Error occurred
                if (((intent.flags) and Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    // On a type id error, home info is still loaded. The default set is used when
                    // the activity was started with FLAG_ACTIVITY_CLEAR_TASK; otherwise the stored
                    // subject, school year and class select it.
                    viewModel2.loadDefaultHomeInfo()
                } else {
                    viewModel2.loadHomeInfo(
                        AppSettings.getString("subject_id"),
                        AppSettings.getString("schoolYearId"),
                        AppSettings.getString("class_id")
                    )
                }
            } else {
                val typeIds = result.data as List<Int?>?
                isOneProblemOnly =
                    !CollectionUtils.isCollectionEmpty(typeIds) && typeIds!!.size == 1 && typeIds[0] == 2
                // Example: [2] sets the flag and skips loading. [2, 3], [1], an empty list or null
                // clears it and loads as in the error branch.
                if (!isOneProblemOnly) {
                    if (((intent.flags) and Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                        viewModel2.loadDefaultHomeInfo()
                    } else {
                        viewModel2.loadHomeInfo(
                            AppSettings.getString("subject_id"),
                            AppSettings.getString("schoolYearId"),
                            AppSettings.getString("class_id")
                        )
                    }
                }
            }
        }

        // Listen for school year change events
        addSubscription(RxBus.getInstance().observeEvent<Intent>(Intent::class.java).subscribe(object : Subscriber<Intent>() {
            override fun onCompleted() {
            }

            override fun onNext(intent: Intent?) {
                // Only the CHANGE_SCHOOL_YEAR_ID action triggers a reload, and only outside
                // one-problem mode. This reload uses subject and school year without the class id.
                // Other Intents on the bus are ignored.
                if (intent?.action == "CHANGE_SCHOOL_YEAR_ID" && !isOneProblemOnly) {
                    viewModel2.loadHomeInfoBySubject(
                        AppSettings.getString("subject_id"),
                        AppSettings.getString("schoolYearId")
                    )
                }
            }

            override fun onError(e: Throwable) {
            }
        }))

        // 加载typeIds
        viewModel2.loadTypeIds()

        // 在onCreate中检查一次升级
        checkAppUpgrade(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops float window polling, hides the float window and disconnects the pen through the
        // application context. Clearing mainHandler ends the self-reposting reconnect loop.
        PenFloatWindow.getInstance().stopPolling()
        PenFloatWindow.getInstance().hideFloat()
        PenManager.getInstance().disconnectPen(BaseApp.getInstance())
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes a later onPageLoaded replay this intent. It is also dispatched at once,
        // without waiting for a page load.
        setIntent(intent)
        dispatchIntent(intent)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // A denial answers false to the matching H5 callback. Other request codes, such as the
        // Bluetooth one, post nothing.
        if (requestCode == audioRequestCode) {
            val bundle = Bundle()
            bundle.putBoolean("result", false)
            JsBridgeBus.getInstance().post(BusEvent(audioCallbackId, bundle))
        } else if (requestCode == cameraRequestCode) {
            val bundle = Bundle()
            bundle.putBoolean("result", false)
            JsBridgeBus.getInstance().post(BusEvent(cameraCallbackId, bundle))
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // True is posted only when the number granted equals the number requested. For example,
        // camera with 2 of 3 granted posts nothing here.
        if (requestCode == audioRequestCode && perms.size == audioPermissions.size) {
            val bundle = Bundle()
            bundle.putBoolean("result", true)
            JsBridgeBus.getInstance().post(BusEvent(audioCallbackId, bundle))
        } else if (requestCode == cameraRequestCode && perms.size == cameraPermissions.size) {
            val bundle = Bundle()
            bundle.putBoolean("result", true)
            JsBridgeBus.getInstance().post(BusEvent(cameraCallbackId, bundle))
        }
    }

    /**
     * 启动智慧笔自动连接
     */
    private fun startPenAutoConnect() {
        // 显示蓝牙权限确认弹窗
        val isBluetoothPermissionReject = AppSettings.getBooleanOrDefault(
            "is_bluetooth_permission_reject",
            false
        )

        // 判断是否拒绝了权限
        if (!isBluetoothPermissionReject) {
            // 判断是否具有所需要权限
            if (!hasBluetoothPermission()) {
                // 弹出权限提醒
                val dialog = CommonDialog(
                    this,
                    "提示", "自动连接智慧笔功能需要蓝牙权限", "取消", "确定"
                )

                // Cancel stores a refusal, so later calls skip this dialog for good. Confirm asks
                // for the Android 12 Bluetooth permissions.
                dialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onCancel() {
                        AppSettings.putBoolean("is_bluetooth_permission_reject", true)
                    }

                    // Below API S, hasBluetoothPermission returns true, so this dialog and its
                    // confirm are only reached on S and above.
                    @RequiresApi(Build.VERSION_CODES.S)
                    override fun onConfirm() {
                        PermissionHelper.requestActivityPermissionsWithTip(
                            this@XiaoChengActivity,
                            bluetoothRequestCode,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                    }

                })
                dialog.show()
            }
        }

        // 开启智慧笔定时连接
        mainHandler.removeCallbacksAndMessages(null)
        // The loop starts whether or not permission was given, and keeps running afterwards.
        // Clearing the handler first keeps only one loop. Each tick binds the pen only when it is
        // disconnected and Bluetooth permission is held.
        mainHandler.post(object : Runnable {
            override fun run() {
                if (!PenManager.getInstance().isConnected) {
                    if (hasBluetoothPermission()) {
                        bindPenDevice()
                    }
                }

                // The setting is reread each tick, so a changed pen type takes effect at the next
                // delay: 5000ms when it equals PenType.BBB's code, otherwise 3000ms.
                val supper = AppSettings.getIntOrDefault("bind_pen_supper", 0)
                if (supper == BasePenDriver.PenType.BBB.code) {
                    mainHandler.postDelayed(this, 5000)
                } else {
                    mainHandler.postDelayed(this, 3000)
                }
            }
        })
    }

    /**
     * 绑定智慧笔
     */
    private fun bindPenDevice() {
        // Nothing happens without a stored MAC address. Otherwise the stored code is matched
        // against TQL, BBB and AF, and a code matching none of them connects nothing.
        val mac = AppSettings.getStringOrDefault("bind_pen_mac_address", "")
        val supper = AppSettings.getIntOrDefault("bind_pen_supper", 0)
        if (!TextUtils.isEmpty(mac)) {
            XLog.tag("HomeActivity").i("绑定的笔MAC地址 = $mac")
            if (supper == BasePenDriver.PenType.TQL.code) {
                PenManager.getInstance()
                    .connectPen(BaseApp.getInstance(), mac, true, BasePenDriver.PenType.TQL)
            } else if (supper == BasePenDriver.PenType.BBB.code) {
                PenManager.getInstance()
                    .connectPen(BaseApp.getInstance(), mac, true, BasePenDriver.PenType.BBB)
            } else if (supper == BasePenDriver.PenType.AF.code) {
                PenManager.getInstance()
                    .connectPen(BaseApp.getInstance(), mac, true, BasePenDriver.PenType.AF)
            }
        }
    }

    /**
     * 判断是否具有蓝牙权限
     */
    private fun hasBluetoothPermission(): Boolean {
        // Below Android 12 this returns true without checking, so the reconnect loop tries to bind
        // whenever the pen is disconnected.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 使用新的蓝牙权限
            PermissionHelper.hasActivityPermissions(
                this,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        } else {
            // Android 12 以下无需检查
            true
        }
    }



    override fun onResume() {
        super.onResume()
        // Only after an onStop, so the first resume after creation pushes nothing; the home info
        // observer covers that case.
        if (needsInfoRefresh) {
            uploadTeacherInfo()
            needsInfoRefresh = false
        }
    }

    override fun onStop() {
        super.onStop()
        needsInfoRefresh = true
    }

    private fun uploadTeacherInfo() {
        // Sends the profile from settings as updateTeacherInfo. If a string setting comes back
        // null, org.json's put removes that key instead of storing null.
        val extraConfig = "\"updateTeacherInfo\""
        val jsonObject = JSONObject()
        jsonObject.put("teacherId", AppSettings.getString("teacher_id"))
        jsonObject.put("teacherName", AppSettings.getString("USERNAME"))
        jsonObject.put("schoolYearId", AppSettings.getString("schoolYearId"))
        jsonObject.put("schoolYearName", AppSettings.getString("schoolYearName"))
        jsonObject.put("subjectId", AppSettings.getString("subject_id"))
        jsonObject.put("subjectName", AppSettings.getString("subject_name"))
        jsonObject.put("gradeId", AppSettings.getString("grade_id"))
        jsonObject.put("gradeName", AppSettings.getString("grade_name"))
        jsonObject.put("headImgUrl", AppSettings.getString("HEAD_IMG_URL"))
        jsonObject.put("uniType", AppSettings.getInt("unit_type"))
        jsonObject.put("unitId", AppSettings.getInt("unit_id"))
        invokeJsWithJson("native2H5", extraConfig, jsonObject)
    }

    /**
     * Explains the need before asking for RECORD_AUDIO. Both the cancel button and cancelling the
     * dialog answer false. Confirm leaves the answer to onPermissionsGranted or
     * onPermissionsDenied.
     */
    fun requestAudioPermission() {
        val dialog = CommonDialog(
            this,
            "提示", "使用语音功能需要授予录音权限。", "取消", "确定"
        )

        dialog.setListener(object : CommonDialog.ConfirmCallback {
            override fun onCancel() {
                val bundle = Bundle()
                bundle.putBoolean("result", false)
                JsBridgeBus.getInstance().post(BusEvent(audioCallbackId, bundle))
            }

            override fun onConfirm() {
                PermissionHelper.requestActivityPermissionsWithTip(
                    this@XiaoChengActivity,
                    audioRequestCode,
                    *audioPermissions
                )
            }

        })
        // Covers a cancel that does not go through the buttons, such as the back key.
        dialog.setOnCancelListener { notifyAudioPermissionCancelled(it) }
        dialog.show()
    }

    private fun notifyAudioPermissionCancelled(di: DialogInterface?) {
        val bundle = Bundle()
        bundle.putBoolean("result", false)
        JsBridgeBus.getInstance().post(BusEvent(audioCallbackId, bundle))
    }

    /**
     * Same flow as requestAudioPermission for camera and storage, answered through
     * cameraCallbackId.
     */
    fun requestCameraPermission() {
        val dialog = CommonDialog(
            this,
            "提示", "使用拍照录题功能需要授予相机权限和存储权限。", "取消", "确定"
        )

        dialog.setListener(object : CommonDialog.ConfirmCallback {
            override fun onCancel() {
                val bundle = Bundle()
                bundle.putBoolean("result", false)
                JsBridgeBus.getInstance().post(BusEvent(cameraCallbackId, bundle))
            }

            override fun onConfirm() {
                PermissionHelper.requestActivityPermissionsWithTip(
                    this@XiaoChengActivity,
                    cameraRequestCode,
                    *cameraPermissions
                )
            }

        })
        // Covers a cancel that does not go through the buttons, answering the camera callback with
        // false.
        dialog.setOnCancelListener { notifyCameraPermissionCancelled(it) }
        dialog.show()
    }

    private fun notifyCameraPermissionCancelled(di: DialogInterface?) {
        val bundle = Bundle()
        bundle.putBoolean("result", false)
        JsBridgeBus.getInstance().post(BusEvent(cameraCallbackId, bundle))
    }

    /**
     * 更新悬浮窗显示状态
     */
    fun updatePenFloatWindow(show: Boolean) {
        // Showing starts the reconnect loop, polling and the float window. Hiding stops polling,
        // hides the float window and clears mainHandler, since stopping polling alone leaves the
        // reconnect loop running.
        if (show) {
            startPenAutoConnect()
            PenFloatWindow.getInstance().startPolling()
            PenFloatWindow.getInstance().showFloat(this, true)
        } else {
            PenFloatWindow.getInstance().stopPolling()
            PenFloatWindow.getInstance().hideFloat()
            mainHandler.removeCallbacksAndMessages(null)
        }
    }
}
