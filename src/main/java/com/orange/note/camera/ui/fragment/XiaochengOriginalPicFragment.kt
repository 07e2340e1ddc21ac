/*
 * Shows one original question image beside an answer panel and submits it as a question for the
 * host activity's students. The edit button opens XiaochengMatchEditActivity with the current
 * PhotoUrls and answer text; its result replaces bitmapUrl and redraws both panels. A sticky
 * signal from the parent fragment's StickyFlagViewModel starts submission, or asks the activity to
 * choose students when none are valid. The submit result is observed to toast, record returned box
 * ids and mark this fragment's boxId finished in the activity-wide ImageMatchViewModel. Clicks
 * pass through SingleClickManager's around advice before reaching onClickBody.
 */
package com.orange.note.camera.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.camera.picture.PhotoUrls
import com.orange.note.camera.ui.activity.XiaochengMatchActivity
import com.orange.note.camera.ui.activity.XiaochengMatchEditActivity
import com.orange.note.camera.ui.activity.XiaochengSingleMatchActivity
import com.orange.note.camera.viewmodel.ImageMatchViewModel
import com.orange.note.camera.viewmodel.QuestionUploadViewModel
import com.orange.note.camera.viewmodel.StickyFlagViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.ProblemDetailInputView
import kotlinx.android.synthetic.main.camera_fragment_xiaocheng_original_match.*
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

