/*
 * Shows one matched problem with the question read-only and editable answer and remark sections,
 * each holding text and images. The extras filled through ARouter seed the views, and bitmapUrl
 * mirrors every image added, replaced or removed in the answer and remark views. Camera shots are
 * appended, and a tapped image is saved through SaveBitmapViewModel and then cropped, with the
 * returned path replacing the image at the stored index. An emission from the activity-shared
 * ToggleViewModel makes the active page pack its data into the ImageSubmitter request and move on
 * to the next screen.
 */
package com.orange.note.camera.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.camera.R
import com.orange.note.camera.picture.PhotoUrls
import com.orange.note.camera.ui.activity.MultiMatchProblemActivity
import com.orange.note.camera.ui.activity.PortCropActivity
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.camera.viewmodel.SaveBitmapViewModel
import com.orange.note.camera.viewmodel.ToggleViewModel
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.CameraPermission
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.ProblemDetailInputView
import com.orange.note.singleclick.SingleClick
import com.orange.note.widget.AspectRatioImageView
import kotlin.jvm.JvmField
import org.json.JSONObject
import observer.DataObserver

@Route(path = "/camera/match_problem_detail")
class MatchProblemFragment : BaseFragment(), View.OnClickListener, ProblemDetailInputView.OnImageActionListener {
    /**
     * Scoped to the activity, so every page fragment of the same activity observes one shared
     * result; the observer in onCreate decides which page reacts.
     */
    private val matchProblemVM by activityViewModels<ToggleViewModel>()

    @JvmField
    @Autowired(name = "questionId")
    var questionId: String? = null

    @JvmField
    @Autowired(name = "question")
    var question: String? = null

    @JvmField
    @Autowired(name = "answer")
    var answer: String? = null

    @JvmField
    @Autowired(name = "analyze")
    var analyze: String? = null

    @JvmField
    @Autowired(name = "filePath")
    var filePath: String? = null

    /**
     * With the default 0, the request codes below come out as 49 to 53.
     */
    @JvmField
    @Autowired(name = "position")
    var position: Int = 0

    @JvmField
    @Autowired(name = "subjectId")
    var subjectId: String? = null

    /**
     * Answer images go into its thumb list and remark images into its remark list, by the same
     * index the matching ProblemDetailInputView uses.
     */
    @JvmField
    var bitmapUrl = PhotoUrls()


    // Request codes are derived from the position so each page keeps its own results apart
    val TAKE_PHOTO_REQUEST_ANSWER by lazy {
        // For example, position 3 gives 3049 here and 3050 to 3053 for the other codes, so pages
        // only collide if two share a position.
        position * 1000 + 49
    }

    val TAKE_PHOTO_REQUEST_REMARK by lazy {
        position * 1000 + 50
    }
    private var teachBookId: Int? = null
    private var answerText: String? = null

    private val REQUEST_CODE_EDIT_ANSWER by lazy {
        position * 1000 + 51
    }
    private val REQUEST_CODE_EDIT_REMARK by lazy {
        position * 1000 + 52
    }
    private val REQUEST_CHANGE_VIDEO_KNOWLEDGE_TAG by lazy {
        position * 1000 + 53
    }

    /**
     * Set when an image is tapped and read when the crop result returns, so only the most recent
     * answer edit is tracked.
     */
    private var currentAnswerIndex = 0
    private var currentRemarkIndex = 0

    private val originalVM by viewModels<SaveBitmapViewModel>()
    /**
     * Created lazily and reused for every delete, so it needs the fragment attached when first
     * shown.
     */
    private val deleteDialog by lazy {
        CommonDialog(requireContext(), "是否确定删除？", "取消", "确定")
    }

    override fun getLayoutId() = R.layout.camera_fragment_match_problem

