/*
 * Runs a dialog-sized tag form for the question image held in ImageSubmitter's current request,
 * and saves the chosen tags with that image or with the whole batch. On create it asks
 * tagViewModel for a detected subject and knowledge ids, then uses them to ask questionViewModel
 * for the form JSON, which FormViewFactory turns into a FormView placed in the frame. Each form
 * row is found by the serviceType stored under R.string.module_layout_string_key, and the methods
 * below add, remove, rename or refill rows by that key. Picker pages are opened through
 * ActionDispatcher, and chapter and knowledge picks return through onActivityResult with request
 * code 36. Saving writes the form's uiData into the shared request before uploading.
 */
package com.orange.note.camera.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.camera.http.model.AddCustomTagModel
import com.orange.note.camera.http.model.AiKnowledgeModel
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.camera.viewmodel.AiKnowledgeViewModel
import com.orange.note.camera.viewmodel.QuestionUploadViewModel
import com.orange.note.common.AppSettings
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.help.DialogSizeHelper
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.common.util.ToastUtils
import com.orange.note.layout.FormViewFactory
import com.orange.note.layout.OnLongClickListener
import com.orange.note.layout.OnMoreClickListener
import com.orange.note.layout.util.MapUtils
import com.orange.note.layout.model.FilterComponentModel
import com.orange.note.layout.model.OptionModel
import com.orange.note.layout.model.ScreenOptionModel
import com.orange.note.layout.view.FilterComponentView
import com.orange.note.layout.view.FormView
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.Tag
import org.json.JSONObject
import java.lang.reflect.Field