@Route(path = "/camera/xiaocheng_problem_original_pic_fragment")
class XiaochengOriginalPicFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to the host activity, so every fragment of that activity shares the box-id
     * bookkeeping.
     */
    private val xiaochengMatchVM by activityViewModels<ImageMatchViewModel>()
    /**
     * Scoped to the parent fragment; requireParentFragment throws if this fragment is not nested,
     * and sibling pages share the same sticky signal.
     */
    private val matchProblemVM by viewModels<StickyFlagViewModel>(ownerProducer = { requireParentFragment() })
    private val problemTagVM by viewModels<QuestionUploadViewModel>()
    /**
     * Current image URLs; sent to the edit screen, replaced by its result and used for the submit
     * call.
     */
    private var bitmapUrl = PhotoUrls()

    @Autowired(name = "imgUrl")
    @JvmField
    var imgUrl: String? = null

    @Autowired(name = "position")
    @JvmField
    var position = 0

    @Autowired(name = "parentPosition")
    @JvmField
    var parentPosition = 0

    @Autowired(name = "talkbackRounds")
    @JvmField
    var talkbackRounds: String? = null

    @Autowired(name = "boxId")
    @JvmField
    var boxId: Long = 0

    /**
     * Lazy, so it is fixed from position at first use; position 2 gives 2 * 1000 + 50 = 2050,
     * keeping request codes apart per page.
     */
    private val CODE_PROBLEM_EDIT by lazy<Int> { position * 1000 + 50 }

    override fun getLayoutId(): Int {
        return com.orange.note.camera.R.layout.camera_fragment_xiaocheng_original_match
    }

    override fun initData() {
        // Only slot 0 of the card and image URLs is seeded; the other slots keep their PhotoUrls
        // defaults until an edit result arrives.
        bitmapUrl.cardUrl0 = imgUrl
        bitmapUrl.imageUrl0 = imgUrl
    }

    override fun initView(view: View?) {
        // The left panel starts with just the original image and the right panel empty, both with
        // input hidden.
        problem_detail.setImages(imgUrl, null, null)
        problem_detail.setInputVisible(View.GONE)
        right_detail.apply {
            setHtmlText("")
            setInputVisible(View.GONE)
        }
        requireView().findViewById<TextView>(com.orange.note.camera.R.id.iv_edit)
            .setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the super call only.
        if (requestCode == CODE_PROBLEM_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result must carry an intent with a PhotoUrls "bitmapUrl" extra; otherwise
                // the !! or the cast throws.
                val answerText = data!!.getStringExtra("answerText")
                bitmapUrl = data!!.getSerializableExtra("bitmapUrl") as PhotoUrls
                right_detail.setImages(
                    bitmapUrl.thumbUrl0,
                    bitmapUrl.thumbUrl1,
                    bitmapUrl.thumbUrl2
                )
                // An empty answer leaves the input's visibility and value as they were.
                if (!TextUtils.isEmpty(answerText)) {
                    right_detail.setInputVisible(View.VISIBLE)
                    right_detail.setInputValue(answerText)
                }
                problem_detail.setImages(
                    bitmapUrl.cardUrl0,
                    bitmapUrl.cardUrl1,
                    bitmapUrl.cardUrl2
                )
            }
        }
    }

    /** Goes through the single-click advice (OriginalPicOnClickWrapper), which runs onClickBody. */
    override fun onClick(v: View?) {
        // The state array holds fragment, view and join point in the order onClick_aroundBody0
        // expects; the advice decides whether the click proceeds to onClickBody.
        SingleClickManager.aspectOf().aroundOnClick(
            OriginalPicOnClickWrapper(arrayOf(this, v, Factory.makeJP(onClickJoinPoint, this, this, v))).linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        /**
         * Built once per class to describe the public onClick(View) returning void; each click
         * makes its own join point from it.
         */
        private val onClickJoinPoint: JoinPoint.StaticPart = Factory("XiaochengOriginalPicFragment.kt", XiaochengOriginalPicFragment::class.java).let {
            it.makeSJP("method-execution", it.makeMethodSig("1", "onClick", "com.orange.note.camera.ui.fragment.XiaochengOriginalPicFragment", "android.view.View", "v", "", "void"), 0)
        }

        /**
         * Static entry used by the advice closure once the click is allowed; it forwards to the
         * instance handler.
         */
        @JvmStatic
        fun onClick_aroundBody0(fragment: XiaochengOriginalPicFragment, v: View?, joinPoint: JoinPoint) {
            fragment.onClickBody(v)
        }
    }

    private fun onClickBody(v: View?) {
        // Only the edit button acts; a null view or any other id does nothing.
        when (v?.id) {
            com.orange.note.camera.R.id.iv_edit -> {
                val intent = Intent(requireContext(), XiaochengMatchEditActivity::class.java)
                intent.apply {
                    putExtra("bitmapUrl", bitmapUrl)
                    putExtra("answerText", right_detail.getTextViewContent())
                }
                // The result returns to onActivityResult under the same CODE_PROBLEM_EDIT.
                startActivityForResult(intent, CODE_PROBLEM_EDIT)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every emission, null included, closes the progress shown by handleResult; an error
        // toasts its message and stops before any box bookkeeping.
        problemTagVM.idListLiveData.observe(this, Observer {
            dismissProgress()
            if (it == null) {
                return@Observer
            }
            if (it.getError() != null) {
                ToastUtils.showMessage(
                    requireContext(),
                    it.getError()!!.message
                )
                return@Observer
            }
            ToastUtils.showMessageWithIcon(
                requireContext(),
                "添加成功",
                com.orange.note.camera.R.drawable.camera_icon_toast_success
            )

            xiaochengMatchVM.addBoxIds(it.data)
            xiaochengMatchVM.markBoxFinished(boxId)
        })
        // Sticky data may be replayed on subscribe; only a fragment with isVisibleToUser true
        // reacts, so sibling pages sharing the parent model do not all submit.
        matchProblemVM.stickyLiveData.observe(this) {
            if (isVisibleToUser) {
                handleResult()
            }
        }
    }

    private fun handleResult() {
        // Keeps ids that are neither empty nor the literal "null": ["12", "", "null", null] yields
        // ["12"]; an empty result becomes null, as does any other host activity.
        val list: List<String>? = when (requireActivity()) {
            is XiaochengMatchActivity -> {
                (requireActivity() as XiaochengMatchActivity).studentList.filter {
                    !TextUtils.isEmpty(it.studentId) && "null" != it.studentId
                }.mapNotNull { it.studentId }.let {
                    if (it.isEmpty()) null else it
                }
            }
            is XiaochengSingleMatchActivity -> {
                (requireActivity() as XiaochengSingleMatchActivity).selectedStudents.filter {
                    !TextUtils.isEmpty(it.studentId) && "null" != it.studentId
                }.mapNotNull { it.studentId }.let {
                    if (it.isEmpty()) null else it
                }
            }

            else -> null

        }

        // With no usable ids the host is asked to choose students; other activity types get no
        // prompt and nothing is submitted.
        if (list == null) {
            when (requireActivity()) {
                is XiaochengMatchActivity -> {
                    (requireActivity() as XiaochengMatchActivity).triggerChooseStudent()
                }

                is XiaochengSingleMatchActivity -> {
                    (requireActivity() as XiaochengSingleMatchActivity).triggerChooseStudent()
                }
            }


        } else {
            // Paired with dismissProgress in the idListLiveData observer.
            showProgress()
            // Card URLs fill two slots and thumb URLs one, with the student ids, the stored
            // schoolYearId and the right panel's current answer text.
            problemTagVM.submitQuestion(
                null,
                null,
                null,
                null,
                bitmapUrl.cardUrls,
                bitmapUrl.cardUrls,
                bitmapUrl.thumbUrls,
                list,
                AppSettings.getString("schoolYearId"),
                null,
                studentAnswerText = requireView().findViewById<ProblemDetailInputView>(R.id.right_detail)
                    .getTextViewContent()
            )

        }
    }
}
