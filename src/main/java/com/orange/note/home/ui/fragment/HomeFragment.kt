/*
 * Runs the home screen: it wires the class, subject, smart-class and user-info areas to pickers
 * and routes, watches view models shared with the host activity, and keeps a repeating task that
 * tries to reconnect the last bound pen. Setup happens in onLazyLoad, which registers for EventBus
 * events, makes the smart-class button draggable, attaches listeners and starts the pen loop and
 * float polling. Picker choices are written to AppSettings first, then a homeVM load runs, and
 * every later refresh reads those stored values back. A homeInfoData update refreshes the views
 * right away when resumed, or is deferred through isNeedRefresh until onResume. onDestroyView
 * undoes the registration, the loop and the pen connection.
 */
package com.orange.note.home.ui.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.activityViewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.RxBus
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.action.PenManager
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.event.HomeRefreshEvent
import com.orange.note.common.help.DragViewHelper
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.home.R
import com.orange.note.home.http.model.GradleSubjectModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.LoginViewModel
import com.orange.note.home.widget.GradeSubjectDialog
import com.orange.note.home.widget.PenFloatWindow
import com.orange.note.home.widget.SubjectPickerDialog
import com.orange.note.pen.util.ScreenUtils
import com.orange.note.pen.BasePenDriver
import de.hdodenhof.circleimageview.CircleImageView
import com.elvishew.xlog.XLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered under this route path so ARouter can supply it; onLazyLoad and onSetObserver are the
 * BaseLazyFragment hooks overridden below.
 */
@Route(path = "/home/home_fragment")
class HomeFragment : BaseLazyFragment(), View.OnClickListener {

