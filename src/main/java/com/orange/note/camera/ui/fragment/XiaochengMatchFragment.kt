/*
 * Shows the match results for a single BoxModel inside a XiaochengMatchActivity. Box updates from
 * the activity-wide ImageMatchViewModel go through a delayed handler message to initData, which
 * asks this fragment's own ImageMatchViewModel to match the image. The result builds a ViewPager
 * of match pages plus an original-picture page and an AI recognition page, with a hand-built tab
 * strip kept in step. Selecting a tab posts a TabItem on EventBus, and the resumed fragment's
 * subscriber rewrites the confirm button's label. Activity-level signals can also press confirm or
 * lock it once the box is finished.
 */
package com.orange.note.camera.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.util.Pair
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.http.model.BoxModel
import com.orange.note.camera.tab.TabItem
import com.orange.note.camera.ui.activity.XiaochengMatchActivity
import com.orange.note.camera.viewmodel.ImageMatchViewModel
import com.orange.note.camera.viewmodel.StickyFlagViewModel
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.Md5Util
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

@Route(path = "/camera/xiaocheng_match_fragment")
open class XiaochengMatchFragment : BaseFragment(), View.OnClickListener {
    @Autowired
    @JvmField
    var item: BoxModel? = null

    @Autowired
    @JvmField
    var filePath: String? = null

    @Autowired
    @JvmField
    var position: Int = 0

    @Autowired
    @JvmField
    var talkbackRounds: String? = null

    /**
     * Scoped to this fragment, so each box's match request and result stay separate from its
     * siblings.
     */
    private val xiaochengMatchVM: ImageMatchViewModel by viewModels()
    private val matchProblemVM: StickyFlagViewModel by viewModels()
    /**
     * Shared by every fragment in the same activity; it carries the finish signal, the finished
     * box ids and the box updates.
     */
    private val acitivityXiaochengMatchVM: ImageMatchViewModel by activityViewModels()

