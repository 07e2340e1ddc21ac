/*
 * Shows the captured problem image with answer and remark sections, lets the user add, re-crop,
 * edit and delete images in each, and passes the collected paths and text on for submission. Paths
 * arrive as arguments and are copied into bitmapUrl slots in initData. Each later view change is
 * paired with the matching bitmapUrl add, set or remove call, so both stay in step. Camera and
 * editor screens are opened with request codes 33 to 38, and onActivityResult picks the section to
 * update from that code. Tapping an image either opens an editor directly or first saves the shown
 * bitmap through originalVM, whose pathResult then launches the crop screen. When the shared
 * matchProblemVM emits a result, only the visible page builds the text JSON and routes to the next
 * screen.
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
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.picture.PhotoUrls
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.camera.viewmodel.SaveBitmapViewModel
import com.orange.note.camera.viewmodel.ToggleViewModel
import com.orange.note.camera.ui.activity.MultiMatchProblemActivity
import com.orange.note.camera.ui.activity.PortCropActivity
import com.orange.note.camera.ui.activity.PortHandleBitmapActivity
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.CameraPermission
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.ProblemDetailInputView
import com.orange.note.widget.AspectRatioImageView
import org.json.JSONObject
import rx.Subscriber

/**
 * Routed at /camera/original; the three ProblemDetailInputView sections problem_detail,
 * right_detail and remark_detail all use this fragment as their image listener.
 */
