/*
 * Shows the problems matched for a photographed page. A ViewPager has one detail page per matched
 * problem and a last page with the original image, and an image preview sits above it. The match
 * model comes from TempStore under dataKey; when nothing is stored, it is requested through
 * matchViewModel and arrives in onMatchResult. Both paths set the submit request's imgUrl and then
 * build the pager. Tapping the image frame opens an editor under request code 2, and its result
 * replaces the original image and is posted on RxBus. A local broadcast can close the activity.
 */
package com.orange.note.camera.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.orange.note.camera.R
import com.orange.note.camera.http.model.ImageMatchModel
import com.orange.note.camera.http.model.ImageModel
import com.orange.note.camera.ui.broadcast.FinishActivityBroadcastReceiver
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.camera.viewmodel.ImageProcessViewModel2
import com.orange.note.camera.viewmodel.ToggleViewModel
import com.orange.note.common.action.TempStore
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.RxBus
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.DensityUtils
import com.orange.note.common.util.ToastUtils

@Route(path = "/camera/match_problem")
class MatchProblemActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Gives the page fragments originUrl, answerUrl and handRemovingUrl; originUrl is overwritten
     * when the editor returns a new file.
     */
    @JvmField
    @Autowired(name = "filePath")
    var imageModel: ImageModel? = null

    /**
     * Key into TempStore for a ready match model; when null, no lookup or matching happens and the
     * pager shows only the original-image page.
     */
    @JvmField
    @Autowired(name = "dataKey")
    var dataKey: String? = null

    private lateinit var finishReceiver: BroadcastReceiver
    /**
     * Stays null until a match is loaded; the pager counts a null model as zero problems.
     */
    private var matchModel: ImageMatchModel? = null

    private val problemViewModel: ToggleViewModel by viewModels()

    private val matchViewModel : ImageProcessViewModel2 by viewModels()

    override fun getLayoutId2() = R.layout.camera_activity_match_problem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each match result emitted by the view model goes to onMatchResult, which hides the
        // loading dialog and builds the pager on success.
        matchViewModel.ocrLiveData.observe(this){
            matchResult ->
                onMatchResult(matchResult)
        }
        // Pairs with the unregister in onDestroy, which needs finishReceiver to be initialised
        // here first.
        registerFinishReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(finishReceiver)
    }


    /**
     * The last index is always the original image, and every other index maps to the problem list
     * entry with the same index. For example, 3 problems give 4 pages: pages 0 to 2 are problems
     * and page 3 is the original.
     */
    private inner class ProblemPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, 0) {
        override fun getItem(i: Int): Fragment {
            return if (i == count - 1) {
                ARouter.getInstance().build("/camera/original")
                    .withString("filePath", imageModel?.originUrl)
                    .withString("answerFilePath", imageModel?.answerUrl)
                    .withString("handRemovingFilePath", imageModel?.handRemovingUrl)
                    .navigation() as Fragment
            } else {
                // With no model the count is 1, so the only index is 0, which is the
                // original-image branch; this branch runs only when list entries exist.
                val problemItemModel = matchModel?.problemMatchItemList?.get(i)
                val subjectId = problemItemModel?.subjectId?.toString()
                ARouter.getInstance().build("/camera/match_problem_detail")
                    .withString("question", problemItemModel?.question)
                    .withString("questionId", problemItemModel?.questionId.toString())
                    .withString("answer", problemItemModel?.answer)
                    .withString("analyze", problemItemModel?.analyze)
                    .withString("courseType", problemItemModel?.subjectName)
                    .withString("subjectId", subjectId)
                    .withString("filePath", imageModel?.originUrl)
                    .withString("questionType", problemItemModel?.questionType)
                    .withInt("position",i)
                    .navigation() as Fragment
            }
        }

        // One page per matched problem plus a last page with the original image
        override fun getCount(): Int {
            return (matchModel?.problemMatchItemList?.size ?: 0) + 1
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == count - 1) {
                "原图"
            } else {
                val problemItemModel = matchModel?.problemMatchItemList?.get(position)
                // The tab label is the formatted string filled with the problem's own title.
                getString(R.string.camera_match_problem_tab_title, problemItemModel?.title)
            }
        }
    }

    override fun getTitleText(): String = getString(R.string.camera_match_problem_title)

    override fun initViews(bundle: Bundle?) {
        val problemImageView = findViewById<ImageView>(R.id.origin_detail)
        problemImageView.setImageBitmap(BitmapUtils.decodeFilePath(imageModel?.originUrl))

        findViewById<TextView>(R.id.next_button).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.frame).setOnClickListener(this)


        val key = dataKey
        if (key != null) {
            // The cast is to a nullable type, so a missing entry gives null and starts matching
            // instead of failing.
            matchModel = TempStore.getInstance().take(key) as ImageMatchModel?
            if (matchModel == null) {
                showLoadingWithText("正在匹配原题")
                // Matching prefers the image with handwriting removed and falls back to the
                // original when that path is null.
                val filePath = imageModel?.handRemovingUrl ?: imageModel?.originUrl

                matchViewModel.matchImagePath(filePath)
            } else {
                ImageSubmitter.getOrCreateRequest().imgUrl = matchModel!!.imgUrl
                setupViewPager()
            }
        } else {
            setupViewPager()
        }

    }
    private fun setupViewPager() {
        // Setting the offscreen limit to the full page count keeps every page alive; 3 problems
        // give a limit of 4.
        val itemCount = (matchModel?.problemMatchItemList?.size ?: 0) + 1
        findViewById<ViewPager>(R.id.vp_problem).let {
            it.adapter = ProblemPagerAdapter(supportFragmentManager)
            it.offscreenPageLimit = itemCount
        }
        findViewById<TabLayout>(R.id.tabs).let { tl ->
            tl.setupWithViewPager(findViewById<ViewPager>(R.id.vp_problem))
            // The default indicator is removed because selection is shown by tab backgrounds
            // instead.
            tl.setSelectedTabIndicator(null)
            tl.addOnTabSelectedListener(TabStyleListener())
            runOnUiThread {
                styleTabs()
            }
        }
    }


    /**
     * Gives every tab 10dp horizontal and 5dp vertical padding and a background for its selection
     * state. Later selection changes go through TabStyleListener, which changes only the
     * background.
     */
    private fun styleTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {

            val tab = tabLayout.getTabAt(i)
            val tabView = tab?.view as ViewGroup
            val childCount = tabView.childCount
            for (j in 0 until childCount) {
                val tabChildView = tabView.getChildAt(j)
                if (tabChildView is TextView) {
                    tabChildView.setPadding(
                        DensityUtils.dp2px(this, 10f),
                        DensityUtils.dp2px(this, 5f),
                        DensityUtils.dp2px(this, 10f),
                        DensityUtils.dp2px(this, 5f)
                    )
                    if (i == tabLayout.selectedTabPosition) {
                        tabChildView.setBackgroundResource(R.drawable.camera_cg_bg_tab_selected_color)
                    } else {
                        tabChildView.setBackgroundResource(R.drawable.camera_cg_bg_tab_unselect_color)
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 2 is the request code used when the image frame opens the editor.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                val filePath = data?.getStringExtra("filePath");
                imageModel?.originUrl = filePath
                val problemImageView = findViewById<ImageView>(R.id.origin_detail)
                problemImageView.setImageBitmap(BitmapUtils.decodeFilePath(imageModel?.originUrl))

                // Other screens get the new original path through RxBus under this action.
                val intent = Intent("CROP_ORIGINAL_IMAGE")
                intent.putExtra("originUrl", filePath)

                RxBus.getInstance().post(intent)
            }
        } else {
            // Every other request code is passed to each attached fragment, because results for
            // them arrive here.
            val fragments = supportFragmentManager.fragments
            for (element in fragments) {
                element.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Leaving this screen by the title bar or the back key returns to the camera route and then
     * finishes this activity.
     */
    override fun onBack() {
        ARouter.getInstance().build("/camera/camera").navigation()
        finish()
    }


    private fun onMatchResult(result: Result2<*>?) {
        hideLoading()
        // A null result only hides the loader.
        result ?: return
        // On error the message is shown and the pager is left unbuilt.
        result.error?.let {
            ToastUtils.showMessage(this, it.message)
            return
        }
        // A successful result carries a Pair whose first element is the match model.
        matchModel = (result.data as Pair<*, *>).first as ImageMatchModel?
        ImageSubmitter.getOrCreateRequest().imgUrl = matchModel!!.imgUrl
        setupViewPager()
    }

    private fun registerFinishReceiver() {
        finishReceiver = FinishActivityBroadcastReceiver(this)
        val filter = IntentFilter("FINISH_MATCH_PROBLEM_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.frame -> {
                ARouter.getInstance().build("/camera/port_handle_bitmap")
                    .withString("filePath", imageModel?.originUrl)
                    .navigation(this, 2)
            }
            R.id.next_button -> {
                problemViewModel.submit()
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Clearing after super wipes what the superclass saved, so a recreated activity gets no
        // view or fragment state from this bundle.
        outState.clear()
    }

    override fun onBackPressed() {
        onBack()
    }
}
