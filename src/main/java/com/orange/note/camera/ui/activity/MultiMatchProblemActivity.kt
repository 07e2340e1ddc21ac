/*
 * Shows one original-page fragment per picture in a tabbed ViewPager and gives the same list to
 * ImageSubmitter as the batch. The next button stores the shown tab's index in
 * ImageSubmitter.counter and then signals ToggleViewModel.submit. Activity results are forwarded
 * to every attached fragment. A local broadcast named FINISH_MATCH_PROBLEM_ACTIVITY is registered
 * in initViews and unregistered in onDestroy; it reaches a FinishActivityBroadcastReceiver built
 * with this activity.
 */
package com.orange.note.camera.ui.activity

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.orange.note.camera.R
import com.orange.note.camera.http.model.ImageModel
import com.orange.note.camera.ui.broadcast.FinishActivityBroadcastReceiver
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.camera.viewmodel.ToggleViewModel
import com.orange.note.common.base.BaseTitleActivity
import org.aspectj.lang.JoinPoint

/**
 * Several cut problems confirmed one page each (the original page of every picture). Only the
 * current page is resumed, so "next" is handled by that page alone; the pictures are also the
 * batch that "save all" uploads.
 */
@Route(path = "/camera/multi_match_problem")
class MultiMatchProblemActivity : BaseTitleActivity(), View.OnClickListener {
    @JvmField
    @Autowired(name = "imageList")
    var imageList: ArrayList<ImageModel>? = null

    private val toggleViewModel: ToggleViewModel by viewModels()
    private lateinit var finishReceiver: BroadcastReceiver

    override fun getLayoutId2() = R.layout.camera_activity_multi_match_problem

    override fun getTitleText(): String = getString(R.string.camera_match_problem_title)

    override fun initViews(bundle: Bundle?) {
        // A missing extra becomes an empty list, which gives a pager with no tabs, and
        // ImageSubmitter then holds that same empty list.
        val list = imageList ?: arrayListOf()
        ImageSubmitter.imageList = list
        val pager = findViewById<ViewPager>(R.id.vp_problem)
        // With this behaviour only the current fragment is resumed, and its neighbours stay
        // started. The state adapter keeps only the saved state of pages out of view and rebuilds
        // their fragments through getItem when they are shown again.
        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // Builds a fresh fragment through ARouter for each page, passing that picture's
            // originUrl and hand-removed path as extras. The cast assumes the route resolves to a
            // Fragment.
            override fun getItem(position: Int): Fragment =
                ARouter.getInstance().build("/camera/original")
                    .withString("filePath", list[position].originUrl)
                    .withString("handRemovingFilePath", list[position].handRemovingUrl)
                    .navigation() as Fragment

            override fun getCount() = list.size

            // Tab titles are 1-based, so position 0 reads 第1题.
            override fun getPageTitle(position: Int): CharSequence = "第${position + 1}题"
        }
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
        findViewById<TextView>(R.id.next_button).setOnClickListener(this)
        finishReceiver = FinishActivityBroadcastReceiver(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, IntentFilter("FINISH_MATCH_PROBLEM_ACTIVITY"))
    }

    override fun onClick(v: View?) {
        handleViewClick(this, v, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to every fragment, not only the visible one, so each fragment has to check
        // requestCode itself.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
    }

    companion object {
        @JvmStatic
        fun handleViewClick(activity: MultiMatchProblemActivity, view: View?, joinPoint: JoinPoint?) {
            if (view?.id == R.id.next_button) {
                // For example, with the third tab shown, counter becomes 2.
                ImageSubmitter.counter = activity.findViewById<ViewPager>(R.id.vp_problem).currentItem
                activity.toggleViewModel.submit()
            }
        }
    }
}