    // Message 0 reloads the match data for the current box
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                initData()
            }
        }
    }

    /**
     * All three buttons go through onClick, so each tap passes the single-click advice before
     * onClickBody runs.
     */
    override fun initView(view: View?) {
        requireView().findViewById<TextView>(R.id.tv_return).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_camera).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every fragment observes the same signal, but only the resumed one acts, and it calls
        // onClickBody directly, bypassing the single-click advice.
        acitivityXiaochengMatchVM.finishFlagLiveData.observe(this) {
            if (isResumed) {
                onClickBody(requireView().findViewById<TextView>(R.id.tv_confirm))
            }
        }

        // Once this box's id is in the finished set, confirm is disabled and given a fixed label,
        // and onEvent leaves it alone from then on because it checks isEnabled.
        acitivityXiaochengMatchVM.finishBoxIdLiveData.observe(this) {
            val boxIdSet = it.data as HashSet<Long>
            if (boxIdSet.contains(item!!.id)) {
                requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_confirm).text = "已加入错题本"
            }
        }

        // Updates for other boxes are ignored. For this box the item is replaced and the loading
        // overlay shown.
        acitivityXiaochengMatchVM.boxLiveData.observe(this) {
            val entity: Pair<Any, BoxModel> = it.data as Pair<Any, BoxModel>
            if (entity.second.id == item!!.id) {
                item = entity.second
                requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility =
                    View.VISIBLE
                // Clearing pending messages before re-arming makes the reload a debounce: three
                // updates 500 ms apart lead to one initData call about 2000 ms after the last.
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessageDelayed(0, 2000L)
            }
        }

        // A result is applied only when its md5 equals the digest of the current item's
        // toString(), so a result that was requested before the item was replaced is ignored.
        xiaochengMatchVM.imageMatchLiveData.observe(this) {
            val result = it.data
            if (result != null) {
                if (Md5Util.md5(item!!.toString()) == result.md5) {
                    requireView().findViewById<LinearLayout>(R.id.ll_loading).visibility =
                        View.GONE
                    dismissProgress()
                    val problemList = result.problemMatchItemList ?: mutableListOf()
                    // Match pages come first, then the original picture, then AI recognition. With
                    // 3 matches, count is 5: pages 0–2 are matches, 3 is the original and 4 is AI.
                    // With no matches, count is 2 and only those last two pages exist.
                    val count = problemList.size + 2

                    requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
                        object : FragmentStatePagerAdapter(childFragmentManager) {
                            override fun getCount() = count

                            override fun getItem(position: Int): Fragment {
                                when (position) {
                                    // The last two positions are checked before the else branch,
                                    // so problemList is only indexed with positions below its
                                    // size.
                                    count - 1 -> {
                                        return ARouter.getInstance()
                                            .build("/camera/xiaocheng_ai_ocr_fragment")
                                            .withString("imgUrl", result.imgUrl)
                                            .withInt("position", position)
                                            .withString("talkbackRounds", talkbackRounds)
                                            .withInt("parentPosition", this@XiaochengMatchFragment.position)
                                            .withLong("boxId", item!!.id)
                                            .navigation() as Fragment
                                    }
                                    count - 2 -> {
                                        return ARouter.getInstance()
                                            .build("/camera/xiaocheng_problem_original_pic_fragment")
                                            .withString("imgUrl", result.imgUrl)
                                            .withInt("position", position)
                                            .withInt("parentPosition", this@XiaochengMatchFragment.position)
                                            .withLong("boxId", item!!.id)
                                            .navigation() as Fragment
                                    }
                                    else -> {
                                        val problem = problemList[position]
                                        return ARouter.getInstance()
                                            .build("/camera/xiaocheng_problem_match_fragment")
                                            .withString("question", problem?.question)
                                            .withString("questionId", problem?.questionId.toString())
                                            .withString("answer", problem?.answer)
                                            .withString("analyze", problem?.analyze)
                                            .withString("imgUrl", result.imgUrl)
                                            .withInt("position", position)
                                            .withInt("parentPosition", this@XiaochengMatchFragment.position)
                                            .withLong("boxId", item!!.id)
                                            .navigation() as Fragment
                                    }
                                }
                            }

                            // POSITION_NONE tells the pager that no existing page keeps its place,
                            // so pages are rebuilt rather than reused when the data set changes.
                            override fun getItemPosition(`object`: Any): Int {
                                return POSITION_NONE
                            }
                        }

                    // The strip is rebuilt from scratch on every result, so tabs from an earlier
                    // result never linger.
                    requireView().findViewById<LinearLayout>(R.id.tabs).removeAllViews()
                    for (i in 0 until count) {
                        val view = LayoutInflater.from(requireContext()).inflate(
                            R.layout.camera_view_xiaocheng_match_tab_item, (requireView().findViewById<LinearLayout>(
                                R.id.tabs
                            )), false
                        )
                        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                        val tvVip = view.findViewById<View>(R.id.tv_vip)
                        when (i) {
                            count - 1 -> {
                                tvTitle.text = "AI识别"
                                tvVip.visibility = View.VISIBLE
                            }
                            count - 2 -> {
                                tvTitle.text = "原图"
                                tvVip.visibility = View.GONE
                            }
                            else -> {
                                tvTitle.text = "匹配${i + 1}"
                                tvVip.visibility = View.GONE
                            }
                        }

                        requireView().findViewById<LinearLayout>(R.id.tabs).addView(view)
                        // Spacers go only between tabs. The Space views are not ViewGroups, so
                        // filterIsInstance<ViewGroup> drops them, and the tab indexes line up with
                        // the page positions wherever the strip is walked.
                        if (i != count - 1) {
                            requireView().findViewById<LinearLayout>(R.id.tabs).addView(Space(requireContext()).apply {
                                layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_12), LinearLayout.LayoutParams.WRAP_CONTENT)
                            })
                        }
                        // On a rebuild, the tab matching the pager's current page is marked
                        // selected. Its title is posted only while resumed and only if the box
                        // isn't finished, so a background fragment doesn't relabel confirm.
                        if (i == requireView().findViewById<ViewPager>(R.id.view_pager).currentItem) {
                            tvTitle.isSelected = true
                            if (this.isResumed) {
                                val finishBoxIdSet = acitivityXiaochengMatchVM.finishBoxIdSet
                                if (!finishBoxIdSet.contains(item!!.id)) {
                                    EventBus.getDefault().post(TabItem(tvTitle.text.toString()))
                                }
                            }
                        }
                        // Selection is cleared on every tab before this one is set. The page
                        // switch is not animated, and the same unfinished-box check guards the
                        // post.
                        view.setOnClickListener {
                            (requireView().findViewById<LinearLayout>(R.id.tabs)).children.filterIsInstance<ViewGroup>().map {
                                it
                            }.forEach {
                                it.findViewById<TextView>(R.id.tv_title).isSelected = false
                            }
                            tvTitle.isSelected = true
                            requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(i, false)
                            val finishBoxIdSet = acitivityXiaochengMatchVM.finishBoxIdSet
                            if (!finishBoxIdSet.contains(item!!.id)) {
                                EventBus.getDefault().post(TabItem(tvTitle.text.toString()))
                            }
                        }
                    }

                    // A swipe keeps the strip in step by selecting the tab whose index equals the
                    // new page, and it posts that tab's title like a tap does.
                    requireView().findViewById<ViewPager>(R.id.view_pager)
                        .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                            override fun onPageSelected(position: Int) {
                                requireView().findViewById<LinearLayout>(R.id.tabs)
                                    .children.filterIsInstance<ViewGroup>()
                                    .forEachIndexed { index, child ->
                                        val tvTitle = child.findViewById<TextView>(R.id.tv_title)
                                        tvTitle.isSelected = index == position
                                        if (tvTitle.isSelected) {
                                            val finishBoxIdSet = acitivityXiaochengMatchVM.finishBoxIdSet
                                            if (!finishBoxIdSet.contains(item!!.id)) {
                                                EventBus.getDefault().post(TabItem(tvTitle.text.toString()))
                                            }
                                        }
                                    }
                            }
                        })
                }
            }
        }
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_xiaocheng_match_item
    }

    /**
     * Throws if filePath or item is null. It is called from the handler's delayed message, and
     * BaseFragment may call it as well.
     */
    override fun initData() {
        super.initData()
        xiaochengMatchVM.loadImageMatch(filePath!!, item!!)
    }

    override fun needLazyLoad() = false

    /** Goes through the single-click advice (XiaochengMatchFragmentClickAdvice), which runs onClickBody. */
    override fun onClick(v: View?) {
        // The join point built here pairs this call with the shared static part, and the advice
        // decides whether the tap proceeds to onClickBody.
        SingleClickManager.aspectOf().aroundOnClick(
            XiaochengMatchFragmentClickAdvice(arrayOf<Any>(this, v!!, Factory.makeJP(onClickJoinPoint, this, this, v))).linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        /**
         * Built once per class and describes onClick's signature: public, taking a View and
         * returning void.
         */
        private val onClickJoinPoint: JoinPoint.StaticPart = Factory("XiaochengMatchFragment.kt", XiaochengMatchFragment::class.java).let {
            it.makeSJP("method-execution", it.makeMethodSig("1", "onClick", "com.orange.note.camera.ui.fragment.XiaochengMatchFragment", "android.view.View", "v", "", "void"), 0)
        }

        /**
         * Entry point the advice calls to run the real click handling for the given fragment.
         */
        @JvmStatic
        fun onClick_aroundBody0(fragment: XiaochengMatchFragment, v: View?, joinPoint: JoinPoint) {
            fragment.onClickBody(v)
        }
    }

    /**
     * Return and camera both cast the host to XiaochengMatchActivity to forward its student list,
     * so they fail with a ClassCastException under any other host.
     */
    private fun onClickBody(v: View?) {
        when (v?.id) {
            R.id.tv_return -> {
                // Goes back home with the add-problem-finish action and the box ids gathered in
                // the shared ViewModel, then closes this activity.
                ARouter.getInstance().build("/home/xiaocheng")
                    .withString("talkbackRounds", talkbackRounds)
                    .withAction("ACTION_ADD_PROBLEM_FINISH")
                    .withParcelableArrayList("studentList", (requireActivity() as XiaochengMatchActivity).studentList)
                    .withIntegerArrayList("problemIdList", acitivityXiaochengMatchVM.boxIds)
                    .navigation()
                finishActivity()
            }

            R.id.tv_camera -> {
                ARouter.getInstance().build("/camera/xiaocheng_camera")
                    .withString("talkbackRounds", talkbackRounds)
                    .withParcelableArrayList("studentList", (requireActivity() as XiaochengMatchActivity).studentList)
                    .navigation()
                finishActivity()
            }

            // Confirm only signals a refresh on the fragment-scoped StickyFlagViewModel.
            R.id.tv_confirm -> {
                matchProblemVM.triggerRefresh()
            }
        }
    }

    /**
     * Pending reload messages are dropped so initData can't run after destruction, and the
     * EventBus registration from onCreate is undone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Coming back to the front re-selects the tab for the current page and reposts its title, so
     * the confirm label reflects this fragment again. Any exception, such as one from requireView
     * when the view is missing, is swallowed.
     */
    override fun onResume() {
        super.onResume()
        try {
            (requireView().findViewById<LinearLayout>(R.id.tabs)).children.filterIsInstance<ViewGroup>().forEachIndexed { index, child ->
                val tvTitle = child.findViewById<TextView>(R.id.tv_title)
                tvTitle.isSelected = index == requireView().findViewById<ViewPager>(R.id.view_pager).currentItem
                if (tvTitle.isSelected) {
                    val finishBoxIdSet = acitivityXiaochengMatchVM.finishBoxIdSet
                    if (!finishBoxIdSet.contains(item!!.id)) {
                        EventBus.getDefault().post(TabItem(tvTitle.text.toString()))
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Runs on the main thread for every posted TabItem, including those posted by sibling
     * fragments, but only the resumed fragment with an enabled confirm button takes the tab title
     * into its label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TabItem) {
        if (isResumed) {
            if (requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled) {
                requireView().findViewById<TextView>(R.id.tv_confirm).text = "将 ${event.text} 加入错题本"
            }
        }
    }

}
