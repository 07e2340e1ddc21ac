/*
 * Gets each page's boxes from DeepProcessCache. A result that is already cached is used at once;
 * otherwise a LiveData registered under the page's colorUrl delivers it later. onDeepProcessed
 * stores the flattened and hand-cleared paths on the page's model and its boxes in boxes, and
 * redraws only when that page is the one shown. Confirm waits until every page has an entry, hands
 * each box to CropViewModel2 as a rectangle and starts the crop. onCropped then resets
 * ImageSubmitter with the new crops and opens the single or the multi match screen.
 */
package com.orange.note.camera.ui.activity

import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.http.model.BoxModel
import com.orange.note.camera.http.model.CropProblemModel
import com.orange.note.camera.http.model.DeepProcessModel
import com.orange.note.camera.http.model.ImageModel
import com.orange.note.camera.upload.DeepProcessCache
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.camera.viewmodel.CropViewModel2
import com.orange.note.camera.widget.RectImageView2
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.ToastUtils

/**
 * The pages photographed in one batch, each with the problem boxes that deep processing found on
 * it (the flattened picture from the server, boxes drawn over it). Confirm cuts every box out of
 * its page, on the flattened and on the hand-cleared picture, and goes on to matching with them.
 */
@Route(path = "/camera/crop_problem")
class CropProblemActivity : BaseTitleActivity(), View.OnClickListener {

    @Autowired(name = "cropProblemModelList")
    @JvmField
    var cropProblemModelList: ArrayList<CropProblemModel>? = null

    private val viewModel: CropViewModel2 by viewModels()

    /** The boxes found on each page, by page index; absent while its processing runs. */
    private val boxes = HashMap<Int, List<BoxModel>>()
    /**
     * The index of the page shown. showPage updates it only for indices inside the list, so prev
     * on the first page and next on the last page do nothing.
     */
    private var current = 0

    /** The crops made on confirm, in the order of the pages and their boxes. */
    var imageList: ArrayList<ImageModel>? = null
        private set

    override fun getLayoutId2(): Int = R.layout.camera_activity_crop_problem

    override fun getTitleText(): String = "截题（1/${cropProblemModelList?.size ?: 0}）"

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_prev).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_confirm).setOnClickListener(this)
        viewModel.cropResults.observe(this) { onCropped(it) }
        // Every page is requested before the first one is shown, so each page's result can arrive
        // whichever page is on screen.
        cropProblemModelList?.forEachIndexed { index, model -> waitForDeepProcess(index, model) }
        showPage(0)
    }

    /** Takes the page's result when it is in, else waits for it; a page never sent is sent now. */
    private fun waitForDeepProcess(index: Int, model: CropProblemModel) {
        if (!DeepProcessCache.hasResult(model.colorUrl)) {
            DeepProcessCache.startProcess(model.colorUrl)
        }
        // A non-null result is applied at once, and no LiveData is registered for that page.
        val done = DeepProcessCache.removeResult(model.colorUrl)
        if (done != null) {
            onDeepProcessed(index, done)
            return
        }
        val liveData = MutableLiveData<Result2<DeepProcessModel>>()
        // Observed with this activity as owner, so results are delivered only while the screen is
        // at least started, and the observer is dropped when the screen is destroyed.
        liveData.observe(this) { onDeepProcessed(index, it) }
        DeepProcessCache.putLiveData(model.colorUrl, liveData)
    }

    private fun onDeepProcessed(index: Int, result: Result2<DeepProcessModel>) {
        val model = cropProblemModelList?.get(index) ?: return
        val data = result.data
        // the cache answers with the picture itself when the server fails
        model.dewarpImgUrl = data?.dewarpImgUrl ?: model.colorUrl
        model.handClearImgUrl = data?.handClearImgUrl ?: model.colorUrl
        // A failed page still gets an empty list, so boxes.size can reach the page count and
        // confirm is not blocked.
        boxes[index] = data?.boxList ?: emptyList()
        if (index == current) {
            showPage(index)
        }
    }

    private fun showPage(index: Int) {
        val list = cropProblemModelList ?: return
        if (index < 0 || index >= list.size) return
        current = index
        setTitleText("截题（${index + 1}/${list.size}）")
        val model = list[index]
        val rectView = findViewById<RectImageView2>(R.id.rect_view)
        // Falls back to colorUrl until the flattened picture's path is known.
        rectView.setImageBitmap(BitmapUtils.decodeFilePath(model.dewarpImgUrl ?: model.colorUrl))
        rectView.setRectList(ArrayList(boxes[index] ?: emptyList()))
        // containsKey separates a processed page, which may have zero boxes ("found N problems"),
        // from one still being recognised.
        findViewById<TextView>(R.id.tv_info).text =
            if (boxes.containsKey(index)) "找到${boxes[index]!!.size}道题" else "正在识别题目..."
    }

    override fun onClick(v: View?) {
        handleClick(this, v)
    }

    private fun onCropped(result: Result2<ArrayList<ImageModel>>?) {
        hideLoading()
        result ?: return
        result.error?.let {
            ToastUtils.showMessage(this, it.message)
            return
        }
        imageList = result.data
        // a new batch: "save all" (ProblemTagActivity) sends these
        ImageSubmitter.reset()
        ImageSubmitter.imageList = imageList
        // The list is empty when no page had a box. The toast says no problem was boxed, and the
        // screen stays open.
        if (imageList.isNullOrEmpty()) {
            ToastUtils.showMessage(this, "没有框选题目")
            return
        }
        // Two or more crops open the multi-match screen with the whole list. Exactly one crop
        // opens the single match screen, with its originUrl as the dataKey.
        if (imageList!!.size > 1) {
            ARouter.getInstance().build("/camera/multi_match_problem")
                .withParcelableArrayList("imageList", imageList)
                .navigation(this)
        } else ARouter.getInstance().build("/camera/match_problem")
            .withParcelable("filePath", imageList!![0])
            .withString("dataKey", imageList!![0].originUrl)
            .navigation(this)
        finish()
    }

    companion object {
        @JvmStatic
        fun handleClick(activity: CropProblemActivity, v: View?) {
            when (v?.id) {
                R.id.tv_prev -> activity.showPage(activity.current - 1)
                R.id.tv_next -> activity.showPage(activity.current + 1)
                R.id.iv_confirm -> {
                    val list = activity.cropProblemModelList ?: return
                    // boxes gets one entry for each processed page, failed pages included, so a
                    // size below the page count means some page is still being processed.
                    if (activity.boxes.size < list.size) {
                        ToastUtils.showMessage(activity, "正在识别题目，请稍候")
                        return
                    }
                    // Each box's four corners become their smallest enclosing rectangle. For
                    // example, leftTop (10,20), rightTop (110,15), leftBottom (12,200) and
                    // rightBottom (108,210) give RectF(10, 15, 110, 210).
                    list.indices.forEach { index ->
                        activity.boxes[index]?.forEach { box ->
                            activity.viewModel.addRect(index, RectF(
                                minOf(box.leftTop.x, box.leftBottom.x), minOf(box.leftTop.y, box.rightTop.y),
                                maxOf(box.rightTop.x, box.rightBottom.x), maxOf(box.leftBottom.y, box.rightBottom.y)))
                        }
                    }
                    activity.showLoading()
                    activity.viewModel.startCrop(list)
                }
            }
        }
    }
}
