/*
 * Shows one matched problem's question, answer and analysis as read-only HTML panels and submits
 * that problem for the selected students. The Autowired fields carry the route arguments. When the
 * parent fragment's StickyFlagViewModel emits while this page is visible, handleResult reads
 * student ids from the host activity: with none it asks the activity to pick students, otherwise
 * it shows progress and calls submitQuestion. The upload result comes back on idListLiveData,
 * which hides progress and either shows the error or records the returned ids and marks boxId
 * finished in the activity-scoped ImageMatchViewModel.
 */
package com.orange.note.camera.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.camera.ui.activity.XiaochengMatchActivity
import com.orange.note.camera.ui.activity.XiaochengSingleMatchActivity
import com.orange.note.camera.viewmodel.ImageMatchViewModel
import com.orange.note.camera.viewmodel.QuestionUploadViewModel
import com.orange.note.camera.viewmodel.StickyFlagViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.ProblemDetailInputView
import kotlin.jvm.JvmField
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

@Route(path = "/camera/xiaocheng_problem_match_fragment")
class XiaochengMatchProblemFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to the activity, so sibling pages add their box ids and finished boxes to the same
     * model.
     */
    private val xiaochengMatchVM by activityViewModels<ImageMatchViewModel>()

    // Shared with the parent fragment
    private val matchProblemVM by viewModels<StickyFlagViewModel>({ requireParentFragment() })

    /**
     * Scoped to this fragment, so each page observes only its own upload result.
     */
    private val problemTagVM by viewModels<QuestionUploadViewModel>()

    @Autowired(name = "question")
    @JvmField
    var question: String? = null

    @Autowired(name = "analyze")
    @JvmField
    var analyze: String? = null

    @Autowired(name = "answer")
    @JvmField
    var answer: String? = null

    @Autowired(name = "questionId")
    @JvmField
    var questionId: String? = null

    @Autowired(name = "imgUrl")
    @JvmField
    var imgUrl: String? = null

    @Autowired(name = "position")
    @JvmField
    var position: Int = 0

    @Autowired(name = "parentPosition")
    @JvmField
    var parentPosition: Int = 0

    /**
     * Marked finished in xiaochengMatchVM only after an upload succeeds.
     */
    @Autowired(name = "boxId")
    @JvmField
    var boxId: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // dismissProgress runs before the null check, so the spinner from handleResult is hidden
        // even when the model is null.
        problemTagVM.idListLiveData.observe(this) { model ->
            dismissProgress()
            model ?: return@observe
            // When error is set, only its message is shown; model.data is used only when error is
            // null.
            model.error?.also {
                ToastUtils.showMessage(requireContext(), it.message)
            } ?: kotlin.run {
                ToastUtils.showMessageWithIcon(
                    requireContext(),
                    "添加成功",
                    R.drawable.camera_icon_toast_success
                )
                xiaochengMatchVM.addBoxIds(model.data)
                xiaochengMatchVM.markBoxFinished(boxId)
            }
        }

        // Every page under the parent observes the same sticky flag, so the isVisibleToUser check
        // lets only the page on screen submit.
        matchProblemVM.stickyLiveData.observe(this) {
            if (isVisibleToUser) {
                handleResult()
            }
        }
    }

    private fun handleResult() {
        val activity = requireActivity()
        // Ids that are empty or the literal text "null" are dropped, and an empty result becomes
        // null. For example, ids "7", "" and "null" give ["7"], while "" and "null" alone give
        // null.
        val selectedStudents = if (activity is XiaochengMatchActivity) {
            activity.studentList.filter {
                !TextUtils.isEmpty(it.studentId) && "null" != it.studentId
            }.mapNotNull { it.studentId }.ifEmpty { null }
        } else if (activity is XiaochengSingleMatchActivity) {
            activity.selectedStudents.filter {
                !TextUtils.isEmpty(it.studentId) && "null" != it.studentId
            }.mapNotNull { it.studentId }.ifEmpty { null }
        } else null

        // A host that is neither activity type also gives null, and then neither branch does
        // anything.
        if (selectedStudents == null) {
            if (activity is XiaochengMatchActivity) {
                activity.triggerChooseStudent()
            } else if (activity is XiaochengSingleMatchActivity) {
                activity.triggerChooseStudent()
            }
        } else {
            showProgress()
            // imgUrl must be non-null here, and the same URL fills both list arguments. The school
            // year comes from AppSettings.
            problemTagVM.submitQuestion(
                questionId,
                question,
                answer,
                null,
                mutableListOf(imgUrl!!),
                mutableListOf(imgUrl!!),
                null,
                selectedStudents,
                AppSettings.getString("schoolYearId")
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_xiaocheng_match
    }

    override fun initView(view: View?) {
        // All three panels only display HTML; each input area is set to GONE.
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setHtmlText(question)
        requireView().findViewById<ProblemDetailInputView>(R.id.problem_detail).setInputVisible(View.GONE)

        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setHtmlText(answer)
        requireView().findViewById<ProblemDetailInputView>(R.id.right_detail).setInputVisible(View.GONE)

        requireView().findViewById<ProblemDetailInputView>(R.id.analyze_detail).setHtmlText(analyze)
        requireView().findViewById<ProblemDetailInputView>(R.id.analyze_detail).setInputVisible(View.GONE)
    }

    /** Goes through the single-click advice (XiaochengMatchProblemFragmentClickAdvice), which runs onClickBody. */
    override fun onClick(v: View?) {
        // v must be non-null. The fragment, the view and a join point built from onClickJoinPoint
        // are passed to SingleClickManager's aroundOnClick.
        SingleClickManager.aspectOf().aroundOnClick(
            XiaochengMatchProblemFragmentClickAdvice(arrayOf<Any>(this, v!!, Factory.makeJP(onClickJoinPoint, this, this, v))).linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        /**
         * Built once per class and reused for the join point of every click.
         */
        private val onClickJoinPoint: JoinPoint.StaticPart = Factory("XiaochengMatchProblemFragment.kt", XiaochengMatchProblemFragment::class.java).let {
            it.makeSJP("method-execution", it.makeMethodSig("1", "onClick", "com.orange.note.camera.ui.fragment.XiaochengMatchProblemFragment", "android.view.View", "v", "", "void"), 0)
        }

        @JvmStatic
        fun onClick_aroundBody0(fragment: XiaochengMatchProblemFragment, v: View?, joinPoint: JoinPoint) {
            fragment.onClickBody(v)
        }
    }

    private fun onClickBody(v: View?) {

    }

    /**
     * Returns true to BaseFragment's lazy-load check.
     */
    override fun needLazyLoad(): Boolean {
        return true
    }

}