    override fun initData() {
        // Both slots start from the same path; only imageUrl0 is changed later, by the
        // crop-original event below.
        bitmapUrl.cardUrl0 = filePath
        bitmapUrl.imageUrl0 = filePath
        addSubscription(RxBus.getInstance()
                .observeEvent(Intent::class.java)
                .subscribe(object : DataObserver<Intent>() {
                    override fun onComplete() {

                    }

                    override fun onNext(t: Intent) {
                        // Other Intents posted on the bus are ignored.
                        if (t.action == "CROP_ORIGINAL_IMAGE") {
                            filePath = t.getStringExtra("originUrl")
                            bitmapUrl.imageUrl0 = filePath
                        }
                    }

                    override fun onError(e: Throwable) {
                    }
                }))

    }

    override fun initView(view: View?) {
        // The question section only displays HTML: its image strip and text input are hidden,
        // though image clicks are still routed here.
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setHtmlText(question)
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setImageVisible(GONE)
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setInputVisible(GONE)
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setOnClickImageListener(this)

        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setHtmlText(answer)
        // Answer and remark inputs both cap typed text at 2000.
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setMaxInputSize(2000)
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).showDeleteButtons()
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setOnClickImageListener(this)
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setInputHint("请在此处输入文本答案")

        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setHtmlText(analyze)
        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setMaxInputSize(2000)
        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).showDeleteButtons()
        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setOnClickImageListener(this)
        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setInputHint("请在此处输入文本备注")

        requireView().findViewById<LinearLayout>(R.id.add_remark).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.add_answer).setOnClickListener(this)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branches are lazy values computed from position on first use, so position must be
        // final before any result arrives.
        when (requestCode) {
            TAKE_PHOTO_REQUEST_ANSWER  -> {
                if (resultCode == Activity.RESULT_OK) {
                    val path = data?.getStringExtra("filePath")
                    // A missing path leaves both the view and bitmapUrl unchanged.
                    if (path != null) {
                        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).addImage(path)
                        bitmapUrl.addThumbUrl( path)
                    }

                }
            }
            TAKE_PHOTO_REQUEST_REMARK -> {
                if (resultCode == Activity.RESULT_OK) {
                    val path = data?.getStringExtra("filePath")
                    if (path != null) {
                        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).addImage(path)
                        bitmapUrl.addRemarkUrl(path)
                    }
                }
            }

            REQUEST_CODE_EDIT_ANSWER   -> {
                if (resultCode == Activity.RESULT_OK) {
                    val path = data?.getStringExtra("filePath")
                    // Unlike the add branches, a null path is passed on to both bitmapUrl and the
                    // view at the stored index.
                    bitmapUrl.setThumbUrl(path, currentAnswerIndex)
                    requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setImage(currentAnswerIndex, path)
                }
            }

            REQUEST_CODE_EDIT_REMARK -> {
                if (resultCode == Activity.RESULT_OK) {
                    val path = data?.getStringExtra("filePath")
                    bitmapUrl.setRemarkUrl(path, currentRemarkIndex)
                    requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).setImage(currentRemarkIndex, path)
                }
            }
        }

    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_answer  -> {
                // When the answer strip has no room, a toast is shown and the camera is not
                // opened.
                if (requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).isImageFull()) {
                    ToastUtils.showResToast(requireContext(), R.string.camera_add_right_tip)
                    return
                }

                // Navigation runs only inside the permission callback; both answer and remark
                // requests send answerOrRemark as true and differ only in the request code.
                return CameraPermission.requestCameraPermission(requireContext()) {
                    ARouter.getInstance()
                            .build("/camera/camera_again")
                            .withBoolean("answerOrRemark",true)
                            .navigation(requireActivity(), TAKE_PHOTO_REQUEST_ANSWER)
                }
            }
            R.id.add_remark  -> {
                if (requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).isImageFull()) {
                    ToastUtils.showResToast(requireActivity(), R.string.camera_add_right_tip)
                    return
                }
                return CameraPermission.requestCameraPermission(requireContext()) {
                    ARouter.getInstance()
                            .build("/camera/camera_again")
                            .withBoolean("answerOrRemark",true)
                            .navigation(requireActivity(), TAKE_PHOTO_REQUEST_REMARK)
                }
            }
        }
    }

    override fun needLazyLoad() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the host is MultiMatchProblemActivity only the resumed page handles the shared
        // result; in other hosts the visible-hint flag picks the page.
        matchProblemVM.result.observe(this, Observer {
            if (requireActivity() is MultiMatchProblemActivity) {
                if (isResumed) {
                    handleResult()
                }

            } else if (userVisibleHint) {
                handleResult()
            }
        })

       // Reached after saveBitmap from onClickImage; an error is shown as a toast, otherwise the
       // saved file is opened for cropping.
       originalVM.pathResult.observe(this, Observer {
           dismissProgress()
           if (it.error != null) {
               ToastUtils.showMessage(requireContext(), it.error?.message)
           } else {
               val intent = Intent(requireContext(), PortCropActivity::class.java)
               // The cast expects the request code first and the saved path second; that code is
               // reused for the crop so onActivityResult lands in the matching edit branch.
               val stringIntPair = it.data as Pair<Int, String>
               intent.putExtra("filePath", stringIntPair.second)
               // Started from the fragment, so the crop result comes back through this fragment's
               // onActivityResult.
               startActivityForResult(intent, stringIntPair.first)
           }
       })

    }

    /**
     * question, answer and analyze are the values the page was opened with; the edited answer and
     * remark text is read from the views at call time.
     */
    private fun handleResult() {
        val map = JSONObject()
        map.put("questionId", questionId)
        map.put("question", question)
        map.put("answer", answer)
        map.put("analyze", analyze)

        map.put("studentAnswerText", requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).getTextViewContent())
        map.put("remark", requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).getTextViewContent())
        map.put("subjectId", subjectId)

        // The request comes from ImageSubmitter and is filled with the JSON fields plus every path
        // held in bitmapUrl.
        val imageSubmitRequest = ImageSubmitter.getOrCreateRequest()
        imageSubmitRequest.fillBasicParams(map, bitmapUrl)

        // Pages with missing info go to the student screen first, the rest straight to the tag
        // screen, both with request code 1.
        if (ImageSubmitter.isMissingInfo()) {
            ARouter.getInstance().build("/camera/problem_student").navigation(requireActivity(), 1)

        } else {
            ARouter.getInstance().build("/camera/problem_tag").navigation(requireActivity(), 1)
        }

    }

    override fun onClickImage(viewId: Int, clickedImageView: AspectRatioImageView?, index: Int) {
        when (viewId) {
            R.id.right_detail  -> {
                val bitmap = clickedImageView?.getImageBitmap()
                // A null bitmap means the image has not loaded yet; nothing is saved and no index
                // is recorded.
                if (bitmap == null) {
                    ToastUtils.showMessage(requireActivity(), "图片正在加载，请稍后再试")
                    return
                }
                // Stored before the asynchronous save so the crop result can replace the right
                // image.
                currentAnswerIndex = index
                originalVM.saveBitmap(bitmap, REQUEST_CODE_EDIT_ANSWER)
            }
            R.id.remark_detail -> {
                val bitmap = clickedImageView?.getImageBitmap()
                if (bitmap == null) {
                    ToastUtils.showMessage(requireActivity(), "图片正在加载，请稍后再试")
                    return
                }
                currentRemarkIndex = index
                originalVM.saveBitmap(bitmap, REQUEST_CODE_EDIT_REMARK)
            }

        }
    }

    /**
     * HTML clicks are ignored on every section.
     */
    override fun onClickHTML(viewId: Int, htmlText: String?) {

    }

    /**
     * The shared dialog's listener is replaced on each call, so confirming acts on the latest
     * viewId and index.
     */
    override fun onDeleteImage(viewId: Int, index: Int) {
        deleteDialog.setListener(object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                when (viewId) {
                    R.id.right_detail  -> {
                        // View and bitmapUrl are trimmed at the same index to keep their image
                        // lists aligned.
                        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).removeImage(index)
                        bitmapUrl.removeThumbUrl(index)
                    }
                    R.id.remark_detail -> {
                        requireView().findViewById<ProblemDetailInputView>(R.id.remark_detail).removeImage(index)
                        bitmapUrl.removeRemarkUrl(index)
                    }
                }
            }

            override fun onCancel() {

            }

        })
        deleteDialog.show()
    }
}
