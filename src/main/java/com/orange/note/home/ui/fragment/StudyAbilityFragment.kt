/*
 * Shows one student's study-ability pages: a ViewPager of tabs, built from the tab list in the
 * shared StudyViewModel, kept in step with a TabLayout by two mirrored listeners. The current
 * student comes either from the view model's student result or from a picker dialog. Either path
 * updates the name label, stores currentStudentId and posts it back to the view model. onLazyLoad
 * wires the views and listeners, while onSetObserver subscribes to student and queryTabs; each new
 * queryTabs result replaces the adapter and rebuilds all tabs.
 */
package com.orange.note.home.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.StudentModel
import com.orange.note.home.viewmodel.StudyViewModel
import com.orange.note.home.widget.StudentDialog
import kotlinx.android.synthetic.main.home_fragment_study_ability.*
import kotlinx.android.synthetic.main.home_view_home_analusis_tab.view.*

class StudyAbilityFragment : BaseLazyFragment() {

    // Null until the student result or the dialog sets it; it is passed to the dialog through
    // toInt(), so it must hold a numeric id.
    private var currentStudentId: String? = null

    // Scoped to the host activity, so other fragments there that use activityViewModels, such as
    // StudyAnalysisFragment, share this instance.
    private val studyVM: StudyViewModel by activityViewModels()
    override fun getLayoutId() = R.layout.home_fragment_study_ability

    override fun onLazyLoad() {
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Copies page swipes into the tab strip; the tab listener below does the reverse.
            override fun onPageSelected(position: Int) {
                tab_layout.selectTab(tab_layout.getTabAt(position), true)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Assumes the listener is never given a null tab.
                view_pager.setCurrentItem(tab!!.position)
            }
        })

        rl_current_student.setOnClickListener {
            // Passes the current id, or null when none is chosen yet, plus TotalStudentQuery for
            // the dialog to call.
            val dialog = StudentDialog(
                requireContext(),
                currentStudentId?.toInt(),
                TotalStudentQuery
            )
            dialog.setOnItemSelectedListener {
                // The cast requires the dialog to hand back StudentModel items; anything else
                // throws ClassCastException.
                val student = it as StudentModel
                tv_student_name.text = student.studentName
                currentStudentId = student.studentId.toString()
                studyVM.postMessage(currentStudentId)
            }
            dialog.show()
        }
    }

    override fun onSetObserver() {
        // apply returns its non-null receiver, so the elvis branch runs only when result.error is
        // null, and result.data is then taken to be present.
        studyVM.student.observe(viewLifecycleOwner) { result ->
            result.error?.apply {
                ToastUtils.showMessage(requireContext(), this.message)
            }?:apply {
                tv_student_name.text = result.data.studentName
                currentStudentId = result.data.studentId.toString()
                studyVM.postMessage(currentStudentId)
            }
        }
        studyVM.queryTabs.observe(viewLifecycleOwner) { result ->
            result.error?.apply {
                ToastUtils.showMessage(requireContext(), this.message)
            }?:apply {
                // A fresh adapter is built for every tab-list result and reads that result's data;
                // for tabs with tagIds [-1, 7], page 0 is StudyCoreFragment and page 1 is
                // StudyTagFragment with tagId 7.
                view_pager.adapter = object : FragmentPagerAdapter(
                    childFragmentManager,
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                ) {
                    override fun getItem(position: Int): Fragment {
                        val item = result.data[position]
                        return if (item.tagId == -1) {
                            StudyCoreFragment()
                        } else {
                            StudyTagFragment().apply {
                                arguments = Bundle().apply {
                                    // A null tagId is not -1 and so lands here, so every non-core
                                    // tab must carry a tagId.
                                    putInt("tagId", item.tagId!!)
                                }
                            }
                        }
                    }

                    override fun getCount(): Int {
                        return result.data.size
                    }

                    // Keyed by tab so a page from an earlier tab list is not reused for a new tab.
                    override fun getItemId(position: Int): Long {
                        // A null tagId yields id -1, the same id as the core tab.
                        return (result.data[position].tagId ?: -1).toLong()
                    }
                }
                // Clearing first and then adding one tab per entry keeps tab positions equal to
                // page positions.
                tab_layout.removeAllTabs()
                result.data.forEach {
                    tab_layout.addTab(
                        tab_layout.newTab().setCustomView(
                            LayoutInflater.from(requireContext()).inflate(
                                R.layout.home_view_home_analusis_tab,
                                tab_layout, false
                            ).also { view ->
                                view.tv_tab.text = it.tabName
                            })
                    )
                }

            }
        }


    }
}