@Route(path = "/camera/problem_tag")
class ProblemTagActivity : BaseActivity(), OnMoreClickListener, View.OnClickListener, OnLongClickListener,
    DialogSizeHelper.SizeProvider {

    /**
     * Injected by ARouter, and overwritten by the AI result when one arrives; it is then passed to
     * queryKnowledgeTags.
     */
    @JvmField       //题目的科目
    @Autowired
    var subjectId: String? = null
    /**
     * Route extra "knowledgeIdStrList", replaced by the AI result's list when one arrives.
     */
    @JvmField
    @Autowired(name = "knowledgeIdStrList")
    var knowledgeIdList: ArrayList<String>? = null

    /**
     * Toggled by fl_one_check; when true, saving uploads every pending image through
     * BatchSaveListener instead of only the current one.
     */
    private var batchMode = false
    /**
     * Null until textResultLiveData delivers form JSON, so every helper that walks the form does
     * nothing before that.
     */
    private var formView: FormView? = null
    /**
     * Name of the row whose "more" action was last opened; addCustomTag uses it to pick the row
     * that receives a new tag.
     */
    private var selectedKey: String? = null
    private var tagAdapter: BaseTagAdapter<*>? = null
    /**
     * Only set by onLongClick and not read in this class.
     */
    private var longClickPosition: Int? = null

    //章节选择页的 action，选择回传后写入 editionId
    private var pendingAction: ActionEntity? = null

    private var sumPointAction: ActionEntity? = null
    private var allKnowledgeAction: ActionEntity? = null

    /**
     * editionId is set from a picker result and added to the saved form data; knowledgeType
     * records which kind of picker data came back.
     */
    private var difficultyOverviewAction: ActionEntity? = null

    private var knowledgeType: String? = null
    private var editionId: String? = null

    private val tagViewModel: AiKnowledgeViewModel by viewModels()
    private val questionViewModel: QuestionUploadViewModel by viewModels()

    /**
     * Created lazily and attached in initViews, with this activity as its SizeProvider.
     */
    private val commonHelper: DialogSizeHelper by lazy { DialogSizeHelper() }
    override fun getLayoutId(): Int {
        return R.layout.camera_activity_problem_tag
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Attaches the dialog sizing helper and routes all four buttons to onClick.
        commonHelper.attachToActivity(this, this)
        findViewById<ImageView>(R.id.close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<ImageView>(R.id.tag_config).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_one_check).setOnClickListener(this)

    }

    /**
     * Only request code 36 is handled, which onClickMore sets for the
     * "treepage.chapterSectionKnowledge.arts" page. Other codes, including 32, fall through with
     * no effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 36) {
            if (resultCode == Activity.RESULT_OK) {
                editionId = data?.getStringExtra("editionId")
                // Stores the edition in the kept chapter action's userInfo so the next launch of
                // that action carries it; this does nothing if no action was kept.
                pendingAction?.page?.userInfo?.put("editionId", editionId)
                // 追加知识点列表
                val map =
                    data?.getSerializableExtra("resultMap") as HashMap<String, String>?
                if (null != map) {
                    appendKnowledgePoints(map)
                }

                // "knowledgeTree" means the picker returned knowledge-tree data; any other value
                // is handled as chapter data.
                knowledgeType = data?.getStringExtra("knowledgeType")
                if (knowledgeType == "knowledgeTree") {
                    // 知识树数据
                    formView?.let {
                        val linearLayout: LinearLayout? = it.findViewById(R.id.linearLayout)
                        val childCount = linearLayout?.childCount ?: 0
                        // Removes the first "knowledgePoints" row unless its model is the
                        // "chapterKnowledge.transformers" kind. The loop breaks right after the
                        // removal, so it never indexes past the shortened child list.
                        for (i in 0 until childCount) {
                            val childAt = linearLayout?.getChildAt(i)
                            val serviceType = childAt?.getTag(R.string.module_layout_string_key)
                            if (serviceType == "knowledgePoints") {
                                val pointsView = linearLayout?.getChildAt(i) as FilterComponentView
                                // The private filterComponentModel field is read by reflection.
                                // getDeclaredField only searches the runtime class itself and
                                // throws NoSuchFieldException when that class does not declare the
                                // field.
                                val field: Field = pointsView.javaClass.getDeclaredField("filterComponentModel")
                                field.isAccessible = true
                                val model: FilterComponentModel = field.get(pointsView) as FilterComponentModel
                                if (model.serviceType != "chapterKnowledge.transformers") {
                                    linearLayout?.removeViewAt(i)
                                }
                                break
                            }
                        }
                        // 所属知识点要改名
                        val newCount = linearLayout?.childCount ?: 0
                        // Counts again after the possible removal, then relabels the "sectionId"
                        // row with label_name, filled with the knowledge-point title and the
                        // optional hint.
                        for (i in 0 until newCount) {
                            val childAt = linearLayout?.getChildAt(i)
                            val serviceType = childAt?.getTag(R.string.module_layout_string_key)
                            if ("sectionId" == serviceType) {
                                val chapter: FilterComponentView = linearLayout?.getChildAt(i) as FilterComponentView
                                chapter.findViewById<TextView>(R.id.title)
                                    .text = Html.fromHtml(getString(
                                    R.string.label_name,
                                    "所属知识点",
                                    "（非必选）"
                                ))
                                break
                            }
                        }
                    }
                } else {
                    // 章节数据
                    formView?.let {
                        val linearLayout: LinearLayout? = it.findViewById(R.id.linearLayout)
                        val childCount = linearLayout?.childCount ?: 0
                        // Stops at whichever of "sectionId" or "knowledgePoints" comes first. For
                        // example, if sectionId is row 1 and knowledgePoints is row 2, only the
                        // title of row 1 changes and row 2 is left alone.
                        for (i in 0 until childCount) {
                            val childAt = linearLayout?.getChildAt(i)
                            val serviceType = childAt?.getTag(R.string.module_layout_string_key)
                            if ("sectionId" == serviceType) {
                                val chapter: FilterComponentView = linearLayout?.getChildAt(i) as FilterComponentView
                                chapter.findViewById<TextView>(R.id.title)
                                    .text = Html.fromHtml(getString(
                                    R.string.label_name,
                                    "所属章节",
                                    "（非必选）"
                                ))
                                break
                            } else if (serviceType == "knowledgePoints") {
                                val pointsView = linearLayout?.getChildAt(i) as FilterComponentView
                                val field: Field = pointsView.javaClass.getDeclaredField("filterComponentModel")
                                field.isAccessible = true
                                val model: FilterComponentModel = field.get(pointsView) as FilterComponentModel
                                // A transformers-kind knowledgePoints row takes over the sectionId
                                // role: its title, model name and view tag change, and the
                                // returned map is loaded as its data.
                                if (model.serviceType == "chapterKnowledge.transformers") {
                                    pointsView.findViewById<TextView>(R.id.title)
                                        .text = Html.fromHtml(getString(
                                        R.string.label_name,
                                        "所属章节",
                                        "（非必选）"
                                    ))
                                    model.name = "sectionId"
                                    pointsView.setTag(R.string.module_layout_string_key, "sectionId")
                                    formView?.setComponentUiData("sectionId", map)
                                }
                                break
                            }
                        }
                    }

                    //处理加载知识点的逻辑
                    if (map == null || map.isEmpty()) {
                        formView?.let {
                            val linearLayout: LinearLayout? = it.findViewById(R.id.linearLayout)
                            val childCount = linearLayout?.childCount ?: 0
                            for (i in 0 until childCount) {
                                val childAt = linearLayout?.getChildAt(i)
                                val serviceType = childAt?.getTag(R.string.module_layout_string_key)
                                if ("knowledgePoints" == serviceType) {
                                    linearLayout?.removeViewAt(i)
                                    break
                                }
                            }
                        }
                        return
                    }
                    val stringBuilder = StringBuilder()
                    for ((key) in map) {
                        stringBuilder.append(key).append(",")
                    }
                    val subject: String = JSONObject(pendingAction?.page?.userInfo)
                        .getInt("subjectId").toString()
                    showLoading()
                }
            }
        }
    }

    /**
     * Save first merges the form values and editionId into the shared ImageSubmitter request. It
     * then uploads every image in batch mode, or only the current one otherwise; the single
     * upload's result comes back through submitResultLiveData.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_save -> {//保存
                val value: MutableMap<String, String?>? = formView?.uiData
                value?.put("editionId", editionId)
                ImageSubmitter.getOrCreateRequest().putParams(value)
                if (batchMode) {
                    ImageSubmitter.startUpload(BatchSaveListener(this))
                } else {
                    showLoading()
                    questionViewModel.uploadCurrentImage()
                }
            }
            R.id.close -> finish()
            // Closes the page the same way as the close button.
            R.id.tag_config -> {
                finish()
            }
            R.id.fl_one_check -> {
                // Flipping the mode also swaps the checkbox icon and the save button label: "save
                // all in one tap" versus "save".
                batchMode = !batchMode
                if (batchMode) {
                    findViewById<ImageView>(R.id.iv_one_check)
                        .setImageResource(R.drawable.common_icon_select_checkout)
                    findViewById<TextView>(R.id.tv_save)
                        .text = "一键全部保存"
                } else {
                    findViewById<ImageView>(R.id.iv_one_check)
                        .setImageResource(R.drawable.common_icon_select_normal)
                    findViewById<TextView>(R.id.tv_save)
                        .text = "保存"
                }
            }
        }
    }

    /**
     * Only "page" actions are handled; others are ignored. The listed page types take selectedId
     * from the form's current value for that row instead of the value the caller passed.
     */
    override fun onClickMore(name: String?, actionEntity: ActionEntity?, api: ActionEntity?, selectedId: String?) {
        var selectedId = selectedId
        selectedKey = name
        if (null != actionEntity && actionEntity.type == "page") {
            // Makes sure userInfo exists so selectedId can be put into it.
            if (actionEntity.page.userInfo == null) {
                actionEntity.page.userInfo = HashMap()
            }
            val map: MutableMap<String, Any?>? = actionEntity.page.userInfo
            val type = actionEntity.page.type
            if (null != type) {
                when (type) {
                    "selectSubject", "selectProblemSource", "selectCustomerTag", "pageNo",
                    "treepage.chapterSectionKnowledge.arts" -> {
                        selectedId = formView?.getUiData()?.get(name)
                    }
                }
            }

            map?.put("selectedId", selectedId)

            // Every page gets request code 32, except the arts chapter/knowledge tree, which gets
            // 36 so its result reaches onActivityResult.
            actionEntity.page.requestCode = 32
            if (actionEntity.page.type == "treepage.chapterSectionKnowledge.arts") {
                actionEntity.page.requestCode = 36
            }
            // The action is kept only when the row name is "treepage.chapterSection", which is
            // what makes the editionId write in onActivityResult possible.
            if ("treepage.chapterSection" == name) {
                pendingAction = actionEntity
            }
            ActionDispatcher.execute(this, actionEntity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All observers are registered before the first request at the end of this method. Screen
        // options are keyed by option value and point to display names; a repeated value keeps the
        // last display name.
        tagViewModel.screenOptionsLiveData.observe(this) { result: Result2<List<ScreenOptionModel>>? ->
            dismissLoading()
            if (null == result) {
                return@observe
            }
            val error = result.error
            if (null != error) {
                ToastUtils.show(this, error.message)
            } else {
                val map = HashMap<String, String>()
                val list: MutableList<ScreenOptionModel>? = result.data as MutableList<ScreenOptionModel>?
                if (null != list) {
                    for (model in list) {
                        map[model.value.toString()] = model.displayName
                    }
                }
                appendKnowledgePoints(map)
            }
        }
        questionViewModel.textResultLiveData.observe(this) { result: Result2<String>? ->
            dismissLoading()
            if (null == result) {
                return@observe
            }
            val error = result.error
            if (null != error) {
                ToastUtils.show(this, error.message)
                return@observe
            }
            // Save is enabled once a form exists. Any earlier form is removed from the frame
            // before the new one is added.
            findViewById<TextView>(R.id.tv_save).isEnabled = true
            val frame = findViewById<FrameLayout>(R.id.frame)
            frame.removeAllViews()
            formView = FormViewFactory.getInstance().createFormWithListener(this, result.data, this)
            frame.addView(formView)
            // When the form's id changes, the tag rows are set up again. The knowledge options are
            // then reloaded on a posted task, using the subjectId currently selected in the form.
            formView?.setOnChangeFormIdViewListener {
                refreshTagAdapters()
                formView?.post {
                    showLoadingWithType(1)
                    var screenId: String? = null
                    val map: MutableMap<String, String>? = formView?.getUiData()
                    if (null != map) {
                        screenId = map["subjectId"]
                    }
                    //请求知识点标签数据
                    tagViewModel.loadScreenOptions(
                        AppSettings.getString("schoolYearId"),
                        ImageSubmitter.getOrCreateRequest().gradeId,
                        screenId,
                        ImageSubmitter.getOrCreateRequest().params
                            .optString("questionId"),
                        if (TextUtils.isEmpty(
                                ImageSubmitter.getOrCreateRequest().params.optString("question")
                            )
                        ) ImageSubmitter.getOrCreateRequest().getQuestion() else null
                    )
                }
            }
            // Sets up the tag rows of the new form once right away, because the change listener
            // only fires on later changes.
            refreshTagAdapters()
        }
        questionViewModel.submitResultLiveData.observe(this) { result ->
            dismissLoading()
            if (null == result) {
                return@observe
            }
            val error = result.error
            if (null != error) {
                ToastUtils.show(this, error.message)
                return@observe
            }
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
        // jsonResultLiveData and customTagLiveData both lead to addCustomTag, which targets the
        // row named by selectedKey.
        questionViewModel.jsonResultLiveData.observe(this) {
            dismissLoading()
            if (it == null) {
                return@observe
            }
            it.error?.let { error ->
                ToastUtils.show(this, error.message)
                return@observe
            }
            addCustomTag(it.data)
        }
        questionViewModel.tagAddLiveData.observe(this) {
            dismissLoading()
            if (it == null) {
                return@observe
            }
            it.error?.let { error ->
                ToastUtils.show(this, error.message)
                return@observe
            }
            // Local copy of formView so the lookups below use one form instance.
            val formView = formView //主要是为了找到要替换的item
            val linearLayout: LinearLayout? = formView?.findViewById(R.id.linearLayout)
            val count: Int = linearLayout?.childCount ?: 0
            // Removes the first "knowledgePoints" row and breaks at once, so the loop does not
            // read past the shortened list.
            for (index in 0 until count) {
                val itemView: View? = linearLayout?.getChildAt(index)
                if (itemView?.getTag(R.string.module_layout_string_key) ==
                    "knowledgePoints") {
                    linearLayout?.removeViewAt(index)
                    break
                }
            }
            // The new row is inserted right after "sectionId". For example, with sectionId at row
            // 2 it lands at row 3; without a sectionId row it is not added at all.
            it.data?.let {
                //解析成 view，放到 sectionId 之后
                val formViewFac = FormViewFactory.getInstance()
                val centerView: View? = formViewFac.createViewFromJson(
                    this,
                    it,
                    this
                )
                val newCount = linearLayout?.childCount ?: 0
                for (newIndex in 0 until newCount) {
                    val itemView: View? = linearLayout?.getChildAt(newIndex)
                    if ("sectionId" ==
                        itemView?.getTag(R.string.module_layout_string_key)) {
                        linearLayout?.addView(centerView, newIndex + 1)
                        break
                    }
                }

            }
        }
        questionViewModel.customTagLiveData.observe(this) {
            dismissLoading()
            if (it == null) {
                return@observe
            }
            it.error?.let { error ->
                ToastUtils.show(this, error.message)
                return@observe
            }
            addCustomTag(it.data)
        }

        //识别出的学科和知识点返回后，再请求表单
        tagViewModel.aiKnowledgeLiveData.observe(this) { result: Result2<AiKnowledgeModel> ->
            dismissLoading()

            // When the AI result has no data, the route-injected subjectId and knowledgeIdList are
            // kept, and the form is requested either way.
            if (result.getData() != null) {
                subjectId = result.data.subjectId?.toString()
                knowledgeIdList = result.data.knowledgeIdStrList

            }

            //请求表单数据
            questionViewModel.queryKnowledgeTags(
                ImageSubmitter.getOrCreateRequest().gradeId!!, subjectId, knowledgeIdList
            )

        }

        // Without a grade id nothing is requested, so no form is ever built and save stays as the
        // layout left it.
        val gradeId = ImageSubmitter.getOrCreateRequest().gradeId
        if (null != gradeId) {
            showLoadingWithType(1)
            //先请求学科和知识点
            tagViewModel.loadAiKnowledge(
                AppSettings.getString("schoolYearId"), gradeId,
                ImageSubmitter.getOrCreateRequest().params.optString("subjectId"),
                ImageSubmitter.getOrCreateRequest().params.optString("questionId"),
                if (!TextUtils.isEmpty(
                        ImageSubmitter.getOrCreateRequest().params.optString("question")
                    )
                ) null else ImageSubmitter.getOrCreateRequest().getQuestion()
            )
        }
    }

    /**
     * Records the long-pressed position only.
     */
    override fun onLongClick(name: String?, tagId: String?, tagValue: String?, position: Int) {
        longClickPosition = position

    }

    /**
     * Fills every "knowledgePointList" row from the map of id to name. All tags except "more" tags
     * are removed, and each entry is then inserted at index 0, checked. Starting from [A, B,
     * More], with the map iterating x then y, the result is [Y, X, More], so new tags keep reverse
     * iteration order and stay ahead of the more tags.
     */
    private fun appendKnowledgePoints(map: HashMap<String, String>) {
        formView?.let {

            val linearLayout: LinearLayout? = it.findViewById(R.id.linearLayout)
            val childCount = linearLayout?.childCount ?: 0
            for (i in 0 until childCount) {
                val childAt = linearLayout?.getChildAt(i)
                val serviceType = childAt?.getTag(R.string.module_layout_string_key)
                if ("knowledgePointList" == serviceType && linearLayout?.getChildAt(i) is FilterComponentView) {
                    val pointsView = linearLayout?.getChildAt(i) as FilterComponentView
                    val adapter: BaseTagAdapter<Tag> =
                        pointsView.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseTagAdapter<Tag>
                    val tagList: MutableList<Tag> = adapter.data
                    val iterator: MutableIterator<Tag> = tagList.iterator()
                    while (iterator.hasNext()) {
                        val tag = iterator.next()
                        if (!tag.isMoreTag) {
                            iterator.remove()
                        }
                    }
                    // If MapUtils.isEmpty reports the map as empty, the row is left with only its
                    // more tags.
                    if (!MapUtils.isEmpty(map)) {
                        for (entry in map.entries) {
                            val tag = Tag()
                            tag.id = entry.key
                            tag.name = entry.value
                            tag.isChecked = true
                            tagList.add(0, tag)
                        }
                    }
                    // The adapter's data list was edited directly, so the adapter is told to
                    // redraw.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Prepares the tag rows of the current form. The "problemErrorCause" row keeps its adapter in
     * tagAdapter, has its reflected extraTagSet cleared and reports long presses here. The
     * "customerTagIds" and "problemPageNo" rows also have extraTagSet cleared.
     */
    private fun refreshTagAdapters() {
        formView?.let {

            val linearLayout: LinearLayout? = it.findViewById(R.id.linearLayout)
            val childCount = linearLayout?.childCount ?: 0
            for (i in 0 until childCount) {
                val childAt = linearLayout?.getChildAt(i)
                val serviceType = childAt?.getTag(R.string.module_layout_string_key)
                if ("problemErrorCause" == serviceType && linearLayout?.getChildAt(i) is FilterComponentView) {
                    val tagView = linearLayout?.getChildAt(i) as FilterComponentView
                    val recyclerView = tagView.findViewById<RecyclerView>(R.id.recyclerView)
                    tagAdapter = recyclerView.adapter as BaseTagAdapter<*>
                    val extraTagSetField: Field = tagView.javaClass.getDeclaredField("extraTagSet")
                    extraTagSetField.isAccessible = true
                    val extraTagSet = extraTagSetField[tagView] as HashSet<String?>
                    extraTagSet.clear()
                    tagView.setOnLongClickListener(this)
                } else if (("customerTagIds" == serviceType || "problemPageNo" == serviceType) && linearLayout?.getChildAt(i) is FilterComponentView) {
                    val childView = linearLayout?.getChildAt(i) as FilterComponentView
                    if (childView?.getTag(R.string.module_layout_string_key) ==
                        "customerTagIds"
                    ) {
                        val recyclerView = childView.findViewById<RecyclerView>(R.id.recyclerView)
                        val tagAdapter = recyclerView.adapter as BaseTagAdapter<*>
                        // Int.MAX_VALUE as the maximum in effect removes any selection cap for
                        // customer tags.
                        tagAdapter.setMaxSelect(Int.MAX_VALUE)
                    }
                    val extraTagSetField: Field = childView.javaClass.getDeclaredField("extraTagSet")
                    extraTagSetField.isAccessible = true
                    val extraTagSet = extraTagSetField[childView] as HashSet<String?>
                    extraTagSet.clear()
                }
            }
        }
    }

    /**
     * Inserts the new tag just before the last entry of the row matching selectedKey. For example,
     * [A, B, More] has size 3, so the tag goes in at index 2, giving [A, B, New, More]; an empty
     * list would give index -1.
     */
    private fun addCustomTag(model: AddCustomTagModel?) {
        formView?.let {

            val linearLayout: LinearLayout? = it.findViewById(R.id.linearLayout)
            val childCount = linearLayout?.childCount ?: 0
            for (i in 0 until childCount) {
                val childAt = linearLayout?.getChildAt(i)
                val serviceType = childAt?.getTag(R.string.module_layout_string_key)
                if (serviceType == selectedKey && linearLayout?.getChildAt(i) is FilterComponentView) {
                    val tagView = linearLayout?.getChildAt(i) as FilterComponentView
                    val recyclerView = tagView.findViewById<RecyclerView>(R.id.recyclerView)
                    val adapter: BaseTagAdapter<Tag> = recyclerView.adapter as BaseTagAdapter<Tag>
                    val tagList: MutableList<Tag> = adapter.data
                    val tag = Tag()
                    tag.id = model?.tagId
                    tag.name = model?.tagValue
                    tagList.add(tagList.size - 1, tag)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Both ratios are handed to DialogSizeHelper through SizeProvider and simply return the base
     * activity's values.
     */
    override fun getHeightRatio(): Float {
        return super.getHeightRatio()
    }

    override fun getWidthRatio(): Float {
        return super.getWidthRatio()
    }

    /**
     * Reports batch upload progress on the activity's loading indicator.
     */
    private class BatchSaveListener(private val activity: ProblemTagActivity) :
        ImageSubmitter.UploadListener {
        override fun onProgress(finishIndex: Int) {
            // finishIndex is zero-based, so index 0 shows the text for question 1 being saved.
            activity.showLoadingWithText("第" + (finishIndex + 1) + "题" + "保存中")
        }

        override fun onFinished(isSuccess: Boolean) {
            activity.dismissLoading()
            // Only a successful run on an activity that is not finishing returns RESULT_OK with
            // "batchSave" set to true. A failure just hides the loading indicator and leaves the
            // page open.
            if (isSuccess && !activity.isFinishing) {
                ToastUtils.show(activity, "批量保存成功")
                val intent = Intent()
                intent.putExtra("batchSave", true)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }
}
