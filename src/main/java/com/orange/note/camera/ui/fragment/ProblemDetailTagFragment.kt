/*
 * Shows a problem's tag form, built at runtime from server data, and lets the user edit tags, add
 * named tags through an input dialog and submit the form. The activity-scoped ProblemViewModel
 * delivers the problem detail into data; onLazyLoad then requests the grade list, and that result
 * builds a FormView inside the fragment's FrameLayout. Each countLiveData emission submits the
 * form's UI data together with the problem's identifiers. Long clicks on certain tag components
 * record an adapter and a position, open a tag editor, and onActivityResult applies the rename or
 * removal. Several steps read private fields of FilterComponentView by reflection, so they depend
 * on those exact field names.
 */
package com.orange.note.camera.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.orange.note.camera.R
import com.orange.note.camera.http.model.ProblemDetailModel
import com.orange.note.camera.viewmodel.ProblemViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.base.BaseLazyFragment
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonInputDialog
import com.orange.note.layout.FormViewFactory
import com.orange.note.layout.OnLongClickListener
import com.orange.note.layout.OnMoreClickListener
import com.orange.note.layout.model.FilterComponentModel
import com.orange.note.layout.view.FilterComponentView
import com.orange.note.layout.view.FormView
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.Tag

class ProblemDetailTagFragment: BaseLazyFragment(), OnMoreClickListener, OnLongClickListener{
    /**
     * Set by the problemDetailLiveData observer. While it is null, both onLazyLoad and the
     * countLiveData observer do nothing.
     */
    private var data: ProblemDetailModel? = null
    private var dyView: FormView? = null
    /**
     * The adapter and the item index are captured together in onLongClick. They are read back in
     * onActivityResult when the tag editor returns.
     */
    private var mAdapter: BaseTagAdapter<*>? = null
    private var position: Int? = null
    /**
     * Request code passed to the tag-edit navigation and matched in onActivityResult to rename or
     * remove a tag.
     */
    private val REQUEST_EDIT_TAG_CODE: Int = 0X27
    /**
     * Filled from the chapter-knowledge picker's result. When it is set, it takes precedence over
     * the value that getEditionId reads by reflection.
     */
    private var editionId: String? = null
    /**
     * Assigned only to page actions of type "treepage.chapterSectionKnowledge.arts", so their
     * results reach the chapter branch of onActivityResult.
     */
    private val REQUEST_CHAPTER_KNOWLEDGE_CODE = 0X24

