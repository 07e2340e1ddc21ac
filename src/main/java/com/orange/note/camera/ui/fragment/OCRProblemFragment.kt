/*
 * Shows one recognized problem with an editable answer section and an editable remark section,
 * each holding text and images. The problem HTML comes from the injected `question` argument; when
 * that is empty, `OcrViewModel` recognizes `matchId` and the `ocrResult` observer fills it in. New
 * images come back through `onActivityResult` under codes 17/18. A tapped image is saved by
 * `SaveBitmapViewModel`, whose `pathResult` opens `PortCropActivity` with code 19 or 20. Every
 * add, replace and remove updates both the input view and `bitmapUrl` at the same index, keeping
 * the two in step.
 */
package com.orange.note.camera.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.picture.PhotoUrls
import com.orange.note.camera.ui.activity.MultiMatchProblemActivity
import com.orange.note.camera.ui.activity.PortCropActivity
import com.orange.note.camera.viewmodel.OcrViewModel
import com.orange.note.camera.viewmodel.SaveBitmapViewModel
import com.orange.note.camera.viewmodel.ToggleViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.CameraPermission
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.ProblemDetailInputView
import com.orange.note.widget.AspectRatioImageView
import rx.Subscriber

/**
 * 题目详情，编辑问题答案备注
 */
