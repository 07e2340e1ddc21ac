/*
 * Edits one problem's details in three ProblemDetailInputView panels: the original problem, the
 * student's answer and a remark, all backed by the ProblemViewModel it shares with its host
 * activity. onLazyLoad sets up the panels, the add-photo buttons and the switch between the HTML
 * and image views of the original problem. onSetObserver wires three LiveData streams.
 * problemDetailLiveData fills the panels and stores the model in data, countLiveData copies the
 * panel contents back into data and calls prepareAndUpload, and uploadLiveData reports the result.
 * Camera results arrive through onActivityResult and go into the panel that matches the request
 * code.
 */
package com.orange.note.camera.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.http.model.ProblemDetailModel
import com.orange.note.camera.viewmodel.ProblemViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.util.CameraPermission
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.PhotoPreviewDialog
import com.orange.note.common.widget.ProblemDetailInputView
import com.orange.note.common.widget.TipsSwitchView
import com.orange.note.singleclick.SingleClick
import com.orange.note.widget.AspectRatioImageView

/**
 * As the panels' OnImageActionListener it previews tapped images and confirms deletions; HTML
 * clicks are ignored.
 */
class ProblemDetailInfoFragment : BaseLazyFragment(), View.OnClickListener,
    ProblemDetailInputView.OnImageActionListener {

    /**
     * The three request codes must stay distinct, because onActivityResult picks the target panel
     * by comparing against them.
     */
    @JvmField
    var TAKE_PHOTO_REQUEST_ANSWER = 0x21
    @JvmField
    var TAKE_PHOTO_REQUEST_REMARK = 0x22
    @JvmField
    var REQUEST_CODE_ADD_ORIGINAL = 0x25
    override fun getLayoutId() = R.layout.camera_fragment_problem_detail_info
    /**
     * Scoped to the activity, so this fragment sees the same LiveData instances as the activity;
     * it only observes them and never posts to them itself.
     */
    private val problemDetailVM: ProblemViewModel by activityViewModels()
    /**
     * Built lazily because requireContext() throws before attach; the first .value happens only
     * inside a delete callback. The same dialog is reused, and onDeleteImage replaces its listener
     * on every call.
     */
    private val deleteDialog = lazy {
        CommonDialog(
            requireContext(), "是否确定删除？",
            "取消", "确定"
        )
    }
    private val photoDialog = lazy { PhotoPreviewDialog(requireContext()) }

    /**
     * Null until problemDetailLiveData delivers a model; until then the save trigger in
     * onSetObserver is ignored.
     */
    private var data: ProblemDetailModel? = null

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A returned original-problem photo goes into the problem panel at the position given by
        // getImagePartSize(); the path is read from the "filePath" extra.
        if (requestCode == REQUEST_CODE_ADD_ORIGINAL) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                var filePath: String? = null
                if (data != null) {
                    filePath = data.getStringExtra("filePath")
                }
                requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).
                setImage(requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).getImagePartSize(), filePath)
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_ANSWER) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                var filePath: String? = null
                if (data != null) {
                    filePath = data.getStringExtra("filePath")
                }
                filePath?.let {
                    requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).addImage(it)
                }
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_REMARK) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                var filePath: String? = null
                if (data != null) {
                    filePath = data.getStringExtra("filePath")
                }
                filePath?.let {
                    requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).addImage(it)
                }
            }
        }
    }

    @SingleClick
    override fun onClick(v: View?) {
        // Each add button first refuses with a toast when its panel reports isImageFull().
        // Otherwise it asks for camera permission and then opens the camera route with the
        // matching request code. Answer and remark also pass answerOrRemark=true, and the
        // original-problem button does not.
        when (v?.id) {
            R.id.add_ques -> {
                if (requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).isImageFull()) {
                    ToastUtils.showMessage(requireContext(), "原题图片暂时最多只支持三张")
                    return
                }

                CameraPermission.requestCameraPermission(requireContext()) {
                    ARouter.getInstance().build("/camera/camera_again")
                        .navigation(requireActivity(), REQUEST_CODE_ADD_ORIGINAL)
                }
            }
            R.id.add_answer -> {
                if (requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).isImageFull()) {
                    ToastUtils.showResToast(requireContext(), R.string.camera_add_right_tip)
                    return
                }

                CameraPermission.requestCameraPermission(requireContext()) {
                    ARouter.getInstance().build("/camera/camera_again")
                        .withBoolean("answerOrRemark", true)
                        .navigation(
                            requireActivity(),
                            TAKE_PHOTO_REQUEST_ANSWER
                        )
                }
            }
            R.id.add_remark -> {
                if (requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).isImageFull()) {
                    ToastUtils.showResToast(requireActivity(), R.string.camera_add_right_tip)
                    return
                }
                CameraPermission.requestCameraPermission(requireContext()) {
                    ARouter.getInstance().build("/camera/camera_again")
                        .withBoolean("answerOrRemark", true)
                        .navigation(
                            requireActivity(),
                            TAKE_PHOTO_REQUEST_REMARK
                        )
                }
            }
        }
    }

    /**
     * Nothing is shown when the view or its bitmap is null; otherwise the in-memory bitmap is
     * previewed, not reloaded from a URL.
     */
    override fun onClickImage(type: Int, imageView: AspectRatioImageView?, index: Int) {
        imageView?.imageBitmap?.let {
            photoDialog.value.showBitmap(it)
            photoDialog.value.show()
        }

    }

    /**
     * type is matched against the panels' view IDs, so any other value makes confirming a no-op.
     * index is passed unchanged to removeImage on the matching panel.
     */
    override fun onDeleteImage(type: Int, index: Int) {
        deleteDialog.value.setListener(object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                when (type) {
                    R.id.problem_detail -> {
                        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).removeImage(index)
                    }
                    R.id.right_detail -> {
                        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).removeImage(index)
                    }
                    R.id.remark_detail -> {
                        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).removeImage(index)
                    }
                }
            }

            override fun onCancel() {

            }
        })
        deleteDialog.value.show()
    }

    override fun onClickHTML(type: Int, htmlText: String?) {
    }

    /**
     * The problem panel hides its text input and only shows images or HTML, while the answer and
     * remark panels accept up to 2000 characters of text. The switch listener must be registered
     * before setChecked(true) below for that default to update the views, if TipsSwitchView
     * notifies on programmatic changes.
     */
    override fun onLazyLoad() {
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setInputVisible(View.GONE)
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).enableDeleteButtons()
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setOnClickImageListener(this)

        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).apply {
            setMaxInputSize(2000)
            showDeleteButtons()
            setOnClickImageListener(this@ProblemDetailInfoFragment)
            setInputHint("请在此处输入文本答案")
        }

        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).apply {
            setMaxInputSize(2000)
            showDeleteButtons()
            setOnClickImageListener(this@ProblemDetailInfoFragment)
            setInputHint("请在此处输入文本备注")
        }

        requireView().findViewById<LinearLayout>(R.id.add_remark).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.add_answer).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.add_ques).setOnClickListener(this)
        requireView().findViewById<TipsSwitchView>(R.id.switch_origin).setOnSwitchChangeListener(object : TipsSwitchView.SwitchChangeListener{
            override fun onSwitchChanged(view: View, isOpen: Boolean) {
                // Open shows the problem's HTML and hides its images and the add-photo button;
                // closed shows the reverse.
                if (isOpen) {
                    requireView().findViewById<LinearLayout>(R.id.add_ques).visibility = View.GONE
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setImageVisible(View.GONE)
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setHtmlVisible(View.VISIBLE)
                }else{
                    requireView().findViewById<LinearLayout>(R.id.add_ques).visibility = View.VISIBLE
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setImageVisible(View.VISIBLE)
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setHtmlVisible(View.GONE)
                }
            }

        })
        requireView().findViewById<TipsSwitchView>(R.id.switch_origin).setChecked(true)
    }

    override fun onSetObserver() {
        // Acts as the save trigger. It overwrites the model's remark, answer text and the three
        // image lists with what the panels currently hold, then uploads. question, answer and
        // analyze are sent back as loaded. The progress shown here is dismissed by the
        // uploadLiveData observer.
        problemDetailVM.countLiveData.observe(this) {
            if (data == null) {
                return@observe
            }
            showProgress()
            data!!.remark = requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).getTextViewContent()
            data!!.studentAnswerText =
                requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).getTextViewContent()

            data!!.imgUrlList = requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).getImageUrlList()
            data!!.studentAnswerUrlList =
                requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).getImageUrlList()
            data!!.remarkUrlList = requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).getImageUrlList()

            problemDetailVM.prepareAndUpload(data!!)
        }

        // Any delivery, including one with no data, dismisses progress first. Each image list
        // fills at most three slots, with missing ones passed as empty strings, so [a, b] becomes
        // setImages(a, b, ""). A null list skips setImages, so the panel keeps whatever images it
        // had.
        problemDetailVM.problemDetailLiveData.observe(this) { next: Result2<ProblemDetailModel> ->
            dismissProgress()
            if (next.data != null) {
                try {
                    // data is assigned before the panels are filled, so an exception part-way
                    // leaves data pointing at the new model. The remaining panels stay unfilled,
                    // because the catch only prints the stack trace.
                    data = next.data
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setHtmlText(data!!.question)
                    var url1 = ""
                    var url2 = ""
                    var url3 = ""
                    if (data!!.imgUrlList != null) {
                        if (data!!.imgUrlList!!.isNotEmpty()) {
                            url1 = data!!.imgUrlList!![0]
                        }
                        if (data!!.imgUrlList!!.size > 1) {
                            url2 = data!!.imgUrlList!![1]
                        }
                        if (data!!.imgUrlList!!.size > 2) {
                            url3 = data!!.imgUrlList!![2]
                        }
                        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setImages(url1, url2, url3)
                    }
                    requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setHtmlText(data!!.answer)
                    requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setInputValue(data!!.studentAnswerText)

                    if (data!!.studentAnswerUrlList != null) {
                        // The url variables are shared across the three lists and must be cleared,
                        // or a shorter answer list would reuse problem URLs in its later slots.
                        url1 = ""
                        url2 = ""
                        url3 = ""
                        if (data!!.studentAnswerUrlList!!.isNotEmpty()) {
                            url1 = data!!.studentAnswerUrlList!![0]
                        }
                        if (data!!.studentAnswerUrlList!!.size > 1) {
                            url2 = data!!.studentAnswerUrlList!![1]
                        }
                        if (data!!.studentAnswerUrlList!!.size > 2) {
                            url3 = data!!.studentAnswerUrlList!![2]
                        }
                        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setImages(url1, url2, url3)
                    }
                    requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setHtmlText(data!!.analyze)

                    requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setInputValue(data!!.remark)

                    if (data!!.remarkUrlList != null) {
                        url1 = ""
                        url2 = ""
                        url3 = ""
                        if (data!!.remarkUrlList!!.isNotEmpty()) {
                            url1 = data!!.remarkUrlList!![0]

                        }
                        if (data!!.remarkUrlList!!.size > 1) {
                            url2 = data!!.remarkUrlList!![1]

                        }
                        if (data!!.remarkUrlList!!.size > 2) {
                            url3 = data!!.remarkUrlList!![2]
                        }
                        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setImages(url1, url2, url3)
                    }

                    // When question, answer and analyze are all null or empty there is no HTML to
                    // show, so the switch is turned off to show the image view. Otherwise the HTML
                    // view is selected.
                    if (TextUtils.isEmpty(data!!.question)&&TextUtils.isEmpty(data!!.answer)&&TextUtils.isEmpty(data!!.analyze)){
                        requireView().findViewById<TipsSwitchView>(R.id.switch_origin).setChecked(false)
                    }else{
                        requireView().findViewById<TipsSwitchView>(R.id.switch_origin).setChecked(true)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        }
        // Any error is shown as its message and stops there. Otherwise a success toast is shown,
        // and progress is dismissed in both cases.
        problemDetailVM.uploadLiveData.observe(this) { next: Result2<Any> ->
            dismissProgress()
            val error = next.error
            if (error != null) {
                ToastUtils.showMessage(requireContext(), error.message)
                return@observe
            }
            ToastUtils.showMessage(requireActivity(), "保存成功")
        }
    }

}
