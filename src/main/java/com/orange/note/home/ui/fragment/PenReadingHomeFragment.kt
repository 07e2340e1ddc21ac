/*
 * A marking home screen that, on first lazy load, sets up a draggable smart-class button, click
 * handlers and pull-to-refresh, all driven by values saved in AppSettings. Each reload sends the
 * saved subject, school year and class to HomeViewModel2. The homeInfoData observer then calls
 * refreshData, which reads the saved names and courseware and asks for class info. The
 * homeClassInfoData observer finally stops the refresh spinner. A homeInfoData update that arrives
 * while the fragment is not resumed sets isNeedRefresh, and onResume runs the refresh then;
 * onResume also requests ads, passing firstRequest only the first time.
 */
package com.orange.note.home.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.RxBus
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.event.UnusedEventD
import com.orange.note.common.help.DragViewHelper
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.GradleSubjectModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.ui.activity.PenReadingResultActivity
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.LoginViewModel
import com.orange.note.home.widget.GradeSubjectDialog
import com.orange.note.home.widget.SubjectPickerDialog
import com.orange.note.pen.util.ScreenUtils
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 批阅首页
 */
@Route(path = "/home/pen_reading_home")
class PenReadingHomeFragment : BaseLazyFragment(), View.OnClickListener {

    private val REQUEST_CODE_FOR_BLUETOOTH = 1
    /**
     * Bound to the main looper; anything queued on it is removed in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both view models come from the host activity's provider, so they are shared at activity
     * scope, and the lazy delegate delays requireActivity until first use, after attach.
     */
    private val loginVM by lazy { ViewModelProvider(requireActivity()).get(LoginViewModel::class.java) }
    private val homeVM by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java) }

    /**
     * Set when home info arrives while this fragment is not resumed; onResume consumes it and
     * clears it before refreshing.
     */
    private var isNeedRefresh = false
    override fun getLayoutId(): Int {
        return R.layout.home_fragment_home
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Wrapped so a failure while unregistering cannot interrupt teardown; registration happens
        // only in onLazyLoad.
        try {
            handler.removeCallbacksAndMessages(null)
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Delivered on the main thread; the event's contents are ignored, so even a null event reloads
     * class info from the saved class, courseware and workbook type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UnusedEventD?) {

        try {
            homeVM.loadHomeClassInfo(
                AppSettings.getString("class_id"),
                AppSettings.getString("courseware_id"),
                AppSettings.getString("workbook_type")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLazyLoad() {
        // Paired with the unregistration in onDestroyView.
        EventBus.getDefault().register(this)

        val config = DragViewHelper.DragConfig()
        // Starts the button at the right edge, a quarter of the screen up from the bottom less its
        // height and a margin; for example, a 1080x1920 screen, a 150x150 button and dp_24 at 72
        // px give x 930 and y 1440-150-72 = 1218.
        config.position = Pair(
            ScreenUtils.getScreenWidth(BaseApp.getInstance()) - requireView().findViewById<ImageView>(
                R.id.iv_smart_class
            ).layoutParams.width,
            (ScreenUtils.getScreenHeight(BaseApp.getInstance()) * 3 / 4F - requireView().findViewById<ImageView>(
                R.id.iv_smart_class
            ).layoutParams.height - resources.getDimension(R.dimen.dp_24)).toInt()
        )
        config.direction = DragViewHelper.DragDirection.HORIZONTAL

        DragViewHelper.makeDraggableWithConfig(requireView().findViewById<ImageView>(R.id.iv_smart_class), config)
        requireView().findViewById<LinearLayout>(R.id.ll_class_info).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_info).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_smart_class).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_subject_info).setOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener {
                // The spinner is cleared later by the homeClassInfoData observer, or by
                // refreshData or the deferred branch when no class info request is made.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                // The result comes back through homeInfoData, whose observer calls refreshData,
                // which in turn requests class info.
                homeVM.loadHomeInfo(
                    AppSettings.getString("subject_id"),
                    AppSettings.getString("schoolYearId"),
                    AppSettings.getString("class_id")
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // The deferred refresh runs before the ad request so the screen shows current class
            // and subject names.
            if (isNeedRefresh) {
                isNeedRefresh = false
                refreshData()
            }
            // Runs on every resume; firstRequest is true only for the first call in this
            // fragment's lifetime.
            homeVM.loadMainAds(AppSettings.getString("HOME_ADIDS"), firstRequest)
            firstRequest = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSetObserver() {

        // Observed with the fragment itself as owner, unlike the observers below that use the
        // view's lifecycle. The progress is dismissed for every response, but a dialog is
        // dispatched only when there is no error and the ad carries one.
        homeVM.mainAdsData.observe(this) {
            dismissProgress()
            if (it.error == null && it.data.mainAds != null && it.data.mainAds!!.dialog != null) {
                // A new ad dialog is shown only when none was dispatched before or the last one
                // was a Dialog that is no longer showing; a non-null result of another type keeps
                // later ones from showing.
                if (adsDialog == null || (adsDialog is Dialog && !((adsDialog as Dialog).isShowing))) {
                    val entity = ActionEntity().also { action ->
                        action.type = "dialog"
                        action.dialog = it.data.mainAds!!.dialog
                    }
                    adsDialog = ActionDispatcher.execute(requireContext(), entity)

                    // The ad is recorded only after its dialog has been dispatched.
                    homeVM.recordMainAdsId(it.data)
                }
            }
        }

        // Observed with the view's lifecycle as owner, so updates can arrive while this fragment is
        // not resumed. The refresh then waits for onResume through isNeedRefresh.
        homeVM.homeInfoData.observe(viewLifecycleOwner) { response ->
            try {
                // Inside PenReadingResultActivity the refresh runs at once, whether or not the
                // fragment is resumed.
                if (requireActivity() is PenReadingResultActivity) {
                    isNeedRefresh = false
                    refreshData()
                } else {
                    if (isResumed) {
                        isNeedRefresh = false
                        refreshData()
                    } else { // 从其他activity回来的，onResume()后在refresh，
                        isNeedRefresh = true
                        // No class info request goes out until onResume, so the spinner is stopped
                        // here instead of waiting for homeClassInfoData.
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The emitted teacher value is not read; avatar and name come from AppSettings, which must
        // already be filled when this fires.
        loginVM.teacherInfo.observe(viewLifecycleOwner) {
            try {
                // An empty saved URL falls back to the bundled default avatar.
                if (!TextUtils.isEmpty(AppSettings.getString("HEAD_IMG_URL"))) {
                    GlideUtils.loadImage(
                        requireContext(),
                        AppSettings.getString("HEAD_IMG_URL"),
                        requireView().findViewById<CircleImageView>(R.id.iv_header)
                    )
                } else {
                    requireView().findViewById<CircleImageView>(R.id.iv_header)
                        .setImageResource(R.drawable.home_cg_avatar)
                }
                requireView().findViewById<TextView>(R.id.tv_nickname).text = AppSettings.getString("USERNAME")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        homeVM.homeClassInfoData.observe(viewLifecycleOwner) {
            // Any emission, success or error, ends the pull-to-refresh state.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    /**
     * 刷新信息
     */
    private fun refreshData() {

        Log.e("slong", "home_refreshData")
        // Missing names show as empty text rather than stale values.
        requireView().findViewById<TextView>(R.id.tv_class_name).text =
            AppSettings.getStringOrDefault("class_name", "")
        requireView().findViewById<TextView>(R.id.tv_subject_name).text =
            AppSettings.getStringOrDefault("subject_name", "")

        val courseWareId = AppSettings.getStringOrDefault("courseware_id", "")
        // With no saved courseware there is no class info to load, so the spinner is stopped here;
        // otherwise the homeClassInfoData observer stops it.
        if (!TextUtils.isEmpty(courseWareId)) {
            val classId = AppSettings.getStringOrDefault("class_id", "")
            val workbookType = AppSettings.getStringOrDefault("workbook_type", "")
            homeVM.loadHomeClassInfo(classId, courseWareId, workbookType)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    /**
     * Read and cleared in onResume.
     */
    private var firstRequest = true
    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.ll_user_info -> {
                    ARouter.getInstance().build("/home/home_about").navigation()
                }
                R.id.ll_class_info -> {
                    GradeSubjectDialog(requireContext()).apply {
                        setCallback {
                            // The cast throws ClassCastException if the dialog returns another
                            // type; the outer try in onClick does not catch it, because the
                            // callback runs later.
                            val item = it as GradleSubjectModel.Children
                            //刷新Fragment数据
                            requireView().findViewById<TextView>(R.id.tv_class_name).text = item.label
                            // Class and its parent grade are saved together so later reads of
                            // class_id and grade_id stay consistent.
                            AppSettings.putString("class_id", item.value)
                            AppSettings.putString("class_name", item.label)
                            AppSettings.putString("grade_id", item.parentValue)
                            AppSettings.putString("grade_name", item.parentLabel)
                            // The new class id is passed straight from the selected item; subject
                            // and school year are re-read from settings.
                            homeVM.loadHomeInfo(
                                AppSettings.getString("subject_id"),
                                AppSettings.getString("schoolYearId"),
                                item.value
                            )
                        }
                        show()
                    }
                }
                R.id.ll_subject_info -> {
                    //批阅学科弹窗
                    SubjectPickerDialog(requireContext()).apply {
                        this.setCallback {
                            try {
                                val item = it as SubjectModel
                                // An id of -1 is ignored, leaving the saved subject and label
                                // unchanged.
                                if (item.id != -1) {
                                    AppSettings.putInt("subject_id", item.id)
                                    AppSettings.putString("subject_name", item.name)
                                    requireView().findViewById<TextView>(R.id.tv_subject_name).text = item.name
                                    // Other listeners learn of the change through an RxBus Intent
                                    // with the action CHANGE_SUBJECT; this fragment does not
                                    // reload here.
                                    RxBus.getInstance().post(Intent("CHANGE_SUBJECT"))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        show()
                    }
                }

                R.id.iv_smart_class -> {
                    // Without a saved courseware the smart class screen is not opened; the return
                    // leaves onClick from inside the try.
                    if (TextUtils.isEmpty(AppSettings.getString("courseware_id"))) {
                        ToastUtils.showMessage(requireContext(), "请选择好作业后再来使用智慧课堂功能哦")
                        return
                    }
                    // Each id is read as an int with 0 as the default, so a missing value reaches
                    // the smart class screen as 0.
                    ARouter.getInstance()
                        .build("/home/smart_class")
                        .withInt("classId", AppSettings.getIntOrDefault("class_id", 0))
                        .withInt("coursewareId", AppSettings.getIntOrDefault("courseware_id", 0))
                        .withInt("chapterId", AppSettings.getIntOrDefault("chapter_id", 0))
                        .withInt("type", AppSettings.getIntOrDefault("workbook_type", 0))
                        .navigation()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Holds whatever ActionDispatcher returned for the last ad; the ad observer checks it to avoid
     * stacking dialogs.
     */
    private var adsDialog: Any? = null
}
