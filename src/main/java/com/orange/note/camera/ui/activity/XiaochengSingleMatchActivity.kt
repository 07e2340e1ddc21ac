/*
 * Shows one photo with a bottom sheet and an embedded match fragment, and lets the user pick
 * students before confirming. Clicks on the back, confirm and choose-student views go through
 * onClick. It wraps each click in a XiaochengSingleMatchOnClick closure for the SingleClickManager
 * advice, and the closure's run calls the companion handleClick. Confirming calls the view model's
 * notifyFinished, and the finishBoxIdLiveData observer then routes to the add-success screen with
 * the selected students and box IDs. The student picker uses request code 1, and its result
 * replaces selectedStudents. Shared caches on the two view model classes are cleared on create and
 * on destroy.
 */
package com.orange.note.camera.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.orange.note.camera.R
import com.orange.note.camera.http.model.BoxModel
import com.orange.note.camera.http.model.PointModel
import com.orange.note.camera.http.model.SelectStudentModel
import com.orange.note.camera.tab.TabItem
import com.orange.note.camera.upload.IdGenerator
import com.orange.note.camera.viewmodel.ImageMatchViewModel
import com.orange.note.camera.viewmodel.RecognizeStreamViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.StatusBarUtils
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import kotlin.jvm.JvmField

@Route(path = "/camera/xiaocheng_single_match")
class XiaochengSingleMatchActivity : BaseTitleActivity(), View.OnClickListener {

    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    @Autowired(name = "talkbackRounds")
    @JvmField
    var talkbackRounds: String? = null

    /**
     * True until the first onResume, which schedules the one-time half-expansion of the bottom
     * sheet.
     */
    private var firstResume = true
    /**
     * Set by triggerChooseStudent. When the picker returns RESULT_OK for request 1, it makes
     * onActivityResult call notifyFinished, and any request-1 result clears it.
     */
    private var pendingConfirm = false
    /**
     * The label the choose-student view had in the layout, captured in initViews and shown again
     * whenever no student is selected.
     */
    private var defaultChooseStudentText: CharSequence? = null
    private val viewModel: ImageMatchViewModel by viewModels()

    /**
     * Seeded from studentList in initViews and replaced as a whole by picker results. The outgoing
     * add-success and home routes receive a copy, while the picker receives this list itself.
     */
    var selectedStudents: ArrayList<SelectStudentModel> = ArrayList()

    @Autowired(name = "studentList")
    @JvmField
    var studentList: ArrayList<SelectStudentModel>? = null

    companion object {
        /**
         * Static join-point descriptor for onClick, built once in the companion init; onClick and
         * triggerChooseStudent build a per-click join point from it.
         */
        private var onClickJoinPoint: JoinPoint.StaticPart? = null

        @JvmStatic
        internal fun handleClick(activity: XiaochengSingleMatchActivity, v: View?, joinPoint: JoinPoint) {
            when (v?.id) {
                R.id.tv_confirm_fake -> activity.viewModel.notifyFinished()
                R.id.iv_back -> activity.finish()
                R.id.tv_choose_student -> {
                    // Request code 1 here is the one onActivityResult checks, and the current
                    // selection is passed under studentList.
                    ARouter.getInstance().build("/camera/xiaocheng_select_student")
                        .withInt("maxSelectCount", -1)
                        .withParcelableArrayList("studentList", activity.selectedStudents)
                        .navigation(activity, 1)
                }
            }
        }

        @JvmStatic
        private fun navigateToAddSuccess(activity: XiaochengSingleMatchActivity, event: Result2<*>?) {
            ARouter.getInstance().build("/camera/xiaocheng_add_success")
                .withString("talkbackRounds", activity.talkbackRounds)
                .withParcelableArrayList("studentList", ArrayList(activity.selectedStudents))
                .withIntegerArrayList("problemIdList", activity.viewModel.boxIds)
                .navigation()
            activity.finish()
        }

        @JvmStatic
        private fun expandBottomSheet(activity: XiaochengSingleMatchActivity) {
            activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }

        private fun initJoinPoints() {
            val factory =
                Factory("XiaochengSingleMatchActivity.kt", XiaochengSingleMatchActivity::class.java)
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.camera.ui.activity.XiaochengSingleMatchActivity", "android.view.View", "v", "", "void"), 176)
        }

        init {
            // Runs when the companion is first initialised, so onClickJoinPoint is set before any
            // instance uses it.
            initJoinPoints()
        }
    }

