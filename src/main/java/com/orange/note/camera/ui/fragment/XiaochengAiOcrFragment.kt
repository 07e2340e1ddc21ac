/*
 * Shows the AI recognition result for one image as question, answer and analysis panes, lets the
 * user edit each pane, and submits the result as a new question for the chosen students. initData
 * sends the image URL to RecognizeStreamViewModel to get a recognize id. The id callback then
 * starts streaming recognition, and the stream events fill the empty panes. The text callback
 * marks generation as finished. Edits go out to EditProblemActivity and come back through
 * TempStore. A sticky flag shared through the parent fragment triggers handleResult, which
 * collects student ids from the host activity and uploads through QuestionUploadViewModel. That
 * upload's reply then updates the activity-scoped ImageMatchViewModel.
 */
package com.orange.note.camera.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSON
import com.orange.note.camera.R
import com.orange.note.camera.ui.activity.EditProblemActivity
import com.orange.note.camera.ui.activity.XiaochengMatchActivity
import com.orange.note.camera.ui.activity.XiaochengSingleMatchActivity
import com.orange.note.camera.viewmodel.ImageMatchViewModel
import com.orange.note.camera.viewmodel.QuestionUploadViewModel
import com.orange.note.camera.viewmodel.RecognizeStreamViewModel
import com.orange.note.camera.viewmodel.StickyFlagViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.action.TempStore
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.ProblemDetailInputView
import com.elvishew.xlog.XLog
import kotlin.jvm.JvmField
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

@Route(path = "/camera/xiaocheng_ai_ocr_fragment")
class XiaochengAiOcrFragment : BaseFragment(), View.OnClickListener {
    /**
     * Read with !! in initData, in the id callback and in handleResult, so it must be set before
     * the fragment starts loading.
     */
    @JvmField
    @Autowired(name = "imgUrl")
    var imgUrl: String? = null

    @JvmField
    @Autowired(name = "position")
    var position = 0

    @JvmField
    @Autowired(name = "parentPosition")
    var parentPosition = 0

    @JvmField
    @Autowired(name = "talkbackRounds")
    var talkbackRounds: String? = null

    @JvmField
    @Autowired
    var boxId = 0L

    /**
     * Set only by the text callback. Until then the sticky trigger shows a wait toast instead of
     * submitting.
     */
    private var aiGenerateEnd = false
    /**
     * Uses the host activity's store, so every fragment in that activity shares one box-id list.
     */
    private val xiaochengMatchVM: ImageMatchViewModel by createViewModelLazy(ImageMatchViewModel::class, storeProducer = {
        requireActivity().viewModelStore
    }, factoryProducer = {
        requireActivity().defaultViewModelProviderFactory
    })
    /**
     * Owned by the parent fragment, so sibling fragments under it see the same sticky flag. Each
     * one checks isVisibleToUser, so only the fragment on screen acts on it.
     */
    private val matchProblemVM: StickyFlagViewModel by viewModels(ownerProducer = {
        requireParentFragment()
    })
    private val aiOcrVM: RecognizeStreamViewModel by viewModels()
    /**
     * Set by the id callback and read by handleResult. If it is read before being set, the
     * lateinit throws, and the sticky observer's catch swallows the exception.
     */
    private lateinit var recognizeId: String
    private val problemTagVM: QuestionUploadViewModel by viewModels()
    /**
     * Computed once on first use, so it takes position's value at that moment; for example,
     * position 2 gives 2050. All three edit buttons share this code, and the returned type extra
     * tells the panes apart.
     */
    private val CODE_PROBLEM_EDIT by lazy {
        position * 1000 + 50
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_xiaocheng_ai_ocr
    }

    override fun initData() {
        super.initData()
        // Starts the chain: the id arrives in idLiveData, and that observer starts streaming.
        aiOcrVM.resolveRecognizeId(imgUrl!!)
    }

    /**
     * Current text of each pane, filled by stream events or edit results and passed unchanged to
     * submitQuestion.
     */
    private var question: String? =null
    private var answer:String? =null
    private var analyze: String? = null

