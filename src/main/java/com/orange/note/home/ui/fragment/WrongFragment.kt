/*
 * Shows a tabbed pager of two mistake-list pages under a header with class and subject rows, each
 * opening a picker dialog. A class pick saves class and grade to AppSettings and reloads home info
 * through the shared HomeViewModel2. Its homeInfoData observer then rewrites the header labels
 * from AppSettings. A subject pick saves the subject and posts a CHANGE_SUBJECT intent on RxBus.
 * onLazyLoad builds the pager and registers with EventBus, and onDestroyView unregisters, so a
 * StudentIdentity event can switch pages only in between.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.event.StudentIdentity
import com.orange.note.home.R
import com.orange.note.home.http.model.GradleSubjectModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.GradeSubjectDialog
import com.orange.note.home.widget.SubjectPickerDialog
import com.orange.note.singleclick.SingleClick
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/wrong/wrong_fragment")
class WrongFragment : BaseLazyFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.home_fragment_wrong

    /**
     * Obtained from the activity's ViewModelProvider, so the instance lives as long as the host
     * activity rather than this fragment.
     */
    private val homeVM: HomeViewModel2 by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java) }

    @SingleClick
    override fun onClick(v: View?) {
        // A null view or any other id falls through with no action.
        when (v?.id) {
            R.id.ll_class_info -> {
                GradeSubjectDialog(requireContext()).apply {
                    setCallback {
                        // A class pick carries its parent grade too, so both the class and grade
                        // id and label are stored together.
                        it as GradleSubjectModel.Children
                        requireView().findViewById<TextView>(R.id.tv_class_name).text = it.label
                        AppSettings.putString("class_id", it.value)
                        AppSettings.putString("class_name", it.label)
                        AppSettings.putString("grade_id", it.parentValue)
                        AppSettings.putString("grade_name", it.parentLabel)
                        // The reload combines the stored subject and school year with the newly
                        // picked class id.
                        homeVM.loadHomeInfo(
                            AppSettings.getString("subject_id"),
                            AppSettings.getString("schoolYearId"),
                            it.value
                        )
                    }
                    show()
                }
            }
            R.id.ll_subject_info -> {
                SubjectPickerDialog(requireContext()).apply {
                    setCallback {
                        try {
                            it as SubjectModel
                            val selectedId = it.id
                            // -1 means no subject was picked
                            if (selectedId != -1) {
                                AppSettings.putInt("subject_id", selectedId)
                                AppSettings.putString("subject_name", it.name)
                                requireView().findViewById<TextView>(R.id.tv_subject_name).text =
                                    it.name
                                // This branch does no reload itself; the new subject reaches RxBus
                                // subscribers through this intent's action.
                                RxBus.getInstance().post(Intent("CHANGE_SUBJECT"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onLazyLoad.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(identity: StudentIdentity){
        try {
            // Index 1 is WrongByPhotoFragment in WrongPagerAdapter. If the view is already gone,
            // requireView throws and the error is only printed.
            requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onLazyLoad() {
        EventBus.getDefault().register(this)
        val pages = listOf("在校","拍录")
        val vp = requireView().findViewById<ViewPager>(R.id.view_pager)
        // childFragmentManager nests the pages under this fragment, and TabLayout takes each tab
        // title from the adapter's getPageTitle.
        vp.adapter = WrongPagerAdapter(pages, childFragmentManager)
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(vp)

        requireView().findViewById<LinearLayout>(R.id.ll_class_info).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_subject_info).setOnClickListener(this)
    }

    override fun onSetObserver() {
        // The observer is tied to the activity's lifecycle, so it can fire while this fragment has
        // no view; requireView then throws and the catch prints it.
        homeVM.homeInfoData.observe(requireActivity()) {
            try {
                requireView().findViewById<TextView>(R.id.tv_class_name).text = AppSettings.getStringOrDefault("class_name", "")
                requireView().findViewById<TextView>(R.id.tv_subject_name).text = AppSettings.getStringOrDefault("subject_name", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored names on every resume, with an empty label when a name is absent.
        requireView().findViewById<TextView>(R.id.tv_class_name).text = AppSettings.getStringOrDefault("class_name", "")
        requireView().findViewById<TextView>(R.id.tv_subject_name).text = AppSettings.getStringOrDefault("subject_name", "")
    }

    private class WrongPagerAdapter(val pages: List<String>, manager: FragmentManager) :
        FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Position 0 gives WrongOnlineSchoolFragment and any other position
            // WrongByPhotoFragment. With the two titles passed in, getCount returns 2.
            return if (position == 0) WrongOnlineSchoolFragment() else WrongByPhotoFragment()
        }

        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence = pages[position]
    }
}
