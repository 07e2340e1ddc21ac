package com.orange.note.camera.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.orange.note.camera.R
import com.orange.note.camera.ui.fragment.ProblemDetailInfoFragment
import com.orange.note.camera.ui.fragment.ProblemDetailTagFragment
import com.orange.note.camera.viewmodel.ProblemViewModel
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils

/**
 * Host of a collected problem's detail (ActionDispatcher "question.collect.detail"): the info page
 * (pictures, answer, remark) and the tag page share the activity's ProblemViewModel. The menu's
 * save posts a count that both pages answer by uploading their part.
 */
@Route(path = "/camera/problem_detail")
class ProblemDetailActivity : BaseTitleActivity() {

    @Autowired
    @JvmField
    var problemId: String? = null

    private val viewModel: ProblemViewModel by viewModels()
    private var saveCount = 0

    override fun getLayoutId2() = R.layout.camera_activity_problem_detail

    override fun getTitleText(): String = getString(R.string.camera_problem_detail_title)

    override fun getMenuTitle(): String = getString(R.string.camera_tag_edit_save)

    override fun initViews(savedInstanceState: Bundle?) {
        val problemId = problemId ?: ""
        // The pages are built once the detail is in, so the tag page finds it when it first loads.
        viewModel.problemDetailLiveData.observe(this) {
            dismissLoading()
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error.message)
            } else if (findViewById<ViewPager>(R.id.view_pager).adapter == null) {
                setUpPages(problemId)
            }
        }
        viewModel.uploadLiveData.observe(this) {
            if (it.error == null) {
                setResult(Activity.RESULT_OK)
            }
        }
        showLoading()
        viewModel.fetchProblemDetail(problemId)
    }

    private fun setUpPages(problemId: String) {
        val args = Bundle()
        args.putString("problemId", problemId)
        val pages = listOf<Fragment>(ProblemDetailInfoFragment(), ProblemDetailTagFragment())
        pages.forEach { it.arguments = args }
        val titles = listOf(getString(R.string.camera_problem_detail_info), getString(R.string.camera_problem_detail_tag))
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = pages[position]
            override fun getCount() = pages.size
            override fun getPageTitle(position: Int) = titles[position]
        }
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }

    override fun onMenuClick() {
        saveCount++
        viewModel.postCount(saveCount)
    }

    /** The pages start the camera and pickers from the activity, so their replies are passed on. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