@Route(path = "/camera/ocr_problem_detail")
class OCRProblemFragment : BaseFragment(), View.OnClickListener,
    ProblemDetailInputView.OnImageActionListener {
    @Autowired(name = "question")
    @JvmField
    var question: String? = null

    @Autowired(name = "answer")
    @JvmField
    var answer: String? = null

    @Autowired(name = "matchId")
    @JvmField
    var matchId: String? = null

    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    private var answerText: String? = null


    /**
     * Scoped to this fragment, while `matchProblemVM` is shared with the host activity and every
     * fragment in it.
     */
    private val ocrProblemVM: OcrViewModel by viewModels()

    private val matchProblemVM: ToggleViewModel by activityViewModels()

    /**
     * Slot 0 holds the original photo; the thumb list mirrors the images in `right_detail` and the
     * remark list mirrors `remark_detail`, index for index.
     */
    var bitmapUrl: PhotoUrls = PhotoUrls()
    private var isEdited: Boolean = false
    /**
     * Lets `onResume` run `initData` only once per fragment instance.
     */
    private var needInitData = true

    /**
     * These request codes tell apart the four results handled in `onActivityResult`: new answer
     * photo, new remark photo, cropped answer image, cropped remark image.
     */
    internal var TAKE_PHOTO_REQUEST_ANSWER = 17
    internal var TAKE_PHOTO_REQUEST_REMARK = 18
    private var REQUEST_CODE_EDIT_ANSWER = 19
    private var REQUEST_CODE_EDIT_REMARK = 20
    /**
     * Remembers which image was tapped, because the crop result arrives later, after an
     * asynchronous save and another activity.
     */
    private var currentRemarkIndex = 0
    private var currentAnswerIndex = 0

    private val originalVM: SaveBitmapViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_original
    }

    /**
     * Starts OCR only when no question text was passed in, then records the original photo and
     * listens for a re-cropped original.
     */
    override fun initData() {
        if (TextUtils.isEmpty(question)) {
            showProgress()
            ocrProblemVM.recognize(matchId)
        }
        // Card and image URL both start as the same file; only the image URL is replaced later, by
        // the bus event below.
        bitmapUrl.setCardUrl0(filePath)
        bitmapUrl.setImageUrl0(filePath)
        addSubscription(RxBus.getInstance().observeEvent(Intent::class.java)
            .subscribe(object : Subscriber<Intent>() {
                override fun onNext(intent: Intent) {
                    // Other `Intent` events on the shared bus are ignored; only this action swaps
                    // the original image path.
                    if ("CROP_ORIGINAL_IMAGE" == intent.action) {
                        filePath = intent.getStringExtra("originUrl")
                        bitmapUrl.setImageUrl0(filePath)
                    }
                }

                override fun onCompleted() {}

                override fun onError(e: Throwable) {}

            }))
    }

    /**
     * `problem_detail` is display-only (images and input hidden). The answer and remark views get
     * image click callbacks, delete buttons and a 2000 character limit.
     */
    override fun initView(view: View?) {
        // `question` may still be null here when OCR is pending; the `ocrResult` observer
        // overwrites this HTML once recognition returns.
        this.view!!.findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setHtmlWithTemplate(
                question,
                AppSettings.getString("problem.html.scaleTemplate")
            ) // 添加题目
        this.view!!.findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setImageVisible(View.GONE)
        this.view!!.findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setInputVisible(View.GONE)

        this.view!!.findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setOnClickImageListener(this)
        this.view!!.findViewById<LinearLayout>(R.id.add_original_button).visibility = View.GONE
        this.view!!.findViewById<ProblemDetailInputView>(R.id.right_detail)
            .setOnClickImageListener(this)
        this.view!!.findViewById<ProblemDetailInputView>(R.id.right_detail).showDeleteButtons()
        this.view!!.findViewById<ProblemDetailInputView>(R.id.right_detail).setMaxInputSize(2000)
        this.view!!.findViewById<ProblemDetailInputView>(R.id.right_detail).setInputHint("请在此处输入文本答案")
        this.view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail)
            .setOnClickImageListener(this)
        this.view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail).showDeleteButtons()
        this.view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail).setMaxInputSize(2000)
        this.view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail).setInputHint("请在此处输入文本备注")
        this.view!!.findViewById<LinearLayout>(R.id.add_remark).setOnClickListener(this)
        this.view!!.findViewById<LinearLayout>(R.id.add_answer).setOnClickListener(this)
    }

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        matchProblemVM.result.observe(this) {
            if (requireActivity() is MultiMatchProblemActivity && this.isResumed) {
            }
        }
        // The progress shown in `initData` is dismissed first, whatever the outcome: null is
        // ignored, an error becomes a toast, and otherwise the recognized text replaces the
        // problem HTML.
        ocrProblemVM.ocrResult.observe(this) { it ->
            dismissProgress()
            if (it == null) {
                return@observe
            } else if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error.message)
                return@observe
            } else {
                view!!.findViewById<ProblemDetailInputView>(R.id.problem_detail)
                    .setHtmlWithTemplate(
                        it.data!!.ocrResult,
                        AppSettings.getString("problem.html.scaleTemplate")
                    ) // 添加题目

            }
        }
        // `data` is a pair of the request code given to `saveBitmap` and the saved file path. For
        // example, tapping an answer image calls `saveBitmap(bitmap, 19)`, yielding `(19, path)`,
        // so the crop result returns under 19 and reaches the `REQUEST_CODE_EDIT_ANSWER` branch.
        originalVM.pathResult.observe(this) {
            dismissProgress()
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error.message)
            } else {
                val intent = Intent(requireContext(), PortCropActivity::class.java)
                val data = it.data
                intent.putExtra("filePath", data!!.second)
                startActivityForResult(intent, data.first)
            }
        }

    }

    /**
     * Any result code other than `RESULT_OK`, such as a cancelled camera or crop, leaves views and
     * `bitmapUrl` untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKE_PHOTO_REQUEST_ANSWER) {
            if (Activity.RESULT_OK == resultCode) {
                val filePath = data?.getStringExtra("filePath")
                // Appending to the view and to `bitmapUrl` together keeps the new image at the
                // same index in both.
                if (filePath != null) {
                    view!!.findViewById<ProblemDetailInputView>(R.id.right_detail).addImage(
                        filePath
                    )
                    bitmapUrl.addThumbUrl(filePath)
                }
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_REMARK) {
            if (Activity.RESULT_OK == resultCode) {
                val filePath = data?.getStringExtra("filePath")
                if (filePath != null) {
                    view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail).addImage(
                        filePath
                    )
                    bitmapUrl.addRemarkUrl(filePath)
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_ANSWER) {
            // Replaces in place at the index stored by `onClickImage`, so the image count does not
            // change.
            if (Activity.RESULT_OK == resultCode) {
                val filePath = data?.getStringExtra("filePath")
                bitmapUrl.setThumbUrl(filePath, currentAnswerIndex)
                view!!.findViewById<ProblemDetailInputView>(R.id.right_detail)
                    .setImage(currentAnswerIndex, filePath)
            }
        } else if (requestCode == REQUEST_CODE_EDIT_REMARK) {
            if (Activity.RESULT_OK == resultCode) {
                val filePath = data?.getStringExtra("filePath")
                bitmapUrl.setRemarkUrl(filePath, currentRemarkIndex)
                view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail)
                    .setImage(currentRemarkIndex, filePath)
            }
        }
    }

    /**
     * Each button first refuses when its section already holds the maximum number of images, then
     * opens the capture route from inside the `CameraPermission.request` callback.
     */
    override fun onClick(clickView: View?) {
        if (clickView?.id == R.id.add_answer) {
            // `isImageFull` is checked before asking for permission, so a full section shows the
            // tip without a permission prompt.
            if (view!!.findViewById<ProblemDetailInputView>(R.id.right_detail).isImageFull()) {
                ToastUtils.showResToast(requireContext(), R.string.camera_add_right_tip)
                return
            }
            CameraPermission.request(requireContext()) {
                ARouter.getInstance().build("/camera/camera_again")
                    .withBoolean("answerOrRemark", true).navigation(
                        requireActivity(),
                        TAKE_PHOTO_REQUEST_ANSWER
                    )
            }
        } else if (clickView?.id == R.id.add_remark) {
            if (view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail).isImageFull()) {
                ToastUtils.showResToast(requireActivity(), R.string.camera_add_right_tip)
                return
            }
            CameraPermission.request(requireContext()) {
                ARouter.getInstance().build("/camera/camera_again")
                    .withBoolean("answerOrRemark", true).navigation(
                        requireActivity(),
                        TAKE_PHOTO_REQUEST_REMARK
                    )
            }
        }
    }

    /**
     * Data is loaded only when hosted in `MultiMatchProblemActivity`; in any other host this
     * branch does nothing and `needInitData` stays true.
     */
    override fun onResume() {
        super.onResume()
        if (needInitData) {
            if (requireActivity() is MultiMatchProblemActivity) {
                initData()
                needInitData = false
            }
        }
    }

    /*
    题目配图点击
     */
    override fun onClickImage(
        viewId: Int,
        clickedImageView: AspectRatioImageView?,
        index: Int
    ) {
        // Only answer and remark images respond; the problem view has its images hidden. The
        // bitmap currently on screen is saved to a file so the crop screen can open it.
        if (viewId == R.id.right_detail) {
            val bitmap: Bitmap? = clickedImageView?.imageBitmap
            // A null bitmap means the image has not finished loading, so nothing is saved and the
            // stored index is left unchanged.
            if (bitmap == null) {
                ToastUtils.showMessage(requireActivity(), "图片正在加载，请稍后再试")
                return
            }
            // The index is stored before the save starts so the later crop result replaces this
            // same image.
            currentAnswerIndex = index
            originalVM.saveBitmap(bitmap, REQUEST_CODE_EDIT_ANSWER)
        } else if (viewId == R.id.remark_detail) {
            val bitmap: Bitmap? = clickedImageView?.imageBitmap
            if (bitmap == null) {
                ToastUtils.showMessage(requireActivity(), "图片正在加载，请稍后再试")
                return
            }
            currentRemarkIndex = index
            originalVM.saveBitmap(bitmap, REQUEST_CODE_EDIT_REMARK)
        }
    }

    override fun onClickHTML(viewId: Int, htmlText: String?) {}

    /**
     * One dialog instance is created on first delete and reused; its listener is replaced on every
     * call, so confirm always acts on the latest `viewId` and `index`.
     */
    private val deleteDialog: CommonDialog by lazy {
        CommonDialog(requireContext(), "是否确定删除？", "取消", "确定")
    }

    /**
     * Nothing is removed until the user confirms; cancelling leaves the view and `bitmapUrl` as
     * they were.
     */
    override fun onDeleteImage(viewId: Int, index: Int) {
        deleteDialog.setListener(object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                if (viewId == R.id.right_detail) {
                    view!!.findViewById<ProblemDetailInputView>(R.id.right_detail)
                        .removeImage(index)
                    // Removing from the view and from `bitmapUrl` at the same index keeps later
                    // indices aligned between them.
                    bitmapUrl.removeThumbUrl(index)
                } else if (viewId == R.id.remark_detail) {
                    view!!.findViewById<ProblemDetailInputView>(R.id.remark_detail)
                        .removeImage(index)
                    bitmapUrl.removeRemarkUrl(index)
                }
            }

            override fun onCancel() {}
        })
        deleteDialog.show()
    }
}
