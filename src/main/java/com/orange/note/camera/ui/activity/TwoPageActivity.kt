/*
 * Steps through a list of cropped problem images, one per ViewPager page, before opening a
 * single-match screen. Each page is a fragment built through ARouter from the image's origUrl and
 * its position. Which fragment route is used depends on whether the page is first, last or in
 * between. Page moves happen only in the DeepProcessViewModel observers: processLiveData moves
 * forward one page and saveLiveData moves back one. imageModelLiveData opens
 * "/camera/xiaocheng_single_match" with the talkbackRounds and studentList that were passed in,
 * then closes this screen. A two-option title-bar switch saves its choice in AppSettings and
 * reports it to the same view model.
 */
package com.orange.note.camera.ui.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.http.model.CropProblemModel
import com.orange.note.camera.http.model.ImageModel
import com.orange.note.camera.http.model.SelectStudentModel
import com.orange.note.camera.viewmodel.DeepProcessViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.widget.SwitchView
import kotlinx.android.synthetic.main.camera_activity_two_page.*

@Route(path = "/camera/two_page")
class TwoPageActivity : BaseTitleActivity(), SwitchView.OnSwitchSelectListener {
    @Autowired(name = "wholePageFilePathList")
    @JvmField
    var cropProblems: ArrayList<CropProblemModel>? = null

    @Autowired(name = "talkbackRounds")
    @JvmField
    var talkbackRounds: String? = null

    @Autowired(name = "studentList")
    @JvmField
    var studentList: ArrayList<SelectStudentModel>? = null

    private val viewModel by viewModels<DeepProcessViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.processLiveData.observe(this, this::onPageNext)
        viewModel.saveLiveData.observe(this, this::onPagePrevious)
        viewModel.imageModelLiveData.observe(this, this::onNavigateToSingleMatch)
    }

    // Any emission moves one page forward, whatever the result holds; ViewPager clamps the index,
    // so on the last page it stays put.
    private fun onPageNext(result: Result2<Boolean>?) {
        hideLoading()
        viewPager.setCurrentItem(
            viewPager.currentItem + 1, true
        )
    }

    // Same as onPageNext but one page back; on page 0 the clamped index keeps the pager where it
    // is.
    private fun onPagePrevious(result: Result2<*>?) {
        hideLoading()
        viewPager.setCurrentItem(
            viewPager.currentItem - 1, true
        )
    }

    private fun onNavigateToSingleMatch(result: Result2<ImageModel?>?) {
        hideLoading()
        result ?: return
        // On error the screen stays open after the toast, and nothing is navigated.
        result.error?.let { ToastUtils.showToast(this, it.message) ; return }
        ARouter.getInstance().build("/camera/xiaocheng_single_match")
            .withString("filePath", result.data?.originUrl)
            .withString("talkbackRounds", talkbackRounds)
            .withParcelableArrayList("studentList", studentList)
            .navigation()
        // Finishing means pressing back on the match screen does not return here.
        finish()
    }

    override fun getTitleText(): String {
        // Title before any page change; with 3 problems it reads page 1 of 3, and onPageSelected
        // updates it later.
        return "裁剪（1/${cropProblems?.size}）"
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.switchView.visibility = View.VISIBLE
        titleBar.switchView.setFirstText("去手写")
        titleBar.switchView.setSecondText("原图")
        titleBar.switchView.setOnSwitchSelectListener(this)
        // The key defaults to true, so the first option is selected unless a false value was
        // stored by onSwitchSelect.
        if (!AppSettings.getBooleanOrDefault("crop_switch_hand_rmoving_mode", true)) {
            titleBar.switchView.selectSecond()
        } else {
            titleBar.switchView.selectFirst()
        }

        // The limit equals the page count, so every page fragment stays alive; with a null list it
        // falls back to 1.
        viewPager.offscreenPageLimit = cropProblems?.size ?: 1
        viewPager.adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager
        ) {
            override fun getItem(i: Int): Fragment {
                // Branches are tried in order, so index 0 always gets item_1, even when there is
                // only one page. With 4 pages: 0 gets item_1, 1 and 2 get item_other, and 3 gets
                // item_2.
                when (i) {
                    0 -> {
                        return ARouter.getInstance().build("/camera/two_page_item_1")
                            .withString("filePath", cropProblems?.get(i)?.origUrl)
                            .withInt("position", i).navigation() as Fragment
                    }

                    (cropProblems?.size ?: 0) - 1 -> {
                        return ARouter.getInstance().build("/camera/two_page_item_2")
                            .withString("filePath", cropProblems?.get(i)?.origUrl)
                            .withInt("position", i).navigation() as Fragment
                    }
                    else -> {
                        return ARouter.getInstance().build("/camera/two_page_item_other")
                            .withString("filePath", cropProblems?.get(i)?.origUrl)
                            .withInt("position", i).navigation() as Fragment
                    }
                }
            }

            override fun getCount(): Int {
                return cropProblems?.size ?: 0
            }
        }

        viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // position is zero-based; adding 1 makes the second page read 2.
                setTitleText("裁剪（${position + 1}/${cropProblems?.size}）")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // With scrolling switched off through setScrollable(false), the pager moves only through
        // the setCurrentItem calls in this class.
        viewPager.setScrollable(false)
    }

    override fun getLayoutId2(): Int {
        return R.layout.camera_activity_two_page
    }

    // todo 这里只有去手写和原图两个样式
    override fun onSwitchSelect(view: View?, isSelected: Boolean) {
        // The stored boolean matches the selection (false for the second option, true for the
        // first), and initViews reads it on the next launch.
        if (!isSelected) {
            viewModel.notifyClearCancelled()
            AppSettings.putBoolean("crop_switch_hand_rmoving_mode", false)
        } else {
            viewModel.notifyClearDone()
            AppSettings.putBoolean("crop_switch_hand_rmoving_mode", true)
        }
    }
}
