/*
 * Shows one or more captured photos in an outer ViewPager, each drawn by a RectImageView2 with
 * recognized question boxes, and lists the current photo's boxes as fragments in a bottom-sheet
 * ViewPager2 with numbered tabs. Opening a photo calls ImageMatchViewModel.loadDeepProcess; the
 * deepProcessLiveData observer decodes the dewarped image, draws the boxes and passes them to
 * showBoxes, which replaces the shared boxList that the image view, the fragment adapter and the
 * add, delete and edit handlers all read. Box taps, tab changes and bottom-sheet state changes
 * keep the highlighted box, the selected tab and the sheet in step. Confirming calls
 * notifyFinished, and the finishBoxIdLiveData observer then moves to the next box, the next photo,
 * or the success screen after the last box of the last photo.
 */
package com.orange.note.camera.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.orange.note.camera.R
import com.orange.note.camera.http.model.BoxModel
import com.orange.note.camera.http.model.PointModel
import com.orange.note.camera.http.model.SelectStudentModel
import com.orange.note.camera.tab.TabItem
import com.orange.note.camera.upload.IdGenerator
import com.orange.note.camera.viewmodel.ImageMatchViewModel
import com.orange.note.camera.viewmodel.RecognizeStreamViewModel
import com.orange.note.camera.widget.RectImageView2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.StatusBarUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import kotlinx.android.synthetic.main.camera_activity_xiaocheng_match.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