@Route(path = "/camera/original")
class OriginalFragment : BaseFragment(),View.OnClickListener,
    ProblemDetailInputView.OnImageActionListener {
    /*
原题图path
 */
    @Autowired(name = "filePath")
    @JvmField
    var filePath: String? = null

    /*
  消除手写痕迹的图片path
   */
    @Autowired(name = "handRemovingFilePath")
    @JvmField
    var handRemovingFilePath: String? = null

    /**
     * Answer photo path; it seeds thumbUrl0 and the first image of right_detail.
     */
    @Autowired(name = "answerFilePath")
    @JvmField
    var answerFilePath: String? = null

    @Autowired(name = "matchId")
    @JvmField
    var matchId: String? = null
    /**
     * Request codes: 33 and 34 return new answer and remark photos, 37 a new problem photo, and
     * 35, 36 and 38 return edited answer, remark and problem images.
     */
    private var TAKE_PHOTO_REQUEST_ANSWER = 33

    private var TAKE_PHOTO_REQUEST_REMARK = 34
    private var REQUEST_CODE_EDIT_ANSWER = 35

    private var REQUEST_CODE_EDIT_REMARK = 36

    private var REQUEST_CODE_ADD_ORIGINAL = 37

    private var REQUEST_CODE_EDIT_PROBLEM = 38

    /**
     * Slot indexes remembered when an image is tapped, so the later edit result in
     * onActivityResult overwrites that same slot in both the view and bitmapUrl.
     */
    private var currentIndex = 0

    private var currentAnswerIndex = 0

    private var currentRemarkIndex = 0;

    /**
     * Scoped to this fragment, so each page saves its own bitmaps; matchProblemVM below is shared
     * by all fragments of the host activity, so one result reaches each of them.
     */
    private val originalVM by viewModels<SaveBitmapViewModel>()

    private val matchProblemVM: ToggleViewModel by activityViewModels()

    var bitmapUrl = PhotoUrls()

    /**
     * Guards onResume so initData runs once in MultiMatchProblemActivity; a second run would add
     * another RxBus subscription and reset slot 0 of bitmapUrl to the argument paths.
     */
    private var needInitData = true;

    /**
     * Only the first tap on a problem image opens PortHandleBitmapActivity; every later tap goes
     * through the save-and-crop path instead.
     */
    private var firstClick = true

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_original
    }

    override fun initData() {

        // Slot 0 card prefers the hand-removed image when one was passed, while imageUrl0 keeps
        // the unprocessed photo; e.g. with both paths set, cardUrl0 is handRemovingFilePath and
        // imageUrl0 is filePath.
        bitmapUrl.cardUrl0 = if (handRemovingFilePath != null) {
            handRemovingFilePath;
        } else {
            filePath
        }
        bitmapUrl.imageUrl0 = filePath
        bitmapUrl.thumbUrl0 = answerFilePath
        addSubscription(RxBus.getInstance().observeEvent(Intent::class.java)
            .subscribe(object : Subscriber<Intent>() {
                override fun onCompleted() {

                }

                // Only the crop event for the original image is handled; it swaps filePath and
                // imageUrl0 for the returned originUrl, leaving cardUrl0 and the displayed image
                // unchanged.
                override fun onNext(t: Intent?) {
                    if (t?.action == "CROP_ORIGINAL_IMAGE") {
                        filePath = t?.getStringExtra("originUrl")
                        bitmapUrl.imageUrl0 = filePath

                    }


                }

                override fun onError(e: Throwable?) {
                }
            }))
    }

    override fun initView(root: View?) {
        // The problem section displays the hand-removed image when available, matching what
        // cardUrl0 holds.
        if (null != handRemovingFilePath) {
            requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                .setImages(handRemovingFilePath, null, null)
        } else {
            requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                .setImages(filePath, null, null)
        }
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setHtmlVisible(View.GONE)
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setInputVisible(View.GONE)
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setOnClickImageListener(this@OriginalFragment)

        requireView().findViewById<LinearLayout>(R.id.add_original_button).setVisibility(View.VISIBLE);
        requireView().findViewById<LinearLayout>(R.id.add_original_button).setOnClickListener(this@OriginalFragment);


        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
            .setImages(answerFilePath, null, null)
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
            .setOnClickImageListener(this@OriginalFragment)
        // Both text sections get delete buttons and the same 2000 input limit.
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).showDeleteButtons()
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setMaxInputSize(2000)
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
            .setInputHint("请在此处输入文本答案")


        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
            .setOnClickImageListener(this@OriginalFragment)
        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).showDeleteButtons()
        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
            .setMaxInputSize(2000)
        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
            .setInputHint("请在此处输入文本备注")

        requireView().findViewById<LinearLayout>(R.id.add_remark).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.add_answer).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ADD_ORIGINAL) {
            if (resultCode == Activity.RESULT_OK) {
                val filePath = data?.getStringExtra("filePath")
                val originPath = data?.getStringExtra("originFilePath")
                // The new image is placed at the index reported by getImagePartSize(), while
                // bitmapUrl gets filePath as card and originFilePath as image, keeping the two
                // problem lists aligned by position.
                requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                    .setImage(
                        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).getImagePartSize(),
                        filePath
                    );
                bitmapUrl.addCardUrl(filePath);
                bitmapUrl.addImageUrl(originPath);
                requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                    .enableDeleteButtons()
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_ANSWER) {
            if (resultCode == Activity.RESULT_OK) {
                val filePath = data?.getStringExtra("filePath")
                // A result without a filePath extra is ignored, so nothing null is added to the
                // view or to bitmapUrl.
                filePath?.also {
                    requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                        .addImage(filePath)
                    bitmapUrl.addThumbUrl(filePath);
                }

            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_REMARK) {
            if (resultCode == Activity.RESULT_OK) {
                val filePath = data?.getStringExtra("filePath")
                filePath?.also {
                    requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
                        .addImage(filePath)
                    bitmapUrl.addRemarkUrl(filePath);
                }

            }
        } else if (requestCode == REQUEST_CODE_EDIT_PROBLEM) {
            if (resultCode == Activity.RESULT_OK) {
                var filePath = data?.getStringExtra("filePath")
                // currentIndex was set in onClickImage, so the edited image replaces the tapped
                // slot; only the card list changes here, and the image list keeps the earlier
                // photo.
                bitmapUrl.setCardUrl(filePath, currentIndex)
                requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                    .setImage(currentIndex, filePath);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_ANSWER) {
            if (resultCode == Activity.RESULT_OK) {
                var filePath = data?.getStringExtra("filePath")
                bitmapUrl.setThumbUrl(filePath, currentAnswerIndex);
                requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                    .setImage(currentAnswerIndex, filePath)
            }
        } else if (requestCode == REQUEST_CODE_EDIT_REMARK) {
            if (resultCode == Activity.RESULT_OK) {
                var filePath = data?.getStringExtra("filePath")
                bitmapUrl.setRemarkUrl(filePath, currentRemarkIndex);
                requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
                    .setImage(currentRemarkIndex, filePath)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_original_button -> {
                // The user-facing message limits the problem section to three images; onClickImage
                // likewise only maps slots 0 to 2.
                if (requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                        .isImageFull()
                ) {
                    ToastUtils.showMessage(requireContext(), "原题图片暂时最多只支持三张")
                } else {
                    CameraPermission.requestCameraPermission(requireContext()) {
                        // The camera opens only inside the permission callback; answerOrRemark is
                        // not set here, unlike in the answer and remark branches.
                        ARouter.getInstance().build("/camera/camera_again")
                            .navigation(requireActivity(), REQUEST_CODE_ADD_ORIGINAL)
                    }
                }
            }
            R.id.add_answer -> {
                if (requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                        .isImageFull()
                ) {
                    ToastUtils.showResToast(requireContext(), R.string.camera_add_right_tip)
                } else {
                    CameraPermission.requestCameraPermission(requireContext()) {
                        ARouter.getInstance().build("/camera/camera_again")
                            .withBoolean("answerOrRemark", true)
                            .navigation(requireActivity(), TAKE_PHOTO_REQUEST_ANSWER)

                    }
                }
            }
            R.id.add_remark -> {
                if (requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
                        .isImageFull()
                ) {
                    ToastUtils.showResToast(requireActivity(), R.string.camera_add_right_tip)
                } else {
                    CameraPermission.requestCameraPermission(requireContext()) {
                        ARouter.getInstance().build("/camera/camera_again")
                            .withBoolean("answerOrRemark", true)
                            .navigation(requireActivity(), TAKE_PHOTO_REQUEST_REMARK)

                    }
                }
            }
        }
    }

    override fun onClickHTML(viewId: Int, htmlUrl: String?) {

    }

    override fun onClickImage(
        viewId: Int,
        clickedImageView: AspectRatioImageView?,
        index: Int
    ) {
        if (viewId == R.id.problem_detail) {//点击原题图片
            currentIndex = index;
            if (firstClick) {
                var cardPath: String? = null;
                // Indexes outside 0..2 leave cardPath and imagePath null, so the editor is started
                // with a null filePath.
                when (index) {
                    0 -> {
                        cardPath = bitmapUrl.cardUrl0
                    }
                    1 -> {
                        cardPath = bitmapUrl.cardUrl1
                    }
                    2 -> {
                        cardPath = bitmapUrl.cardUrl2
                    }
                }
                firstClick = false;
                var imagePath: String? = null
                when (index) {
                    0 -> {
                        imagePath = bitmapUrl.imageUrl0
                    }
                    1 -> {
                        imagePath = bitmapUrl.imageUrl1
                    }
                    2 -> {
                        imagePath = bitmapUrl.imageUrl2
                    }
                }
                val intent = Intent(requireContext(), PortHandleBitmapActivity::class.java)
                intent.putExtra("filePath", imagePath)
                // The hand-removed extra is sent only when this fragment was opened with one, and
                // its value is the card path of the tapped slot rather than the argument itself.
                if (!TextUtils.isEmpty(handRemovingFilePath)) {
                    intent.putExtra("handRemovingFilePath", cardPath)
                }
                startActivityForResult(intent, REQUEST_CODE_EDIT_PROBLEM)
            } else {
                var mImageBitmap: Bitmap? = clickedImageView?.imageBitmap
                // The view may not have its bitmap yet; returning here, before showProgress,
                // avoids showing progress that no result would dismiss.
                if (mImageBitmap == null) {
                    ToastUtils.showMessage(requireContext(), "图片正在加载，请稍后再试");
                    return;
                }
                showProgress()
                // The request code travels with the save so pathResult can launch the crop screen
                // under that same code.
                originalVM.saveBitmap(mImageBitmap, REQUEST_CODE_EDIT_PROBLEM)
            }

        } else if (viewId == R.id.right_detail) {//点击答案
            var mImageBitmap: Bitmap? = clickedImageView?.imageBitmap
            if (mImageBitmap == null) {
                ToastUtils.showMessage(requireActivity(), "图片正在加载，请稍后再试");
                return;
            }
            // The index is stored only after the bitmap check, so a tap on a still-loading image
            // does not change which slot a pending edit result targets.
            currentAnswerIndex = index;

            originalVM.saveBitmap(mImageBitmap, REQUEST_CODE_EDIT_ANSWER);
        } else if (viewId == R.id.remark_detail) {//点击备注
            var mImageBitmap: Bitmap? = clickedImageView?.imageBitmap
            if (mImageBitmap == null) {
                ToastUtils.showMessage(requireActivity(), "图片正在加载，请稍后再试");
                return;
            }
            currentRemarkIndex = index;

            originalVM.saveBitmap(mImageBitmap, REQUEST_CODE_EDIT_REMARK);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Visibility is judged by isResumed inside MultiMatchProblemActivity and by
        // userVisibleHint elsewhere, so pages not on screen ignore the result.
        matchProblemVM.result.observe(this, Observer {
            //仅当前可见的页面提交数据并跳转
            var requireActivity = requireActivity();
            var shouldshow = false;
            if (requireActivity is MultiMatchProblemActivity) {
                if (isResumed()) {
                    shouldshow = true;

                }
            } else {
                if (userVisibleHint) {
                    shouldshow = true;
                }
            }
            if (shouldshow) {
                // Text from the answer and remark inputs goes under the JSON keys
                // studentAnswerText and remark, and fillBasicParams then receives it together with
                // bitmapUrl.
                var jsonObject = JSONObject();
                var questionAnalysis = requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                    .getTextViewContent()
                var studentRemark = requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
                    .getTextViewContent()
                jsonObject.put("studentAnswerText", questionAnalysis);
                jsonObject.put("remark", studentRemark)

                var imageSubmitter = ImageSubmitter;
                imageSubmitter.getOrCreateRequest().fillBasicParams(jsonObject, bitmapUrl);
                // Missing info routes to the student page, otherwise to the tag page, both opened
                // on the activity with request code 1.
                if (imageSubmitter.isMissingInfo()) {
                    ARouter.getInstance().build("/camera/problem_student")
                        .navigation(requireActivity(), 1)
                } else {
                    ARouter.getInstance().build("/camera/problem_tag").navigation(requireActivity(), 1)
                }
            }
        })

        originalVM.pathResult.observe(this, Observer { it ->
            dismissProgress()
            // On failure the progress is already dismissed, the error message is shown and no crop
            // screen opens.
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error!!.message);
                return@Observer;
            }
            var data = it.data;
            // data.second is the saved file and data.first becomes the request code, so the crop
            // result lands in the matching edit branch; e.g. a remark image saved with 36 comes
            // back to the REQUEST_CODE_EDIT_REMARK branch.
            var intent = Intent(requireContext(), PortCropActivity::class.java)
            intent.putExtra("filePath", data.second)
            startActivityForResult(intent, data.first)
        })
    }

    /**
     * Deletion waits for the confirm button; each section removes the same index from the view and
     * from its bitmapUrl list, and cancel changes nothing.
     */
    override fun onDeleteImage(viewId: Int, index: Int) {
        var dialog = CommonDialog(
            requireContext(),
            "是否确定删除？",
            "取消",
            "确定"
        );
        dialog.setListener(object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                if (viewId == R.id.problem_detail) {
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                        .removeImage(index);
                    // Card and image entries are removed together so the two problem lists keep
                    // matching positions.
                    bitmapUrl.removeCardAndImageUrl(index)
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                        .enableDeleteButtons();
                } else if (viewId == R.id.right_detail) {
                    requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                        .removeImage(index);
                    bitmapUrl.removeThumbUrl(index);
                } else if (viewId == R.id.remark_detail) {
                    requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail)
                        .removeImage(index);
                    bitmapUrl.removeRemarkUrl(index);
                }
            }

            override fun onCancel() {

            }

        });
        dialog.show();
    }

    override fun onResume() {
        super.onResume()
        if (needInitData) {
            // Outside MultiMatchProblemActivity initData is not called here, and the flag stays
            // true.
            if (requireActivity() is MultiMatchProblemActivity) {
                initData();
                needInitData = false
            }
        }
    }

    companion object
}