    override fun getLayoutId2(): Int = R.layout.camera_activity_xiaocheng_single_match

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {
        // Copies the routed list into selectedStudents, so later changes to one don't touch the
        // other; a null studentList leaves the selection empty.
        studentList?.let { selectedStudents.addAll(it) }
        StatusBarUtils.setStatusBarColor(this, Color.BLACK)
        StatusBarUtils.setLightStatusBar(this, false)
        hideTitleBar()
        GlideUtils.loadImage(this, filePath, findViewById<AppCompatImageView>(R.id.mov))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm_fake).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_student).setOnClickListener(this)
        // Captured before updateChooseStudentText, which may overwrite this label.
        defaultChooseStudentText = findViewById<TextView>(R.id.tv_choose_student).text
        updateChooseStudentText()
        // init bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.cl_bottom_sheet))
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Values 1 and 2 are BottomSheetBehavior's dragging and settling states, so only
                // settled states change the layout.
                if (newState in 1..2) return
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                    // Collapsing animates the image back to its original position over 300 ms.
                    findViewById<AppCompatImageView>(R.id.mov).animate().translationY(0f).setDuration(300).start()
                } else if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                    // With no drawable loaded yet, the image is not shifted.
                    val rectF = computeMovRect() ?: return
                    // Negating the mapped top lifts the picture so its top edge meets the view's
                    // top; for example, a drawable mapped to start 120 px down gets translationY
                    // -120.
                    val moveY = -rectF.top
                    findViewById<AppCompatImageView>(R.id.mov).animate().translationY(moveY)
                        .setDuration(300).start()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset is 0 when collapsed and 1 when expanded, so the bar shows from
                // halfway up until fully expanded; for example, 0.7 shows it, while 0.3 and 1.0
                // hide it.
                if (slideOffset >= 0.5f && slideOffset < 1.0f) {
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                }
            }

            // Maps the drawable's intrinsic bounds through the view's imageMatrix to find where
            // the picture is actually drawn, in view pixels.
            private fun computeMovRect(): RectF? {
                val drawable = findViewById<AppCompatImageView>(R.id.mov).drawable ?: return null
                val matrix = findViewById<AppCompatImageView>(R.id.mov).imageMatrix
                val rectF = RectF()
                rectF.set(
                    0f, 0f, drawable.intrinsicWidth.toFloat(),
                    drawable.intrinsicHeight.toFloat()
                )
                matrix.mapRect(rectF)
                return rectF
            }
        }
        )
        // The BoxModel's normalised corners run from (0,0) to (1,1), so the single box handed to
        // the fragment covers the whole image, with a fresh id from IdGenerator.
        val fragment = ARouter.getInstance().build("/camera/xiaocheng_single_match_fragment")
            .withParcelable(
                "item",
                BoxModel().apply {
                    leftTop = PointModel(0f, 0f)
                    rightTop = PointModel(1f, 0f)
                    leftBottom = PointModel(0f, 1f)
                    rightBottom = PointModel(1f, 1f)
                    id = IdGenerator.nextId()
                }
            ).withString("filePath", filePath)
            .withString("talkbackRounds", talkbackRounds)
            .withInt("position", 0)
            .navigation() as Fragment
        // The fragment goes into R.id.frame, and replace removes any fragment already there.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, fragment)
            .commit()
    }

    @SuppressLint("SetTextI18n")
    private fun updateChooseStudentText() {
        if (selectedStudents.isEmpty()) {
            findViewById<TextView>(R.id.tv_choose_student).text = defaultChooseStudentText
            return
        }
        val names = selectedStudents.joinToString("、") { it.studentName }

        // More than two students shows the first two names plus the count; for example, A, B and C
        // give "A、B等3名学生". One or two students show all names joined by "、".
        if (selectedStudents.size > 2) {
            findViewById<TextView>(R.id.tv_choose_student).text = "${selectedStudents[0].studentName}、${
                selectedStudents[1].studentName
            }等${selectedStudents.size}名学生"
        } else {
            findViewById<TextView>(R.id.tv_choose_student).text = names
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // pendingConfirm is cleared on any result for this request, so a cancelled pick does not
        // carry it over to the next one.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only a non-null list in the result replaces the selection; a missing extra keeps the
            // current one.
            data?.getParcelableArrayListExtra<SelectStudentModel>("studentList")?.let { list ->
                selectedStudents = ArrayList(list)
                updateChooseStudentText()
            }

            // A pick started by triggerChooseStudent also completes the confirm, calling
            // notifyFinished once.
            if (pendingConfirm) {
                viewModel.notifyFinished()
                pendingConfirm = false
            }
        }
        if (requestCode == 1) pendingConfirm = false
    }

    fun triggerChooseStudent() {
        // 模拟点击事件
        // right after the confirm tap, so past the single-click advice
        findViewById<TextView>(R.id.tv_choose_student).let { handleClick(this, it, Factory.makeJP(onClickJoinPoint, this, this, it)) }
        // Set after the picker is launched; onActivityResult reads and clears it when the result
        // arrives.
        pendingConfirm = true
    }

    override fun getTitleText(): String? = null

    /**
     * Assigned in initViews, and expandBottomSheet reads it. Reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    override fun onClick(v: View?) {
        // the click is routed through the single-click advice before handleClick runs
        val joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v)
        // The state array order (activity, view, join point) must match the casts in
        // XiaochengSingleMatchOnClick.run.
        SingleClickManager.aspectOf().aroundOnClick(
            XiaochengSingleMatchOnClick(arrayOf(this, v, joinPoint)).linkClosureAndJoinPoint(69648)
        )
    }

    override fun onBackPressed() {
        // Back routes to the home screen with ACTION_ADD_PROBLEM_FINISH, a copy of the selection
        // and the current boxIds. Only after that does the default back handling run.
        ARouter.getInstance().build("/home/xiaocheng").withString(
            "talkbackRounds",
            talkbackRounds
        ).withAction("ACTION_ADD_PROBLEM_FINISH")
            .withParcelableArrayList("studentList", ArrayList(selectedStudents))
            .withIntegerArrayList("problemIdList", viewModel.boxIds).navigation()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing here and again in onDestroy means entries left by an earlier screen don't carry
        // into this one.
        RecognizeStreamViewModel.resultCache.clear()
        RecognizeStreamViewModel.knowledgeCache.clear()
        RecognizeStreamViewModel.recognizeIdCache.clear()
        ImageMatchViewModel.deepProcessCache.clear()
        // Pairs with the unregister in onDestroy; onEvent receives TabItem posts only while the
        // activity is registered.
        EventBus.getDefault().register(this)
        // The observer is bound to this activity's lifecycle, and each emission navigates to
        // add-success and finishes.
        viewModel.finishBoxIdLiveData.observe(this) { event ->
            navigateToAddSuccess(this@XiaochengSingleMatchActivity, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        RecognizeStreamViewModel.resultCache.clear()
        RecognizeStreamViewModel.knowledgeCache.clear()
        RecognizeStreamViewModel.recognizeIdCache.clear()
        ImageMatchViewModel.deepProcessCache.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TabItem) {
        // Each TabItem post enables the confirm button and puts the tab's text into its label.
        findViewById<TextView>(R.id.tv_confirm_fake).isEnabled = true
        findViewById<TextView>(R.id.tv_confirm_fake).text = "将 ${event.text} 加入错题本"
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            // Posted on the image view's queue to run 300 ms later rather than expanding at once.
            findViewById<AppCompatImageView>(R.id.mov).postDelayed(
                { expandBottomSheet(this@XiaochengSingleMatchActivity) },
                300L
            )
            // Cleared so later resumes, such as returning from the student picker, don't re-expand
            // the sheet.
            firstResume = false
        }
    }

}
