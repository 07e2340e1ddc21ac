/*
 * Hosts four resource tabs in a ViewPager with a tab strip, keeps an edit-mode flag per tab, and
 * lets the user pick the current subject. Setup waits for onLazyLoad, which registers for EventBus
 * tab-switch events, builds the pager and wires the click handlers, and onDestroy unregisters. A
 * tab's edit mode lives in editModeList and is kept in step with PaperViewModel2 both ways: clicks
 * publish a pair to the view model, and the itemPair observer writes pairs back and relabels the
 * button. When HomeViewModel2 emits home info, chapter data reloads at once if the fragment is
 * resumed, or else on the next onResume through isNeedRefresh.
 */
package com.orange.note.home.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.AppSettings
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.event.ResourceTabCheckEvent
import com.orange.note.home.R
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.PaperViewModel2
import com.orange.note.home.widget.SubjectPickerDialog
import com.orange.note.singleclick.SingleClick
import kotlinx.android.synthetic.main.home_fragment_resource.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/resource/resource_fragment")
class ResourceFragment : BaseLazyFragment(), View.OnClickListener {

    /**
     * Set when home info arrives while the fragment is not resumed; onResume clears it and
     * refreshes exactly once.
     */
    private var isNeedRefresh = false
    /**
     * Scoped to the activity rather than this fragment, so the same instance is returned to any
     * fragment asking the activity's provider.
     */
    private val homeVM by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java) }
    private val resourceVM by lazy { ViewModelProvider(requireActivity()).get(PaperViewModel2::class.java) }
    // Edit mode state, one entry per tab
    private val editModeList = mutableListOf<Boolean>(false, false, false, false)
    /**
     * Indexed by pager position 0 to 3, matching the order of the fragments built in onLazyLoad.
     */
    override fun getLayoutId(): Int {
        return R.layout.home_fragment_resource
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onLazyLoad.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResourceTabCheckEvent?) {
        if (event != null) {
            // The event's index is a pager position; for example, index 3 selects the fourth tab.
            view_pager.setCurrentItem(event.index)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onLazyLoad() {
        // Registering here rather than at creation means tab-switch events are handled only after
        // the pager exists.
        EventBus.getDefault().register(this)
        ll_subject_info.setOnClickListener(this)
        val titles = mutableListOf("精选套卷", "精选题库", "校内资源", "我的组卷")
        val list = mutableListOf<Fragment>(
            ResourcePaperFragment(),
            ResourceQuestionFragment(),
            PublicPaperFragment(),
            MyPaperFragment()
        )
        tab_layout.setupWithViewPager(view_pager)
        // A limit equal to the page count keeps all four pages attached, so switching tabs does
        // not rebuild them.
        view_pager.offscreenPageLimit = list.size
        view_pager.adapter = ResourcePagerAdapter(list, titles, childFragmentManager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only positions 2 and 3 show the edit button; the other tabs hide it.
                if (position == 2 || position == 3) {
                    tv_edit.visibility = View.VISIBLE
                    // The label comes from that tab's stored flag, so entering edit mode on tab 2,
                    // moving to tab 3 and back shows "编辑" and then "退出编辑" again.
                    val edit = editModeList[position]
                    if (edit) {
                        tv_edit.text = "退出编辑"
                        tv_edit.setTextColor(Color.parseColor("#FF7B75"))
                    } else {
                        tv_edit.text = "编辑"
                        tv_edit.setTextColor(Color.parseColor("#333333"))
                    }
                } else {
                    tv_edit.visibility = View.GONE
                }
            }
        })
        tv_edit.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        if (isNeedRefresh) {
            isNeedRefresh = false
            refreshData()
        }
        // Reread on every resume so a subject chosen elsewhere shows up; an unset value shows an
        // empty name.
        tv_subject_name.text = AppSettings.getStringOrDefault("subject_name", "")
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_edit -> {
                // Toggles the flag of whichever tab is current and publishes the new state with
                // its position.
                val position = view_pager.currentItem
                val currentState = editModeList[position]
                editModeList[position] = !currentState
                if (!currentState) {
                    tv_edit.text = "退出编辑"
                    tv_edit.setTextColor(Color.parseColor("#FF7B75"))
                } else {
                    tv_edit.text = "编辑"
                    tv_edit.setTextColor(Color.parseColor("#333333"))
                }
                resourceVM.updatePagePair(Pair(view_pager.currentItem, !currentState))
            }
            R.id.ll_subject_info -> {
                val dialog = SubjectPickerDialog(requireContext())
                dialog.setCallback {
                    try {
                        val bean = it as SubjectModel
                        // A pick whose id is -1 saves nothing and posts no event; a
                        // non-SubjectModel value throws and is only logged.
                        if (bean.id != -1) {
                            AppSettings.putInt("subject_id", bean.id)
                            AppSettings.putString("subject_name", bean.name)
                            tv_subject_name.text = bean.name
                            // Broadcast after the new id and name are saved, so receivers reading
                            // AppSettings see the new subject.
                            RxBus.getInstance().post(Intent("CHANGE_SUBJECT"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                dialog.show()
            }
        }
    }

    override fun onSetObserver() {
        // Writes back a tab's flag and label; an out-of-range position throws and is only logged.
        resourceVM.itemPair.observe(this) {
            try {
                editModeList[it.first] = it.second
                if (it.second) {
                    tv_edit.text = "退出编辑"
                    tv_edit.setTextColor(Color.parseColor("#FF7B75"))
                } else {
                    tv_edit.text = "编辑"
                    tv_edit.setTextColor(Color.parseColor("#333333"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Observed with the activity as owner, so this observer stays active for the activity's
        // lifetime.
        homeVM.homeInfoData.observe(requireActivity(), {
            try {
                if (isResumed) {
                    isNeedRefresh = false
                    refreshData()
                } else {
                    isNeedRefresh = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    private fun refreshData() {
        val schoolYearId = AppSettings.getString("schoolYearId")
        val classId = AppSettings.getString("class_id")
        val subjectId = AppSettings.getString("subject_id")
        val gradeId = AppSettings.getString("grade_id")
        // Takes the school year, subject and grade ids from AppSettings.
        resourceVM.loadChapterTree(schoolYearId, subjectId, gradeId)
        resourceVM.toggleLoading()
    }

    /**
     * Returns the prebuilt fragments and titles by position, so both lists must have the same
     * length and order.
     */
    class ResourcePagerAdapter(
        private val list: List<Fragment>,
        private val titles: List<String>,
        manager: FragmentManager
    ) : FragmentPagerAdapter(
        manager,
        // resume only the current fragment
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getItem(position: Int): Fragment {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
