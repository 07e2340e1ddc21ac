/*
 * Shows a two-tab list of wrong questions, with a header naming the current class and subject as
 * stored in AppSettings. On create it observes the view model's home info and then asks it to
 * load, using the stored subject, school year and class ids, and each result is saved to
 * HomeInfoPrefs. Picking a class saves class and grade values to settings and reloads at once.
 * Picking a subject saves it and posts a "CHANGE_SUBJECT" Intent on RxBus, which this activity's
 * own subscription receives and answers with a reload by subject.
 */
package com.orange.note.home.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings
import com.orange.note.common.RxBus
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.home.HomeInfoPrefs
import com.orange.note.home.R
import com.orange.note.home.http.model.GradleSubjectModel
import com.orange.note.home.http.model.HomeInfoModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.ui.fragment.WrongByPhotoFragment
import com.orange.note.home.ui.fragment.WrongOnlineSchoolFragment
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.GradeSubjectDialog
import com.orange.note.home.widget.SubjectPickerDialog
import rx.Subscriber

@Route(path = "/home/problem_list")
class ProblemListActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Activity-scoped view model, created lazily on first access in onCreate.
     */
    private val viewModel by viewModels<HomeViewModel2>()

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_problem_list
    }


    override fun getTitleText(): String {
        return "错题合集"
    }


    override fun initViews(savedInstanceState: Bundle?) {
        // Defaults to an empty string, so the header is blank until a class or subject has been
        // stored.
        findViewById<TextView>(R.id.tv_class_name).text =
            AppSettings.getStringOrDefault("class_name", "")
        findViewById<TextView>(R.id.tv_subject_name).text =
            AppSettings.getStringOrDefault("subject_name", "")

        // Title order must match getItem: index 0 is the school fragment and index 1 the photo
        // fragment.
        val tabTitles = listOf("在校", "拍录")
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = TabPagerAdapter(tabTitles, supportFragmentManager)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        findViewById<LinearLayout>(R.id.ll_class_info).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_subject_info).setOnClickListener(this)


    }


    /**
     * The page count is the size of the title list, and each page's fragment is chosen by position
     * alone. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
     */
    class TabPagerAdapter(
        private val list: List<String>,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Every position other than 0 yields a photo fragment, so a third title would show a
            // second photo page.
            return if (position == 0) {
                WrongOnlineSchoolFragment()
            } else {
                WrongByPhotoFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            // The position must be a valid index into the title list.
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is tied to this activity's lifecycle and is registered before the first
        // load is requested.
        viewModel.homeInfoData.observe(this) { result ->
            onHomeInfoLoaded(result)
        }
        viewModel.loadHomeInfo(
            AppSettings.getString("subject_id"),
            AppSettings.getString("schoolYearId"),
            AppSettings.getString("class_id")
        )

        registerSubjectReceiver()
    }

    private fun onHomeInfoLoaded(result: Result2<HomeInfoModel>) {
        // Any exception while saving is printed and swallowed, so it cannot escape the observer
        // callback.
        try {
            HomeInfoPrefs.saveHomeInfo(result.data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerSubjectReceiver() {
        // Receives every Intent posted on RxBus, then filters by action.
        val subscription = RxBus.getInstance().observeEvent(Intent::class.java).subscribe(object :
            Subscriber<Intent>() {
            override fun onNext(intent: Intent?) {
                if (intent == null) return
                // subject_id is read when the event arrives, and the subject picker writes it
                // before posting, so the new id is used. No class id is passed on this path.
                if ("CHANGE_SUBJECT" == intent.action) {
                    viewModel.loadHomeInfoBySubject(
                        AppSettings.getString("subject_id"),
                        AppSettings.getString("schoolYearId")
                    )
                }
            }

            override fun onCompleted() {}

            // Stream errors and completion are ignored.
            override fun onError(e: Throwable) {}
        })
        // Hands the subscription to the base class.
        addSubscription2(subscription)
    }

    override fun onClick(v: View?) {
        handleClick(v)
    }

    private fun handleClick(v: View?) {
        // A null view gives a null id and falls through to the empty else branch.
        when (v?.id) {
            R.id.ll_class_info -> {
                val dialog = GradeSubjectDialog(this)
                dialog.setCallback { data ->
                    data as GradleSubjectModel.Children
                    findViewById<TextView>(R.id.tv_class_name)
                        .text = data.label
                    // The parent grade is stored too; ResourceQuesDetailActivity reads grade_id
                    // for its filter request.
                    AppSettings.putString("class_id", data.value)
                    AppSettings.putString("class_name", data.label)

                    AppSettings.putString("grade_id", data.parentValue)
                    AppSettings.putString("grade_name", data.parentLabel)
                    // Passes the picked class id directly rather than rereading it from settings.
                    viewModel.loadHomeInfo(
                        AppSettings.getString("subject_id"),
                        AppSettings.getString("schoolYearId"),
                        data.value
                    )
                }
                dialog.show()
            }
            R.id.ll_subject_info -> {
                val dialog = SubjectPickerDialog(this)
                dialog.setCallback { data ->
                    try {
                        // A cast to the wrong type throws inside the try and is only printed.
                        data as SubjectModel
                        // An id of -1 is skipped: nothing is saved, shown or posted.
                        if (data.id != -1) {
                            AppSettings.putInt("subject_id", data.id)
                            AppSettings.putString("subject_name", data.name)
                            findViewById<TextView>(R.id.tv_subject_name)
                                .text = data.name
                            // Any RxBus subscriber for Intent receives this, including this
                            // activity's own receiver, which triggers the reload.
                            RxBus.getInstance().post(Intent("CHANGE_SUBJECT"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                dialog.show()
            }
            else -> {}
        }
    }
}
