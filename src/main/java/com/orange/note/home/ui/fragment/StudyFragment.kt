/*
 * Drives a study-statistics screen: three tab pages in a ViewPager, a header with the teacher's
 * avatar and name, and pickers for class and subject. Selections are stored in the GlobalSettings
 * key-value store, and every reload reads its ids back from there. Picking a class saves the ids
 * and calls homeVM.loadHomeInfo. Each homeInfoData emission runs refreshData, either at once if
 * the fragment is resumed or later in onResume through isNeedRefresh. refreshData shows progress
 * and starts four studyVM loads, and the progress is dismissed when analysisList emits.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.GradleSubjectModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.LoginViewModel
import com.orange.note.home.viewmodel.StudyViewModel
import com.orange.note.home.widget.GradeSubjectDialog
import com.orange.note.home.widget.SubjectPickerDialog
import com.orange.note.singleclick.SingleClick
import de.hdodenhof.circleimageview.CircleImageView

@Route(path = "/study/study_fragment")
class StudyFragment : BaseLazyFragment(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.home_activity_study
    }

    /**
     * Scoped to the hosting activity, so any fragment in that activity that requests the same type
     * gets these same instances.
     */
    private val loginVM by activityViewModels<LoginViewModel>()
    private val homeVM by activityViewModels<HomeViewModel2>()
    private val studyVM by activityViewModels<StudyViewModel>()

    /**
     * Set when home info arrives while the fragment is not resumed. onResume clears it before
     * refreshing, so one deferred refresh happens no matter how many emissions arrived meanwhile.
     */
    private var isNeedRefresh = false

    override fun onLazyLoad() {
        val titles = listOf("考点分析", "综合排名", "学习能力")
        val contentList = listOf<BaseLazyFragment>(
            StudyAnalysisFragment(),
            StudySortFragment(),
            StudyAbilityFragment()
        )
        // The TabLayout is linked to the ViewPager before the adapter exists. setupWithViewPager
        // listens for adapter changes by default, so the tabs are filled in when the adapter is
        // assigned below.
        requireView().findViewById<TabLayout>(R.id.tab_layout)
            .setupWithViewPager(requireView().findViewById(R.id.view_pager))
        // The limit equals the page count (3), so once the pages are created none of them is
        // destroyed when the user swipes away.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = contentList.size
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
            TabPagerAdapter(contentList, titles, childFragmentManager)


        requireView().findViewById<LinearLayout>(R.id.ll_class_info).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_subject_info).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (isNeedRefresh) {
            isNeedRefresh = false
            refreshData()
        }
    }

    override fun onSetObserver() {
        // Reads nothing from the emitted value and only uses it as a signal. Any exception from
        // the refresh is printed and swallowed.
        homeVM.homeInfoData.observe(requireActivity()) {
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
        }
        loginVM.teacherInfo.observe(requireActivity()) {
            // The avatar URL comes from settings, not from the observed teacher value. An empty or
            // missing URL falls back to the bundled default avatar.
            if (!TextUtils.isEmpty(GlobalSettings.getString("HEAD_IMG_URL"))) {
                GlideUtils.loadImage(
                    requireContext(),
                    GlobalSettings.getString("HEAD_IMG_URL"),
                    requireView().findViewById<CircleImageView>(R.id.iv_header)
                )
            } else {
                requireView().findViewById<CircleImageView>(R.id.iv_header)
                    .setImageResource(R.drawable.home_cg_avatar)
            }
            requireView().findViewById<TextView>(R.id.tv_nickname)
                .setText(GlobalSettings.getString("USERNAME"))
        }
        // Only this list ends the progress shown in refreshData. The other three loads do not
        // dismiss it.
        studyVM.analysisList.observe(requireActivity()) {
            dismissProgress()
        }
    }

    // only the current fragment is resumed
    class TabPagerAdapter(
        private val fragments: List<BaseLazyFragment>,
        private val titles: List<String>,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Returns the same instances held in the list. getPageTitle indexes titles with the same
         * position, so titles must be at least as long as fragments.
         */
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun getCount(): Int = fragments.size
        override fun getPageTitle(position: Int): CharSequence? = titles[position]
    }


    @SingleClick
    override fun onClick(v: View?) {
        try {
            // A null view matches no branch, so the click is ignored.
            when (v?.id) {
                R.id.ll_user_info -> {
                    ARouter.getInstance().build("/home/home_about").navigation()
                }
                R.id.ll_class_info -> {
                    val dialog = GradeSubjectDialog(requireContext())
                    // The dialog result is cast to a class entry. The class and its parent grade
                    // are saved before the home info reload, so anything reading settings after
                    // that load sees the new class.
                    dialog.callback = {
                        val item = it as GradleSubjectModel.Children
                        requireView().findViewById<TextView>(R.id.tv_class_name).text = item.label
                        GlobalSettings.putString("class_id", item.value)
                        GlobalSettings.putString("class_name", item.label)
                        GlobalSettings.putString("grade_id", item.parentValue)
                        GlobalSettings.putString("grade_name", item.parentLabel)
                        homeVM.loadHomeInfo(
                            GlobalSettings.getString("subject_id"),
                            GlobalSettings.getString("schoolYearId"),
                            item.value
                        )
                    }
                    dialog.show()
                }
                R.id.ll_subject_info -> {
                    val subjectPicker = SubjectPickerDialog(requireContext())
                    subjectPicker.callback = {
                        try {
                            val item = it as SubjectModel
                            // An id of -1 is treated as no choice, and nothing is stored or
                            // posted.
                            if (item.id != -1) {
                                GlobalSettings.putInt("subject_id", item.id)
                                GlobalSettings.putString("subject_name", item.name)
                                requireView().findViewById<TextView>(R.id.tv_subject_name).text =
                                    item.name
                                // Other subscribers are notified through the bus. This fragment
                                // does not call refreshData itself after a subject change.
                                RxBus.getInstance().post(Intent("CHANGE_SUBJECT"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    subjectPicker.show()

                }
                // Only opens the smart-class screen once a courseware id string is stored.
                // Otherwise a toast asks the user to choose homework first. All route extras are
                // read as ints with 0 as the default.
                R.id.iv_smart_class -> {
                    if (TextUtils.isEmpty(GlobalSettings.getString("courseware_id"))) {
                        ToastUtils.showMessage(requireContext(), "请选择好作业后再来使用智慧课堂功能哦")
                    } else {
                        ARouter.getInstance()
                            .build("/home/smart_class")
                            .withInt("classId", GlobalSettings.getInt("class_id", 0))
                            .withInt("coursewareId", GlobalSettings.getInt("courseware_id", 0))
                            .withInt("chapterId", GlobalSettings.getInt("chapter_id", 0))
                            .withInt("type", GlobalSettings.getInt("workbook_type", 0))
                            .navigation()
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun refreshData() {
        // Missing names show as empty text rather than failing.
        requireView().findViewById<TextView>(R.id.tv_class_name).text = GlobalSettings.getStringOrDefault("class_name", "")
        requireView().findViewById<TextView>(R.id.tv_subject_name).text = GlobalSettings.getStringOrDefault("subject_name", "")
        val schoolYearId = GlobalSettings.getString("schoolYearId")
        val classId = GlobalSettings.getString("class_id")
        val gradeId = GlobalSettings.getString("grade_id")
        val subjectId = GlobalSettings.getString("subject_id")
        // Progress is shown before the loads start so that the analysisList observer has something
        // to dismiss.
        showProgress()
        studyVM.loadAnalysisList(schoolYearId, classId, gradeId, subjectId)
        studyVM.loadSortList(schoolYearId, classId, gradeId, subjectId)
        studyVM.loadStudent(classId)
        // This load takes subjectId before gradeId, unlike the two list loads above.
        studyVM.loadQueryTabs(schoolYearId, classId, subjectId, gradeId)
    }

}