    /**
     * Each pane starts empty with its input hidden. The stream observer writes only into empty
     * panes, so the first event of each type fills its pane.
     */
    override fun initView(view: View?) {
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setHtmlText("")
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
            .setInputVisible(View.GONE)
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
            .setHtmlText("")
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
            .setInputVisible(View.GONE)
        requireView().findViewById<ProblemDetailInputView>(R.id.analyze_detail)
            .setHtmlText("")
        requireView().findViewById<ProblemDetailInputView>(R.id.analyze_detail)
            .setInputVisible(View.GONE)
        requireView().findViewById<TextView>(R.id.iv_edit_problem).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_edit_answer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_edit_analyze).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_PROBLEM_EDIT && resultCode == Activity.RESULT_OK) {
            val type = data!!.getStringExtra("type")
            val dataId = data.getStringExtra("uuid")
            // The edited text is handed back through TempStore under the returned uuid. If nothing
            // is stored there, the result is dropped.
            val text = TempStore.getInstance().take(dataId) as String? ?: return
            // A type other than the three handled ones changes nothing.
            when (type) {
                "question" -> {
                    question = text
                    requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                        .setHtmlText(text)

                }

                "answer" -> {
                    answer = text
                    requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                        .setHtmlText(text)
                }

                "analyze" -> {
                    analyze  = text
                    requireView().findViewById<ProblemDetailInputView>(R.id.analyze_detail)
                        .setHtmlText(text)
                }
            }

        }
    }

    /** Goes through the single-click advice (XiaochengAiOcrFragmentClickAdvice), which runs onClickBody. */
    override fun onClick(v: View?) {
        SingleClickManager.aspectOf().aroundOnClick(
            XiaochengAiOcrFragmentClickAdvice(arrayOf<Any>(this, v!!, Factory.makeJP(onClickJoinPoint, this, this, v))).linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        /**
         * Built once for onClick's signature and passed with every click into the advice.
         */
        private val onClickJoinPoint: JoinPoint.StaticPart = Factory("XiaochengAiOcrFragment.kt", XiaochengAiOcrFragment::class.java).let {
            it.makeSJP("method-execution", it.makeMethodSig("1", "onClick", "com.orange.note.camera.ui.fragment.XiaochengAiOcrFragment", "android.view.View", "v", "", "void"), 0)
        }

        @JvmStatic
        fun onClick_aroundBody0(fragment: XiaochengAiOcrFragment, v: View?, joinPoint: JoinPoint) {
            fragment.onClickBody(v)
        }
    }

    /**
     * Each button opens EditProblemActivity with its pane's current text as markdown plus the
     * image URL, all under the same request code. The type extra comes back in the result so
     * onActivityResult knows which pane to update. Other ids, or a null view, do nothing.
     */
    private fun onClickBody(v: View?) {
        when (v?.id) {
            R.id.iv_edit_problem -> {
                val intent = Intent(requireContext(), EditProblemActivity::class.java).apply {
                    putExtra("type", "question")
                    putExtra("text", question)
                    putExtra("textFormat", "markdown")
                    putExtra("imgUrl", imgUrl)
                }
                startActivityForResult(intent, CODE_PROBLEM_EDIT)
            }

            R.id.iv_edit_answer -> {
                val intent = Intent(requireContext(), EditProblemActivity::class.java).apply {
                    putExtra("type", "answer")
                    putExtra("text", answer)
                    putExtra("textFormat", "markdown")
                    putExtra("imgUrl", imgUrl)
                }
                startActivityForResult(intent, CODE_PROBLEM_EDIT)
            }

            R.id.iv_edit_analyze -> {
                val intent = Intent(requireContext(), EditProblemActivity::class.java).apply {
                    putExtra("type", "analyze")
                    putExtra("text", analyze)
                    putExtra("textFormat", "markdown")
                    putExtra("imgUrl", imgUrl)
                }
                startActivityForResult(intent, CODE_PROBLEM_EDIT)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any emission ends generation: submitting is unlocked and the container is hidden.
        aiOcrVM.textLiveData.observe(this) {
            aiGenerateEnd = true
            requireView().findViewById<LinearLayout>(R.id.container).visibility = View.GONE
        }

        // On error only a toast is shown and streaming never starts, so aiGenerateEnd stays false
        // unless textLiveData emits anyway.
        aiOcrVM.idLiveData.observe(this) {
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error!!.message)
                return@observe
            }
            recognizeId = it.data as String
            aiOcrVM.streamRecognize(imgUrl!!, recognizeId)
        }

        // Dismisses the progress shown by handleResult. On success it adds the returned ids to the
        // shared list and marks this fragment's boxId finished. Exceptions are dropped silently.
        problemTagVM.idListLiveData.observe(this) {
            try {
                dismissProgress()
                if (it == null) return@observe
                if (it.error != null) {
                    ToastUtils.showMessage(requireContext(), it.error!!.message)
                    return@observe
                }
                ToastUtils.showMessageWithIcon(requireContext(), "添加成功", R.drawable.camera_icon_toast_success)
                // 更新ImageMatchVM中的BoxID列表
                xiaochengMatchVM.addBoxIds(it.data)
                xiaochengMatchVM.markBoxFinished(boxId)
            } catch (e: Exception) {
            }
        }

        // Fires when the parent fragment sets the flag. It is ignored while the fragment is hidden
        // and refused with a toast until generation has ended.
        matchProblemVM.stickyLiveData.observe(this) {
            try {
                if (!isVisibleToUser) return@observe
                if (!aiGenerateEnd) {
                    ToastUtils.showMessage(requireContext(), "AI识别中，请稍后再试")
                    return@observe
                } else {
                    handleResult()
                }
            } catch (e: Exception) {
            }
        }

        // On success, the returned ActionEntity is run through ActionDispatcher with this
        // fragment's context.
        aiOcrVM.actionLiveData.observe(this) {
            dismissProgress()
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error!!.message)
                return@observe
            }
            ActionDispatcher.execute(requireContext(), it.data as ActionEntity)
        }

        // Each event's message is JSON whose data field holds the text; for example,
        // {"data":"x=2"} on an answer event sets answer to "x=2". A pane is written only while its
        // HTML is empty, so a later event of the same type leaves an edited or filled pane alone.
        // Subject events and unknown types are ignored, and parse failures are logged.
        aiOcrVM.steamLiveData.observe(this) {
            try {
                dismissProgress()
                if (it.error != null) {
                    ToastUtils.showMessage(requireContext(), it.error!!.message)
                    return@observe
                }
                when (it.data!!.eventType) {
                    "subject" -> {}
                    "answer" -> {
                        if (TextUtils.isEmpty(requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).htmlView.getHTML())){
                            answer = JSON.parseObject(it.data!!.message).getString(
                                "data")
                            requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                                .setHtmlText(answer)
                        }
                    }
                    "question" -> {
                        if (TextUtils.isEmpty(requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).htmlView.getHTML())){
                            question = JSON.parseObject(it.data!!.message).getString(
                                "data")
                            requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail)
                                .setHtmlText(question)
                        }
                    }
                    "analysis" -> {
                        if (TextUtils.isEmpty(requireView().findViewById<ProblemDetailInputView>(R.id.analyze_detail).htmlView.getHTML())){
                            analyze =  JSON.parseObject(it.data!!.message).getString("data")
                            requireView().findViewById<ProblemDetailInputView>(R.id.analyze_detail)
                                .setHtmlText(analyze)
                        }
                    }
                }
            } catch (e: Exception) {
                XLog.tag("XiaochengAiOcrFragment").w("",e)
            }
        }
    }

    private fun handleResult() {
        // Gathered from whichever match activity hosts the fragment. Any other host returns
        // without uploading.
        val studentList = arrayListOf<String>()
        when (requireActivity()) {
            is XiaochengMatchActivity -> {
                (requireActivity() as XiaochengMatchActivity).studentList.forEach {
                    // Skips ids that are null, empty or the literal text "null".
                    if (!TextUtils.isEmpty(it.studentId) && it.studentId != "null" && it.studentId != null)
                        studentList.add(it.studentId)
                }
                // With no valid student, the host is asked to choose students, and nothing is
                // uploaded or shown as in progress.
                if (studentList.isEmpty()) {
                    (requireActivity() as XiaochengMatchActivity).triggerChooseStudent()
                    return
                }
            }
            is XiaochengSingleMatchActivity -> {
                (requireActivity() as XiaochengSingleMatchActivity).selectedStudents
                    .forEach {
                        if (!TextUtils.isEmpty(it.studentId) && it.studentId != "null" && it.studentId != null)
                            studentList.add(it.studentId)
                    }
                if (studentList.isEmpty()) {
                    (requireActivity() as XiaochengSingleMatchActivity).triggerChooseStudent()
                    return
                }
            }
            else -> return
        }
        // upload
        showProgress()
        // The same image URL fills both the file list and the image list.
        val fileUrl = listOf<String>(
            imgUrl!!
        )
        val imgUrlList = listOf<String>(
            imgUrl!!
        )

        // 新建题目
        val schoolYearId = AppSettings.getString("schoolYearId")
        // Passes the three pane texts, the students, the stored school year and recognizeId. The
        // reply arrives in idListLiveData.
        problemTagVM.submitQuestion(
            null,
            question,
            answer,
            analyze,
            fileUrl,
            imgUrlList,
            null,
            studentList,
            schoolYearId,
            recognizeId
        )
    }
}