    /**
     * Set when homeInfoData arrives while the fragment is not resumed; onResume clears it and runs
     * the skipped refreshData.
     */
    private var isNeedRefresh = false
    private val REQUEST_CODE_FOR_BLUETOOTH = 1
    /**
     * Main-looper handler that carries only the self-rescheduling pen reconnection runnable, so
     * clearing all its callbacks stops that loop.
     */
    private val handler = android.os.Handler(Looper.getMainLooper())
    /**
     * Holds whatever ActionDispatcher.execute returned for the last ad; it is checked only to
     * avoid opening a second ad over one still showing.
     */
    private var adsDialog: Any? = null
    /**
     * Both view models are scoped to the host activity, so their data and observers are shared
     * with it rather than owned by this fragment.
     */
    private val loginVM by activityViewModels<LoginViewModel>()
    private val homeVM by activityViewModels<HomeViewModel2>()

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_home
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.ll_class_info -> {
                    val dialog = GradeSubjectDialog(requireContext())
                    dialog.setCallback {
                        val item = it as GradleSubjectModel.Children
                        requireView().findViewById<TextView>(R.id.tv_class_name).text =
                            item.label
                        // The choice is stored before reloading so refreshData, onEvent and the
                        // smart-class route all see the new class; grade id and name come from the
                        // parent node of the chosen child.
                        AppSettings.putString("class_id", item.value)
                        AppSettings.putString("class_name", item.label)
                        AppSettings.putString("grade_id", item.parentValue)
                        AppSettings.putString("grade_name", item.parentLabel)
                        //重新加载
                        homeVM.loadHomeInfo(
                            AppSettings.getString("subject_id"),
                            AppSettings.getString("schoolYearId"),
                            item.value
                        )
                    }
                    dialog.show()
                }
                R.id.ll_subject_info -> {
                    val dialog = SubjectPickerDialog(requireContext())
                    dialog.setCallback {
                        try {
                            val subjectModel = (it as SubjectModel)
                            // A model with id -1 leaves the stored subject, the label and the
                            // CHANGE_SUBJECT broadcast untouched.
                            if (subjectModel.id != -1) {
                                AppSettings.putInt("subject_id", subjectModel.id)
                                AppSettings.putString("subject_name", subjectModel.name)
                                requireView().findViewById<TextView>(R.id.tv_subject_name).text =
                                    subjectModel.name
                                //通知科目已切换
                                RxBus.getInstance().post(Intent("CHANGE_SUBJECT"))
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    dialog.show()
                }
                R.id.iv_smart_class -> {   // 智慧课堂
                    // Without a stored courseware id the user gets a toast and no navigation
                    // happens.
                    if (TextUtils.isEmpty(AppSettings.getString("courseware_id"))){
                        ToastUtils.showMessage(requireContext(),"请选择好作业后再来使用智慧课堂功能哦")
                        return
                    }
                    // Stored ids are passed as ints, each defaulting to 0 when missing.
                    ARouter.getInstance().
                    build("/home/smart_class").
                    withInt("classId", AppSettings.getInt("class_id", 0)).
                    withInt("coursewareId", AppSettings.getInt("courseware_id", 0)).
                    withInt("chapterId", AppSettings.getInt("chapter_id", 0)).
                    withInt("type", AppSettings.getInt("workbook_type", 0)).
                    navigation()
                }
                R.id.ll_user_info -> {
                    ARouter.getInstance().build("/home/home_about").navigation()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // Stops the reconnection loop first so no tick runs against a fragment whose view is
            // gone.
            handler.removeCallbacksAndMessages(null)
            PenManager.getInstance().disconnectPen(BaseApp.getInstance())
            PenFloatWindow.getInstance().stopPolling()
            // Pairs with the register call in onLazyLoad.
            EventBus.getDefault().unregister(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onSetObserver() {
        // Observed with the fragment as owner, unlike the observers below, which use the activity.
        homeVM.mainAdsData.observe(this) {
            val data = it
            dismissProgress()
            // An ad is shown only when there is no error and both mainAds and its dialog exist.
            // Once adsDialog holds a non-null value that is not a Dialog, every later ad is
            // skipped.
            if (data.error == null && data.data.mainAds != null && data.data.mainAds.dialog != null) {
                if (adsDialog != null) {
                    if (adsDialog !is Dialog) return@observe
                    if ((adsDialog as Dialog).isShowing) return@observe
                }
                val ads = data.data.mainAds
                val entity = ActionEntity().apply {
                    type = "dialog"
                    dialog = ads.dialog
                }
                // The ad's dialog is wrapped as a "dialog" action for ActionDispatcher, and the ad
                // id is recorded after it opens.
                adsDialog = ActionDispatcher.execute(requireContext(), entity)
                homeVM.recordMainAdsId(data.data)
            }
        }

        // Because the owner is the activity, this can fire while the fragment is paused, hence the
        // isResumed branch and the try block.
        homeVM.homeInfoData.observe(requireActivity()) {
            try {
                if (isResumed) {
                    isNeedRefresh = false
                    refreshData()
                } else {
                    isNeedRefresh = true
                    // When deferred, only the pull-to-refresh spinner is stopped now; the labels
                    // update on the next resume.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .isRefreshing = false
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // The emitted value is ignored; the avatar URL and username are read from AppSettings, and
        // an empty URL falls back to the bundled default avatar.
        loginVM.teacherInfo.observe(requireActivity()) {
            try {
                if (!TextUtils.isEmpty(AppSettings.getString("HEAD_IMG_URL"))) {
                    GlideUtils.loadImage(
                        requireContext(),
                        AppSettings.getString("HEAD_IMG_URL"),
                        requireView().findViewById<CircleImageView>(R.id.iv_header)
                    )
                } else {
                    requireView().findViewById<CircleImageView>(R.id.iv_header).setImageResource(R.drawable.home_cg_avatar)
                }
                requireView().findViewById<TextView>(R.id.tv_nickname)
                    .setText(AppSettings.getString("USERNAME"))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Uses view?. so an update arriving while no view exists is simply skipped; this is where
        // refreshData's class-info request ends the spinner.
        homeVM.homeClassInfoData.observe(requireActivity()) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                false
        }
    }

    /**
     * Delivered on the main thread; reloads class info from the stored class, courseware and
     * workbook type, and that result reaches the homeClassInfoData observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HomeRefreshEvent?) {
        try {
            homeVM.loadHomeClassInfo(
                AppSettings.getString("class_id"),
                AppSettings.getString("courseware_id"),
                AppSettings.getString("workbook_type")
            )

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Places the smart-class button at the right edge, a quarter of the screen up from the bottom.
     * For example, a 1080x2400 screen, a 150x150 button and dp_24 = 72 px give x = 1080 - 150 =
     * 930 and y = 1800 - 150 - 72 = 1578.
     */
    override fun onLazyLoad() {
        EventBus.getDefault().register(this)
        val config = DragViewHelper.DragConfig()
        config.position = Pair(
            ScreenUtils.getScreenWidth(BaseApp.getInstance()) - requireView().findViewById<ImageView>(R.id.iv_smart_class).layoutParams.width,
            (ScreenUtils.getScreenHeight(BaseApp.getInstance()) * 3 / 4f - requireView().findViewById<ImageView>(
                R.id.iv_smart_class
            ).layoutParams.height - resources.getDimension(R.dimen.dp_24)).toInt()
        )
        // The button can then be dragged sideways only.
        config.direction = DragViewHelper.DragDirection.HORIZONTAL
        DragViewHelper
            .makeDraggableWithConfig(requireView().findViewById<ImageView>(R.id.iv_smart_class), config)
        requireView().findViewById<LinearLayout>(R.id.ll_class_info).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_smart_class).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_subject_info).setOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                // The spinner is cleared later by the homeClassInfoData observer, or by
                // refreshData when no courseware is stored.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    true
                homeVM.loadDefaultHomeInfo()
            }
        // Permission handling and the reconnect loop start before float polling.
        initConnectionPen()
        PenFloatWindow.getInstance().startPolling()
    }

    override fun onPause() {
        super.onPause()
        try {
            //退出悬浮窗
            PenFloatWindow.getInstance().hideFloat()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Runs a refresh deferred by the homeInfoData observer while the fragment was in the
            // background.
            if (isNeedRefresh) {
                isNeedRefresh = false
                //刷新数据
                refreshData()
            }
            // firstRequest is true only on the first resume after creation; the stored ad ids go
            // along with it.
            homeVM.loadMainAds(AppSettings.getString("HOME_ADIDS"), firstRequest)
            firstRequest = false
            //进入悬浮窗
            PenFloatWindow.getInstance().showFloat(requireActivity())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //自动连接上次的笔
    private fun autoConnectLastPen() {
        //默认先连接笔的MAC地址
        val mac = AppSettings.getStringOrDefault("bind_pen_mac_address", "")
        // Stored pen type codes are matched against the TQL, BBB and AF driver codes; any other
        // code, or an empty MAC, leads to no connection attempt.
        val penType = AppSettings.getInt("bind_pen_supper", 0)
        if (!TextUtils.isEmpty(mac)) {
            XLog.tag("HomeActivity").d("绑定的笔MAC地址 = $mac")
            when (penType) {
                BasePenDriver.PenType.TQL.code -> {
                    PenManager.getInstance().connectPen(
                        BaseApp.getInstance(),
                        mac, true, BasePenDriver.PenType.TQL)
                }
                BasePenDriver.PenType.BBB.code -> {
                    PenManager.getInstance().connectPen(
                        BaseApp.getInstance(),
                        mac, true, BasePenDriver.PenType.BBB)
                }
                BasePenDriver.PenType.AF.code -> {
                    PenManager.getInstance().connectPen(
                        BaseApp.getInstance(),
                        mac,true, BasePenDriver.PenType.AF)
                }
            }
        }
    }

    /**
     * On API 31 and above both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be held; older versions
     * need no runtime check here and return true.
     */
    private fun grantBluetoothPermission(): Boolean {
        //android12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionHelper.hasActivityPermissions(
                requireActivity(),
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        }
        return true
    }

    private fun initConnectionPen() {
        // Once the user has cancelled, the flag stays stored and this prompt never appears again,
        // though the loop below still runs.
        if (!(AppSettings.getBooleanOrDefault("is_bluetooth_permission_reject", false))) {
            if (!grantBluetoothPermission()) {
                CommonDialog(requireContext(), "提示", "自动连接智慧笔功能需要蓝牙权限", "取消", "确定").apply {
                    setListener(object : CommonDialog.ConfirmCallback {
                        override fun onCancel() {
                            // Records the refusal so later calls skip the dialog.
                            AppSettings.putBoolean("is_bluetooth_permission_reject", true)
                        }

                        @RequiresApi(Build.VERSION_CODES.S)
                        override fun onConfirm() {
                            // Asks for both Bluetooth permissions with request code 1.
                            PermissionHelper.requestActivityPermissionsWithTip(
                                requireActivity(),
                                REQUEST_CODE_FOR_BLUETOOTH,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                        }
                    })
                    show()
                }
            }
        }
        // Clearing first means repeated calls restart one loop instead of stacking several.
        handler.removeCallbacksAndMessages(null)
        handler.post(object : Runnable {
            override fun run() {
                // Each tick tries a reconnect only while no pen is connected, the fragment is
                // resumed and permissions are held. It then schedules itself again, every 5000 ms
                // for a BBB pen code and every 3000 ms for any other code, so it keeps running
                // until the handler is cleared.
                if (!PenManager.getInstance().isConnected && isResumed && grantBluetoothPermission()) {
                    autoConnectLastPen()
                }
                val penType = AppSettings.getInt("bind_pen_supper", 0)
                handler.postDelayed(this, if (penType == BasePenDriver.PenType.BBB.code) 5000 else 3000)
            }
        })
    }

    /**
     * Set to false after the first loadMainAds call in onResume.
     */
    private var firstRequest = true
    /**
     * Refreshes the class and subject labels from AppSettings. With a stored courseware it
     * requests class info, whose observer later stops the spinner; without one it stops the
     * spinner here.
     */
    private fun refreshData() {
        Log.e("slong", "home_refreshData")
        requireView().findViewById<TextView>(R.id.tv_class_name)
            .setText(AppSettings.getStringOrDefault("class_name", ""))
        requireView().findViewById<TextView>(R.id.tv_subject_name)
            .setText(AppSettings.getStringOrDefault("subject_name", ""))
        val courseware_id = AppSettings.getStringOrDefault("courseware_id", "")
        if (!TextUtils.isEmpty(courseware_id)) {
            val class_id = AppSettings.getStringOrDefault("class_id", "")
            val type = AppSettings.getStringOrDefault("workbook_type", "")
            homeVM.loadHomeClassInfo(class_id, courseware_id, type)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false

        }
    }
}