    private val problemDetailVM: ProblemViewModel by activityViewModels()

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_problem_detail_tag
    }

    /**
     * Scans the form's children for the "knowledgePointList" component and reads
     * userInfo["editionId"] from its action's page. It returns "" when no such component exists,
     * when the value is missing, or when anything throws, including reflection lookups and number
     * parsing.
     */
    private fun getEditionId(): String {
        try {
            val group = dyView?.findViewById(R.id.linearLayout) as ViewGroup?
            val childCounts = group?.childCount ?: 0
            for (index in 0 until childCounts) {
                val child = group?.getChildAt(index)
                val tag = child?.getTag(R.string.module_layout_string_key)
                if (tag == "knowledgePointList") {
                    if (child is FilterComponentView) {
                        // The editionId is only reachable through the component's private model, read via reflection
                        val componentModelFiled = child.javaClass.getDeclaredField("filterComponentModel")
                        componentModelFiled.isAccessible = true
                        val modelObj = componentModelFiled.get(child) as FilterComponentModel

                        val actionField = modelObj.actionOption.javaClass.getDeclaredField("action")
                        actionField.isAccessible = true
                        val action = actionField.get(modelObj.actionOption) as ActionEntity?

                        return action?.page?.userInfo?.get("editionId")?.toString()?.toFloat()?.toInt()?.toString() ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    override fun onSetObserver() {
        // The emitted value is ignored; any emission acts as a submit trigger.
        problemDetailVM.countLiveData.observe(this) {
            if (data != null) {
                showProgress()

                // Starts from the form's current values, or from an empty map if no form exists
                // yet. The identifier keys set below overwrite any form entries with the same
                // names.
                val params = (dyView?.getUiData() as MutableMap<String, String?>?) ?: mutableMapOf()
                params["studentId"] = "${data?.studentId}"
                params["problemId"] = "${data?.id}"
                params["editionId"] = if (editionId != null) editionId else getEditionId()
                params["gradeId"] = "${data?.gradeId}"

                problemDetailVM.submitForm(params as MutableMap<String, String>)
            }
        }

        problemDetailVM.problemDetailLiveData.observe(this) {
            data = it.data
        }

        // Builds or rebuilds the form. On error only a toast is shown, and any existing form stays
        // in place.
        problemDetailVM.gradeListLiveData.observe(this) {
            dismissProgress()
            if(it.error != null){
                ToastUtils.showMessage(requireContext(), it.error?.message)
                return@observe
            }

            // The fragment itself is passed as the listener, which routes the form's "more" clicks
            // to onClickMore.
            dyView = FormViewFactory.getInstance().createFormWithListener(requireContext(), it.data!!.toJSONString(), this)
            // Clearing the container first means a repeated grade-list result replaces the form
            // instead of stacking a second one.
            view!!.findViewById<FrameLayout>(R.id.fragment).removeAllViews()
            view!!.findViewById<FrameLayout>(R.id.fragment).addView(dyView)

            // Component views created by a form-id change carry no long-click listener, so the
            // listeners are attached again each time.
            dyView?.setOnChangeFormIdViewListener{
                this.setOnLongClickListener()
            }

            this.setOnLongClickListener()
        }

        // A successful submit only dismisses the progress indicator; only errors are surfaced.
        problemDetailVM.submitLiveData.observe(this) {
            dismissProgress()
            if(it.error != null){
                ToastUtils.showMessage(requireContext(), it.error?.message)
            }
        }

        // Handles the reply to fetchNamedResult from the input dialog. "_name" identifies the
        // component to update, and value/displayName describe the new tag.
        problemDetailVM.namedResultLiveData.observe(this) {
            dismissProgress()
            if(it.error != null){
                ToastUtils.showMessage(requireContext(), it.error?.message)
                return@observe
            }

            val name = it.data.getString("_name")
            val group = dyView?.findViewById(R.id.linearLayout) as ViewGroup?
            val childCounts = group?.childCount ?: 0
            for (index in 0 until childCounts) {
                val child = group?.getChildAt(index)
                val tag = child?.getTag(R.string.module_layout_string_key)
                if (tag == name && child is FilterComponentView) {
                    // 找到该 Recyclerview 的适配器，添加一项数据，然后刷新
                    val mAdapter = child.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseTagAdapter<*>
                    val tagData = mAdapter.data
                    val tag = Tag()
                    tag.id = "" + it.data.getIntValue("value")
                    tag.name = it.data.getString("displayName")
                    // The new tag is inserted just before the last item, so the last item stays at
                    // the end. For example, with three items the tag lands at index 2 and the old
                    // last item moves to 3. The list must be non-empty here.
                    tagData.add(tagData.size-1, tag)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Applies only to the knowledgeTagIds, wrongCause, wrongTimes and customerIds components. It
     * runs after every form build and after every form-id change.
     */
    private fun setOnLongClickListener() {
        val group = dyView?.findViewById(R.id.linearLayout) as ViewGroup?
        val childCount = group?.childCount ?: 0
        for (index in 0 until childCount) {
            val child = group?.getChildAt(index)
            val tag = child?.getTag(R.string.module_layout_string_key)
            if (tag == "knowledgeTagIds" || tag == "wrongCause" || tag == "wrongTimes" || tag == "customerIds") {
                if (child is FilterComponentView) {
                    // Clear the component's private extra tag set before attaching the long click listener
                    val extraTagSetField = child.javaClass.getDeclaredField("extraTagSet")
                    extraTagSetField.isAccessible = true
                    (extraTagSetField.get(child) as HashSet<*>).clear()
                    child.setOnLongClickListener(this)
                }
            }
        }
    }

    /**
     * Fetches nothing until the problem detail is known. A missing problemId argument or a null
     * gradeId is sent as "".
     */
    override fun onLazyLoad() {
        if (data != null) {
            showProgress()
            problemDetailVM.fetchGradeList(
                arguments?.getString("problemId") ?: "",
                data?.gradeId?.toString() ?: "",
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_TAG_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val tagValue = data?.getStringExtra("tagValue")
                // An empty or missing tagValue deletes the tag at the remembered position;
                // anything else renames it. If no position was recorded, the method returns before
                // refreshing.
                if (TextUtils.isEmpty(tagValue)) {
                    this.mAdapter?.data?.removeAt(position ?: return)
                } else {
                    this.mAdapter?.data?.get(position ?: return)?.name = tagValue
                }
                mAdapter?.notifyDataSetChanged()
            }
        } else if (requestCode == REQUEST_CHAPTER_KNOWLEDGE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Stored here and used by the next submit instead of the reflected value.
                editionId = data?.getStringExtra("editionId")
                val resultMap = data?.getSerializableExtra("resultMap") as HashMap<String, String>?
                if (resultMap != null) {
                    dyView?.setComponentUiData("knowledgePointList", resultMap)
                }

                // Only the first "knowledgePoints" component is examined. It is removed unless its
                // serviceType is "chapterKnowledge.transformers", and the break right after
                // removeViewAt keeps the shifted indices from mattering.
                val linearLayout = dyView?.findViewById<LinearLayout>(com.orange.note.layout.R.id.linearLayout)
                val childCount = linearLayout?.childCount ?: 0
                for (i in 0 until childCount) {
                    val childView = linearLayout?.get(i)
                    if (childView?.getTag(com.orange.note.layout.R.string.module_layout_string_key) != "knowledgePoints") {
                        continue
                    }
                    val filterComponentView = childView as FilterComponentView
                    val componentModelFiled = filterComponentView.javaClass.getDeclaredField("filterComponentModel")
                    componentModelFiled.isAccessible = true
                    val model = componentModelFiled.get(filterComponentView) as FilterComponentModel

                    if (model.serviceType != "chapterKnowledge.transformers") {
                        linearLayout?.removeViewAt(i)
                    }

                    break
                }

                // After that, the first "sectionId" component gets a new HTML title. label_name is
                // formatted with a title and a suffix argument.
                val childCounts = linearLayout?.childCount ?: 0
                for (index in 0 until childCounts) {
                    val child = linearLayout?.get(index)
                    val tag = child?.getTag(com.orange.note.layout.R.string.module_layout_string_key)
                    if (tag == "sectionId") {
                        val filterComponentView = child as FilterComponentView

                        val titleView = filterComponentView.findViewById<TextView>(R.id.title)
                        titleView.text = Html.fromHtml(getString(R.string.label_name, "所属知识点", "（非必选）"))
                        return
                    }
                }
            }
        }
    }

    /**
     * Remembers the adapter of the component whose key equals name; if several match, the last one
     * wins, and if none match, the previous adapter is kept. It also records the position and
     * opens the tag editor with the tag's id and value.
     */
    override fun onLongClick(name: String?, tagId: String?, tagValue: String?, position: Int) {
        val group = dyView?.findViewById(R.id.linearLayout) as ViewGroup?
        val childCount = group?.childCount ?: 0
        for (index in 0 until childCount) {
            val child = group?.getChildAt(index)
            val tempName = child?.getTag(R.string.module_layout_string_key)
            if (tempName == name && child is FilterComponentView) {
                val mAdapter = child.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseTagAdapter<*>
                this.mAdapter = mAdapter
            }
        }

        this.position = position
        ARouter.getInstance().build("/camera/tag_edit").withString("tagId", tagId).withString("tagValue", tagValue)
                .navigation(requireActivity(), REQUEST_EDIT_TAG_CODE)
    }

    /**
     * Handles two action types. "inputDialog" collects text and requests a named result for key.
     * "page" dispatches the action after setting selectedId.
     */
    override fun onClickMore(key: String?, actionEntity: ActionEntity?, apiEntity: ActionEntity?, selectedId: String?) {
        if (actionEntity != null && actionEntity.type == "inputDialog") {
            val dialog = CommonInputDialog(
                requireContext(),
                "",
                actionEntity.inputDialog.title,
                actionEntity.inputDialog.maxLength,
                actionEntity.inputDialog.okTitle
            )
            dialog.setListener(object:CommonInputDialog.InputCallback {
                    override fun onSubmit(ctx: Context, content: String) {
                        showProgress()
                        val params = mutableMapOf<String, String>()
                        params["value"] = content
                        params["studentId"] = data?.studentId.toString()
                        // The grade comes from AppSettings here, not from data, unlike the form
                        // submit.
                        params["gradeId"] = AppSettings.getString("grade_id")

                        if (!TextUtils.isEmpty(apiEntity?.api?.param)) {
                            val extra =
                                JSON.parseObject<Map<String, String>>(
                                    apiEntity?.api?.param,
                                    object : TypeReference<Map<String, String>>() {})
                            // putAll runs after the base keys, so JSON entries override them. For
                            // example, {"gradeId":"5"} replaces the AppSettings grade.
                            params.putAll(extra)
                        }
                        // The response arrives through namedResultLiveData, which adds the tag to
                        // the component matching key.
                        problemDetailVM.fetchNamedResult(params, key!!)
                    }

                    override fun onCancel(ctx: Context) {
                    }
                })
            dialog.show()
        } else if (actionEntity != null && actionEntity.type == "page") {
            // userInfo must exist because selectedId is written into it below.
            if (actionEntity.page.userInfo == null) {
                actionEntity.page.userInfo = hashMapOf()
            }

            // Defaults to the id the callback passed in. For the four page types below, the form's
            // current value for key replaces it.
            var compValue: String? = selectedId

            val userInfo = actionEntity.page.userInfo
            when (actionEntity.page.type) {
                "selectSubject" -> {
                    compValue = dyView?.getUiData()?.get(key)
                }
                "selectProblemSource" -> {
                    compValue = dyView?.getUiData()?.get(key)
                }
                "pageNo" -> {
                    compValue = dyView?.getUiData()?.get(key)
                }
                "selectCustomerTag" -> {
                    compValue = dyView?.getUiData()?.get(key)
                }
            }


            userInfo!!["selectedId"] = compValue
            // All other pages get request code 0, which neither branch of onActivityResult
            // matches.
            actionEntity.page.requestCode = if (actionEntity.page.type == "treepage.chapterSectionKnowledge.arts") REQUEST_CHAPTER_KNOWLEDGE_CODE else 0
            ActionDispatcher.execute(requireContext(), actionEntity)
        }
    }
}