@Route(path = "/camera/xiaocheng_match")
class XiaochengMatchActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * There is one outer page per path, and the size of this list sets the page count and the
     * "n/m" indicator.
     */
    @JvmField
    @Autowired(name = "filePathList")
    var filePathList: ArrayList<String>? = null

    /**
     * Passed unchanged to every route this screen opens and to each box fragment.
     */
    @JvmField
    @Autowired(name = "talkbackRounds")
    var talkbackRounds: String? = null

    /**
     * The current student selection. It is replaced when the picker returns OK and is forwarded to
     * the home, camera, picker and success routes.
     */
    @JvmField
    @Autowired(name = "studentList")
    var studentList: ArrayList<SelectStudentModel> = ArrayList()

    /**
     * Assigned in initViews. The box-tap listeners and pageChangeCallback read it, so they must
     * not run before initViews.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Only read when building the first indicator text, so the first label reads "1/m".
     */
    private var pageIndex = 0
    /**
     * Set from each deep-process result and passed to new box fragments as "filePath". Fragments
     * created before the first result get null.
     */
    private var handClearImgPath: String? = null

    private val viewModel by viewModels<ImageMatchViewModel>()
    /**
     * Holds the boxes of the current photo. onBoxChanged, delete and add cast it to MutableList,
     * so every list stored here must be mutable; the observer swaps an empty result for a new
     * ArrayList for this reason.
     */
    private var boxList: List<BoxModel> = ArrayList()

    private var dewarpImgPath: String? = null
    /**
     * Runs the delayed first image binding on the main thread. onDestroy clears it so a pending
     * post does not touch views after destruction.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set by triggerChooseStudent so that an OK result from the picker also submits through
     * notifyFinished. Any result for request 1 clears it.
     */
    private var pendingSubmit = false

    override fun getLayoutId2() = R.layout.camera_activity_xiaocheng_match

    /**
     * autoShowGuide returns false, so these layouts appear only through showGuideLayoutsOnce after
     * the first successful deep-process result.
     */
    override fun getGuideLayoutIds() = arrayOf(
        R.layout.camera_activity_xiaocheng_match_guide1,
        R.layout.camera_activity_xiaocheng_match_guide2,
        R.layout.camera_activity_xiaocheng_match_guide3
    )

    override fun getTitleText(): String? = null

    override fun autoShowGuide(): Boolean = false

    /**
     * Wires the photo pager, the box pager and its tabs, the bottom sheet and the click targets.
     * The photo pager, the box pager with its tabs and the bottom sheet share state through
     * boxList and currentImageView.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        mov_pager.adapter = imagePagerAdapter
        // Each photo switch shows loading and reloads deep processing for that path; the result
        // arrives in the deepProcessLiveData observer. The indicator is 1-based: position 1 of 3
        // paths shows "2/3".
        mov_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showLoading()
                viewModel.loadDeepProcess(filePathList!![position])
                tv_page_index.text = "${position + 1}/${filePathList!!.size}"
            }
        })
        StatusBarUtils.setStatusBarColor(this, Color.BLACK)
        StatusBarUtils.setLightStatusBar(this, false)
        hideTitleBar()

        iv_back.setOnClickListener(this)
        tv_return_fake.setOnClickListener(this)
        tv_confirm_fake.setOnClickListener(this)
        tv_choose_student.setOnClickListener(this)
        refreshStudentNames()
        tv_camera.setOnClickListener(this)

        // Shows one fragment per box. The mediator labels the tabs 1-based, so box 0 shows "1".
        view_pager.adapter = pagerAdapter
        TabLayoutMediator(
            tabs, view_pager
        ) { tab, position ->
            tab.setText("${position + 1}")
        }.attach()
        view_pager.offscreenPageLimit=1

        view_pager.registerOnPageChangeCallback(pageChangeCallback)
        // The indicator line is removed. Selection is shown instead by swapping the background of
        // each tab's TextView child.
        tabs.setSelectedTabIndicator(null)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val viewGroup = tab?.view as ViewGroup
                for (i in 0 until viewGroup.childCount) {
                    val childView = viewGroup.getChildAt(i)
                    if (childView is TextView) {
                        childView.setBackgroundResource(R.drawable.camera_cg_bg_oral_tab_selected_color)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val viewGroup = tab?.view as ViewGroup
                for (i in 0 until viewGroup.childCount) {
                    val childView = viewGroup.getChildAt(i)
                    if (childView is TextView) {
                        childView.setBackgroundResource(R.drawable.camera_cg_bg_tab_unselect_color)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        bottomSheetBehavior = BottomSheetBehavior.from<View>(cl_bottom_sheet)
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // DRAGGING and SETTLING are adjacent constants, so the range check covers both, and
            // the list stays visible while the sheet moves.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // 拖动或滑动中时显示题目列表
                if (newState in STATE_DRAGGING..STATE_SETTLING) {
                    divider.visibility = VISIBLE
                    view_pager.visibility = VISIBLE
                } else if (newState == STATE_EXPANDED) {
                    // A fully expanded sheet hides the bottom action bar.
                    ll_bottom.visibility = GONE
                } else if (newState == STATE_COLLAPSED) {
                    // A collapsed sheet hides the list and clears the highlight on the image.
                    divider.visibility = INVISIBLE
                    view_pager.visibility = INVISIBLE
                    ll_bottom.visibility = GONE
                    currentImageView?.resetBox()
                } else if (newState == STATE_HALF_EXPANDED) {
                    // A half-expanded sheet highlights the box that matches the current tab and
                    // shows both the list and the action bar.
                    currentImageView?.selectBox(view_pager.currentItem)
                    divider.visibility = VISIBLE
                    view_pager.visibility = VISIBLE
                    ll_bottom.visibility = VISIBLE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The action bar shows only while the offset is in [0.5, 1) and at least one box
                // exists. For example, 0.7 with three boxes shows it, while 1.0 (full expansion)
                // or zero boxes hides it.
                if (slideOffset >= 0.5f && slideOffset < 1f && pagerAdapter.itemCount > 0) {
                    ll_bottom.visibility = VISIBLE
                } else {
                    ll_bottom.visibility = GONE
                }
            }
        })
        // With more than one photo the indicator is shown. With a single photo the indicator is
        // hidden, the peek height is set to dp_110 and bottom_view loses its margins.
        if ((filePathList?.size ?: 0) > 1) {
            tv_page_index.visibility = VISIBLE
            tv_page_index.text = "${pageIndex + 1}/${filePathList!!.size}"
        } else {
            tv_page_index.visibility = GONE
            bottomSheetBehavior.setPeekHeight(resources.getDimensionPixelSize(R.dimen.dp_110))
            (bottom_view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
        }
        iv_delete.setOnClickListener(this)
        iv_add.setOnClickListener(this)
    }

    /**
     * Builds a RectImageView2 for each photo path. Views are found later only through their tag,
     * never kept in a field.
     */
    private val imagePagerAdapter = object : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount() = filePathList?.size ?: 0

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = RectImageView2(this@XiaochengMatchActivity)
            // Passes whether the pager holds more than one photo.
            imageView.setNeedHandleParentTouch(count > 1)
            container.addView(imageView, MATCH_PARENT, MATCH_PARENT)
            // This format must match the one in the currentImageView getter, or the lookup returns
            // null.
            imageView.tag = "XiaochengImageView_$position"
            imageView.setOnClickRectListener(object : RectImageView2.OnClickRectListener {
                // Opens the sheet halfway and jumps the tab without animation; pageChangeCallback
                // then highlights the tapped box.
                override fun onBoxClicked(boxIndex: Int) {
                    if (bottomSheetBehavior.state != STATE_HALF_EXPANDED) {
                        bottomSheetBehavior.state = STATE_HALF_EXPANDED
                    }
                    view_pager.setCurrentItem(boxIndex, false)
                }

                // Tapping outside any box collapses the sheet, which in turn clears the highlight.
                override fun onBlankClicked() {
                    if (bottomSheetBehavior.state != STATE_COLLAPSED) {
                        bottomSheetBehavior.state = STATE_COLLAPSED
                    }
                }

                // Stores the edited box at its index and posts it to the view model under its id
                // converted to Int. The id must be non-null here.
                override fun onBoxChanged(boxIndex: Int, boxModel: BoxModel) {
                    (boxList as MutableList<BoxModel>)[boxIndex] = boxModel
                    viewModel.postBoxResult(boxModel.id!!.toInt(), boxModel)
                }
            }); return imageView
        }

        // Each page object is its own view, so identity is enough here.
        override fun isViewFromObject(view: View, obj: Any) = view == obj
    }
    /**
     * Returns null when the current photo's view is not yet instantiated or attached, which is why
     * the deep-process observer retries after a delay.
     */
    val currentImageView: RectImageView2?
        get() = mov_pager.findViewWithTag("XiaochengImageView_${mov_pager.currentItem}")
    /**
     * On a tab change it highlights the box, opens a collapsed sheet halfway, and disables the
     * confirm button with the added label when the box id is already finished. It never re-enables
     * the button; onEvent does that.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentImageView?.selectBox(position)
            if (bottomSheetBehavior.state == STATE_COLLAPSED) {
                bottomSheetBehavior.state = STATE_HALF_EXPANDED
            }
            if (boxList.isNotEmpty() && viewModel.finishBoxIdSet.contains(boxList[position].id)) {
                tv_confirm_fake.isEnabled = false
                tv_confirm_fake.text = "已加入错题本"
            }
        }
    }

    /**
     * Created when the activity is constructed. Its item count reads boxList on each call.
     */
    private val pagerAdapter = MatchPagerAdapter(this)

    /**
     * Uses box ids as stable item ids, so FragmentStateAdapter keeps or drops fragments correctly
     * when boxes are added, removed or the whole list is replaced.
     */
    inner class MatchPagerAdapter(activity: XiaochengMatchActivity) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int = boxList.size

        override fun createFragment(position: Int): Fragment {
            // Each fragment is built through an ARouter route with the box, handClearImgPath,
            // talkbackRounds and its position. These values are fixed when the fragment is
            // created.
            return ARouter.getInstance().build("/camera/xiaocheng_match_fragment").withParcelable(
                    "item", boxList[position]
                ).withString("filePath", handClearImgPath)
                    .withString("talkbackRounds", talkbackRounds)
                    .withInt("position", position).navigation() as Fragment
        }

        // Ids must be non-null and unique within boxList, because FragmentStateAdapter keys
        // fragments by them.
        override fun getItemId(position: Int): Long {
            return boxList[position].id!!
        }

        override fun containsItem(itemId: Long): Boolean {
            return boxList.find { itemId == it.id } != null
        }
    }

    /**
     * Opens the student picker through the normal click path, then marks the next OK result as a
     * submit.
     */
    fun triggerChooseStudent() {
        tv_choose_student.callOnClick()
        pendingSubmit = true
    }

    /**
     * Forces every tab child to a dp_36 square and reapplies the selected or unselected
     * background. Tabs rebuilt by the mediator after adapter changes lose the styling set by the
     * tab listener.
     */
    private fun updateTabStyles() {
        runOnUiThread {
            val sizePx = resources.getDimensionPixelSize(R.dimen.dp_36)
            for (i in 0 until tabs.tabCount) {
                val tab = tabs.getTabAt(i)
                val viewGroup = tab?.view as ViewGroup
                for (j in 0 until viewGroup.childCount) {
                    val childView = viewGroup.getChildAt(j)
                    val layoutParams = childView.layoutParams
                    layoutParams.width = sizePx
                    layoutParams.height = sizePx
                    childView.layoutParams = layoutParams
                    if (childView is TextView) {
                        if (i == tabs.selectedTabPosition) {
                            childView.setBackgroundResource(R.drawable.camera_cg_bg_oral_tab_selected_color)
                        } else {
                            childView.setBackgroundResource(R.drawable.camera_cg_bg_tab_unselect_color)
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty list keeps the current text. More than two students show the first two names plus
     * the count, e.g. five students gives "A、B等5名学生". One or two students are joined with "、".
     */
    private fun refreshStudentNames() {
        if (studentList.isEmpty()) return
        tv_choose_student.text = when {
            studentList.size > 2 ->
                "${studentList[0].studentName}、${studentList[1].studentName}等${studentList.size}名学生"
            else ->
                studentList.joinToString("、") { it.studentName }
        }
    }

    /**
     * The parameter shadows the field; the field is replaced, the adapter is refreshed and the
     * first tab is selected. Delete is shown only when at least two boxes exist, so a photo never
     * drops to zero boxes.
     */
    private fun showBoxes(boxList: List<BoxModel>) {
        tv_total.text = "共识别到 ${boxList.size} 题"
        this.boxList = boxList
        view_pager.adapter!!.notifyDataSetChanged()
        view_pager.setCurrentItem(0)

        updateTabStyles()
        iv_add.visibility = View.VISIBLE
        iv_delete.visibility = if (boxList.size <= 1) View.GONE else View.VISIBLE
    }

    /**
     * Request code 1 is the student picker opened in onClickBody. An OK result with a list
     * replaces the selection and submits if a submit was pending.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.getParcelableArrayListExtra<SelectStudentModel>("studentList")?.let {
                studentList = ArrayList(it)
                refreshStudentNames()
            }
            if (pendingSubmit) {
                viewModel.notifyFinished()
                pendingSubmit = false
            }
        }
        // Any other result for request 1, such as a cancel, also clears the flag, so a later
        // picker result cannot submit by mistake.
        if (requestCode == 1) pendingSubmit = false
    }

    /**
     * Leaves the photo visible but hides the box list, the action bar, and the add and delete
     * buttons.
     */
    private fun showRecognitionFailed() {
        tv_total.text = "未能识别题目"
        view_pager.visibility = View.INVISIBLE
        divider.visibility = View.INVISIBLE
        ll_bottom.visibility = View.GONE
        iv_add.visibility = View.GONE
        iv_delete.visibility = View.GONE
    }

    /**
     * Hands the selection and viewModel.boxIds to the home route with the finish action before
     * closing.
     */
    override fun onBackPressed() {
        ARouter.getInstance().build("/home/xiaocheng")
            .withString("talkbackRounds", talkbackRounds)
            .withAction("ACTION_ADD_PROBLEM_FINISH")
            .withParcelableArrayList("studentList", studentList)
            .withIntegerArrayList("problemIdList", viewModel.boxIds).navigation()
        super.onBackPressed()
    }

    /** Goes through the single-click advice (XiaochengMatchOnClick), which runs onClickBody. */
    override fun onClick(v: View?) {
        // triggerChooseStudent clicks tv_choose_student right after the confirm tap: that click runs directly.
        if (v?.id == R.id.tv_choose_student) {
            onClickBody(v)
            return
        }
        // All other clicks are wrapped in a join point for this call and passed to
        // SingleClickManager. handleClick in the companion is the path back into onClickBody.
        SingleClickManager.aspectOf().aroundOnClick(
            XiaochengMatchOnClick(arrayOf(this, v, Factory.makeJP(onClickJoinPoint, this, this, v))).linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        /**
         * Built once for the class and reused for each click's join point.
         */
        private val onClickJoinPoint: JoinPoint.StaticPart = Factory("XiaochengMatchActivity.kt", XiaochengMatchActivity::class.java).let {
            it.makeSJP("method-execution", it.makeMethodSig("1", "onClick", "com.orange.note.camera.ui.activity.XiaochengMatchActivity", "android.view.View", "v", "", "void"), 0)
        }

        /**
         * Ignores the join point and only forwards the view to onClickBody.
         */
        @JvmStatic
        fun handleClick(activity: XiaochengMatchActivity, v: View?, joinPoint: JoinPoint) {
            activity.onClickBody(v)
        }
    }

    /**
     * Dispatches by view id; ids not listed here do nothing.
     */
    private fun onClickBody(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            // Same route and extras as onBackPressed, followed by finish.
            R.id.tv_return_fake -> {
                ARouter.getInstance().build("/home/xiaocheng")
                    .withString("talkbackRounds", talkbackRounds)
                    .withAction("ACTION_ADD_PROBLEM_FINISH")
                    .withParcelableArrayList("studentList", studentList)
                    .withIntegerArrayList("problemIdList", viewModel.boxIds).navigation()
                finish()
            }

            // The outcome arrives asynchronously in the finishBoxIdLiveData observer.
            R.id.tv_confirm_fake -> {
                viewModel.notifyFinished()
            }

            // Reopens the camera with the same students and rounds, then closes this screen.
            R.id.tv_camera -> {
                ARouter.getInstance().build("/camera/xiaocheng_camera")
                    .withString("talkbackRounds", talkbackRounds)
                    .withParcelableArrayList(
                        "studentList", studentList
                    ).navigation()
                finish()
            }

            // Opens the picker with request code 1, matched in onActivityResult, and passes
            // maxSelectCount as -1 unchanged.
            R.id.tv_choose_student -> {
                ARouter.getInstance().build("/camera/xiaocheng_select_student")
                    .withInt("maxSelectCount", -1)
                    .withParcelableArrayList("studentList", studentList)
                    .navigation(this@XiaochengMatchActivity, 1)
            }

            R.id.iv_delete -> {
                // The message shows the 1-based index of the current tab, e.g. tab 2 reads "第3题"
                // only if currentItem is 2.
                val deleteCondialog = CommonDialog(
                    this@XiaochengMatchActivity,
                    "删除",
                    "确定要删除第" + (view_pager.currentItem + 1) + "题吗？",
                    "手误",
                    "删除"
                )
                deleteCondialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onCancel() {

                    }

                    override fun onConfirm() {
                        try {
                            // Requires at least two boxes. It removes the box at the current tab,
                            // notifies that position, redraws the rectangles and highlights
                            // whatever box the pager index now names. Any exception is dropped.
                            if (boxList.isNotEmpty() && boxList.size > 1) {
                                // 删除当前题目 直接实现点击删除题目的效果
                                (boxList as MutableList<BoxModel>).removeAt(view_pager.currentItem)
                                pagerAdapter.notifyItemRemoved(view_pager.currentItem)
                                currentImageView?.setRectList(boxList)
                                currentImageView?.selectBox(view_pager.currentItem)

                                tv_total.text = "共识别到${boxList.size}题"

                                // For example, two boxes minus one leaves one, so delete becomes
                                // invisible.
                                if (boxList.size <= 1) {
                                    iv_delete.visibility = View.INVISIBLE
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
                deleteCondialog.show()
            }

            // Appends a default box as a horizontal band with corners at x 0.2 and 0.8 and y 0.4
            // and 0.6.
            R.id.iv_add -> {
                (boxList as MutableList<BoxModel>).add(
                    BoxModel().apply {
                        leftTop = PointModel(0.2f, 0.4f)
                        rightTop = PointModel(0.8f, 0.4f)
                        leftBottom = PointModel(0.2f, 0.6f)
                        rightBottom = PointModel(0.8f, 0.6f)
                        // Each new box takes a fresh id from IdGenerator.
                        id = IdGenerator.nextId()
                    })
                // The new box is the last index, e.g. index 3 when the list grows from three to
                // four.
                pagerAdapter.notifyItemInserted(boxList.lastIndex)
                currentImageView?.setRectList(boxList)
                currentImageView?.selectBox(boxList.lastIndex)
                tv_total.text = "共识别到${boxList.size}题"
                // 切换到新题目时暂不触发页面选中回调
                view_pager.unregisterOnPageChangeCallback(pageChangeCallback)
                // Because the callback is unregistered, this jump neither auto-opens the sheet nor
                // changes the confirm button.
                view_pager.setCurrentItem(boxList.lastIndex)
                // The sheet collapses, and re-registering afterwards restores the normal tab
                // behaviour for later changes.
                bottomSheetBehavior.state = STATE_COLLAPSED
                updateTabStyles()
                if (boxList.size > 1) {
                    iv_delete.visibility = View.VISIBLE
                }
                view_pager.registerOnPageChangeCallback(pageChangeCallback)
            }
        }
    }

    /**
     * Clears the shared view-model caches so results from an earlier session are not reused,
     * subscribes to TabItem events, sets up both observers and starts loading the first photo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RecognizeStreamViewModel.resultCache.clear()
        RecognizeStreamViewModel.knowledgeCache.clear()
        RecognizeStreamViewModel.recognizeIdCache.clear()
        ImageMatchViewModel.imageMatchCache.clear()
        ImageMatchViewModel.deepProcessCache.clear()
        EventBus.getDefault().register(this)
        viewModel.finishBoxIdLiveData.observe(this) {
            // The finished-id set is read as a HashSet<Long> and checked against the current box.
            if ((it.data as HashSet<Long>).contains(boxList[view_pager.currentItem].id)) {
                tv_confirm_fake.isEnabled = false
                tv_confirm_fake.text = "已加入错题本"
            }
            // For example, with two photos of three boxes each: finishing box 1 or 2 moves to the
            // next tab after 1 s; finishing box 3 of photo 1 moves to photo 2 after 1 s, which
            // reloads; finishing box 3 of photo 2 opens the success route and closes.
            if (mov_pager.adapter!!.count == mov_pager.currentItem + 1 && view_pager.adapter!!.itemCount == view_pager.currentItem + 1) {
                ARouter.getInstance().build("/camera/xiaocheng_add_success")
                    .withString("talkbackRounds", talkbackRounds)
                    .withParcelableArrayList("studentList", studentList)
                    .withIntegerArrayList("problemIdList", viewModel.boxIds).navigation()
                finish()
            } else if (view_pager.adapter!!.itemCount == view_pager.currentItem + 1) {
                if (mov_pager.currentItem < mov_pager.adapter!!.count - 1) {
                    mov_pager.postDelayed({
                        mov_pager.setCurrentItem(mov_pager.currentItem + 1, true)
                    }, 1000)
                } else {
                    view_pager.postDelayed({
                        view_pager.setCurrentItem(view_pager.currentItem + 1, true)
                    }, 1000)
                }
            } else {
                view_pager.postDelayed({
                    view_pager.setCurrentItem(view_pager.currentItem + 1, true)
                }, 1000)
            }
        }
        // Hides loading on every emission. Null is ignored; an error shows a toast and the failed
        // state; otherwise it binds the image and boxes.
        viewModel.deepProcessLiveData.observe(this@XiaochengMatchActivity) {
            hideLoading()
            ll_loading.visibility = View.GONE
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error!!.message)
                showRecognitionFailed()
                return@observe
            }
            showGuideLayoutsOnce()
            dewarpImgPath = it.data?.localDewarpImgPath
            handClearImgPath = it.data?.localHandClearImgPath
            // A view that has not been created yet, as on the first load right after setup, gets a
            // second attempt after 500 ms. Exceptions in either path are dropped.
            if (currentImageView == null) {
                handler.postDelayed({
                    try {
                        currentImageView?.setImageBitmap(
                            BitmapUtils.decodeFilePath(
                                it.data?.localDewarpImgPath
                            )
                        )
                        currentImageView?.setRectList(it.data?.boxList)
                        // Swaps an empty or null box list for a mutable ArrayList so showBoxes and
                        // a later add both work.
                        if (CollectionUtils.isCollectionEmpty(it.data?.boxList)) {
                            it.data?.boxList = ArrayList()
                        }
                        showBoxes(it.data?.boxList!!)
                        // Moving to half-expanded highlights through onStateChanged. If the sheet
                        // is already half-expanded, no state change fires, so the box is
                        // highlighted directly.
                        if (bottomSheetBehavior.state != STATE_HALF_EXPANDED) {
                            bottomSheetBehavior.state = STATE_HALF_EXPANDED
                        } else {
                            currentImageView?.selectBox(view_pager.currentItem)
                        }
                    } catch (e: Exception) {
                    }
                }, 500)

            } else {
                try {
                    currentImageView?.setImageBitmap(BitmapUtils.decodeFilePath(it.data?.localDewarpImgPath))
                    currentImageView?.setRectList(it.data?.boxList)
                    if (CollectionUtils.isCollectionEmpty(it.data?.boxList)) {
                        it.data?.boxList = ArrayList()
                    }
                    showBoxes(it.data?.boxList!!)
                    if (bottomSheetBehavior.state != STATE_HALF_EXPANDED) {
                        bottomSheetBehavior.state = STATE_HALF_EXPANDED
                    } else {
                        currentImageView?.selectBox(view_pager.currentItem)
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Loads the first photo at once; later photos load from the photo pager's page listener.
        viewModel.loadDeepProcess(filePathList!![0])
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus, clears the caches again and drops pending handler posts.
        EventBus.getDefault().unregister(this)

        RecognizeStreamViewModel.resultCache.clear()
        RecognizeStreamViewModel.knowledgeCache.clear()
        RecognizeStreamViewModel.recognizeIdCache.clear()
        ImageMatchViewModel.imageMatchCache.clear()
        ImageMatchViewModel.deepProcessCache.clear()

        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Called on the main thread with a TabItem. It re-enables confirm and puts the event's text
     * into its label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TabItem) {
        tv_confirm_fake.isEnabled = true
        tv_confirm_fake.text = "将 ${event.text} 加入错题本"
    }
}
