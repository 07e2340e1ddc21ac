/*
 * Shows a bottom-anchored dialog where the user picks one class and one subject, ticks entries in
 * two expandable exam and workbook trees, and on confirm passes all choices to a listener. Loading
 * runs as a chain: onViewCreated requests the class and subject lists, that result starts the
 * first exam-tree request, and the first accepted exam result builds a four-page ViewPager whose
 * pages are filled by populateTab. Picking another class or subject sets a new requestId and
 * reloads the trees. Responses whose id doesn't match are dropped, and a matching one clears the
 * tree selections and swaps the adapters' data. ExamFilterAdapter draws each tree and writes
 * ticked ids and labels straight into the fragment's checked lists, which onClick hands to the
 * listener.
 */
package com.orange.note.home.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseProgressFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.ClassSubjectModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.http.model.WorkbookExamModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.WorkbookExamViewModel
import com.orange.note.singleclick.SingleClick
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.home_view_knowledge_filter.*

@Route(path = "/home/knowledge_analysis_dialog_fragment")
class KnowledgeAnalysisDialogFragment : BaseProgressFragment(), View.OnClickListener {

    // Selected class, marked for route-argument injection; replaced when a class tag is tapped,
    // used to mark the checked class tag and sent as a filter with every exam-tree request.
    @Autowired
    @JvmField
    var classModel: ClassModel? = null

    // Selected subject, handled like classModel: injected from the route, replaced by a subject
    // tag tap, and sent with every exam-tree request.
    @Autowired
    @JvmField
    var subjectModel: SubjectModel? = null

    // Adapter of the exam page; lateinit, so it exists only after populateTab has built page 2,
    // which the reload branch of the exam observer depends on.
    private lateinit var mExamAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>
    // Adapter of the workbook page, set when populateTab builds page 3; the same lateinit rule
    // applies.
    private lateinit var mWorkbookAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>

    // Ids ticked in the exam tree on page 2; ExamFilterAdapter edits this same list, the exam
    // observer clears it when a new tree arrives, and onConfirm receives it.
    @Autowired
    @JvmField
    var checkedClassIds: ArrayList<String> = arrayListOf()

    // Labels ticked in the exam tree, added and removed together with checkedClassIds.
    @Autowired
    @JvmField
    var checkedClassNames: ArrayList<String> = arrayListOf()

    // Ids ticked in the workbook tree on page 3, handled the same way as checkedClassIds.
    @Autowired
    @JvmField
    var checkedSubjectIds: ArrayList<String> = arrayListOf()

    // Labels ticked in the workbook tree, kept alongside checkedSubjectIds.
    @Autowired
    @JvmField
    var checkedSubjectNames: ArrayList<String> = arrayListOf()
    // Both view models are scoped to this fragment through viewModels().
    private val examVM: WorkbookExamViewModel by viewModels()
    private val homeVM: HomeViewModel2 by viewModels()
    // Timestamp of the latest class or subject tap. It stays null until the first tap, and the
    // first exam request also carries null, so the exam observer accepts only responses to the
    // newest request.
    private var requestId: Long? = null

    // Tells the base class which view to show and hide for showProgress and dismissProgress.
    override fun getProgressBarId(): Int {
        return R.id.progress_bar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered with the fragment as owner. Each one first hides the progress
        // bar, then either uses the data or shows the error text through ToastUtils.
        examVM.examLiveData.observe(this) { result ->
            dismissProgress()
            if (result.error == null) {
                // first holds the id of the request that produced this result; second holds the
                // tree roots, index 0 for the exam page and index 1 for the workbook page.
                val examResult = result.data
                // Ignore responses that belong to an older request
                if (examResult.first==requestId){
                    // Stored before the pager is built because populateTab reads examList when it
                    // creates pages 2 and 3.
                    examList=examResult.second
                    // The pager is built only for the first accepted result. Later results reuse
                    // the existing pages and their adapters.
                    if (viewPager.adapter==null) {
                        viewPager.adapter = object : PagerAdapter() {
                            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                                return view == `object`
                            }

                            // Four fixed pages in the order class, subject, exam, workbook;
                            // getPageTitle and populateTab use the same positions.
                            override fun getCount(): Int {
                                return 4
                            }

                            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                                container.removeView(`object` as View)
                            }

                            // Each page is a new RecyclerView with a FlexboxLayoutManager so tags
                            // wrap across rows; populateTab chooses its adapter by position.
                            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                                val recyclerView = RecyclerView(container.context)
                                recyclerView.layoutManager = FlexboxLayoutManager(container.context)
                                container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                populateTab(position, recyclerView)
                                return recyclerView
                            }

                            // Position 3, and any position past 2, gets the workbook title.
                            override fun getPageTitle(position: Int): CharSequence {
                                return when (position) {
                                    0 -> "班级"
                                    1 -> "科目"
                                    2 -> "试卷"
                                    else-> "作业"
                                }
                            }

                        }
                    }else{
                        // A new exam tree replaces the items these ids and names referred to, so
                        // the selections of both tree tabs are emptied before their data is swapped.
                        checkedClassIds.clear()
                        checkedClassNames.clear()
                        checkedSubjectIds.clear()
                        checkedSubjectNames.clear()

                        // Each tree starts again from its single root item, examResult.second[0]
                        // for exams and [1] for workbooks.
                        mExamAdapter.setNewData(mutableListOf(examResult.second.get(0) as MultiItemEntity))
                        mWorkbookAdapter.setNewData(mutableListOf(examResult.second.get(1) as MultiItemEntity))
                    }
                }
            } else {
                // On error only the message is shown; examList, the pages and the selections keep
                // their earlier state.
                ToastUtils.showMessage(requireContext(), result.error?.message)
            }
        }

        // Fires when the class and subject lists arrive. They must be stored before the exam
        // request, because populateTab reads classSubjectModel when the pager is built from the
        // exam result.
        homeVM.classSubjectData.observe(this) { result ->
            dismissProgress()
            if (result.error == null) {
                classSubjectModel = result.data

                // Progress is shown again for the exam request, and the exam observer dismisses
                // it.
                showProgress()

                // The first exam request passes a null request id, which matches requestId while
                // no tag has been tapped. The school year comes from AppSettings, and class and
                // subject come from the route arguments.
                examVM.loadWorkbookExams(AppSettings.getString("schoolYearId"),classModel?.classId?.toString(), subjectModel?.id?.toString(), null)
            } else {
                ToastUtils.showMessage(requireContext(), result.error?.message)
            }
        }

    }

    // Set by the class-subject observer. populateTab uses an empty tag list when this or its lists
    // are null.
    private var classSubjectModel: ClassSubjectModel? = null
    // Latest accepted tree roots. Pages 2 and 3 read indexes 0 and 1, so the list needs at least
    // two entries when they are built.
    private var examList: List<WorkbookExamModel>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.home_view_knowledge_filter, container, false)
        view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        // A limit of 4 covers the other three pages, so every page is created and kept alive. This
        // keeps mExamAdapter and mWorkbookAdapter initialised for the reload branch of the exam
        // observer.
        viewPager.offscreenPageLimit = 4
        // The pager has no adapter yet; the tabs take its titles once the exam observer sets one.
        tabs.setupWithViewPager(viewPager)
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        return view
    }

    @SingleClick
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_close) {
            dismiss()
        } else if (v?.id == R.id.tv_confirm) {
            // The listener receives the same list instances the trees edit. The dialog closes
            // whether or not a listener is set.
            listener?.onConfirm(
                classModel,
                subjectModel,
                checkedClassNames,
                checkedClassIds,
                checkedSubjectNames,
                checkedSubjectIds
            )
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the load chain once the view exists; the exam request follows from the
        // class-subject observer.
        showProgress()
        homeVM.loadClassSubjects(AppSettings.getString("schoolYearId"))
    }

    // Adjusts the window before super.onStart: white background, anchored to the bottom, full
    // width, height wrapping the content, and no decor padding.
    override fun onStart() {
        val dialog = dialog
        val windowParams = dialog?.window?.attributes
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.WHITE))
        windowParams?.gravity = Gravity.BOTTOM
        windowParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)//消除边距
        dialog?.window?.attributes = windowParams
        super.onStart()
    }

    // Fills one pager page. Positions 0 and 1 get single-choice tag lists for class and subject,
    // and positions 2 and 3 get the exam and workbook trees.
    private fun populateTab(position: Int, recyclerView: RecyclerView) {
        when (position) {
            0 -> {
                val tagList: List<ClassModel> = (classSubjectModel?.classList ?: arrayListOf())
                val tagAdapter = object : BaseTagAdapter<ClassModel>(tagList) {
                    override fun createTag(model: ClassModel?): Tag {
                        return Tag().also {
                            it.id = model?.classId?.toString()
                            it.name = model?.className
                            // Only the tag whose classId equals the current classModel's starts
                            // checked. With a null classModel, only a tag with a null classId
                            // would match.
                            it.isChecked = model?.classId == classModel?.classId
                        }
                    }
                }
                recyclerView.adapter = tagAdapter
                tagAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
                    override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                        // A fresh stamp before the request means any older response still in
                        // flight fails the id check in the exam observer.
                        requestId=System.currentTimeMillis()
                        // position indexes the adapter's source list, which holds ClassModel
                        // items.
                        classModel = tagAdapter.getSourceList()[position] as ClassModel
                        // Reloads both trees for the new class with the current subject. No
                        // progress bar is shown for this reload.
                        examVM.loadWorkbookExams(AppSettings.getString("schoolYearId"),classModel?.classId?.toString(), subjectModel?.id?.toString(), requestId)
                    }
                })
                (recyclerView.adapter as BaseTagAdapter<*>).setMaxSelect(1)
                (recyclerView.adapter as BaseTagAdapter<*>).setAllowCancel(false)
            }
            // Subject page, built like the class page but from subjectList and matched on id.
            1 -> {
                val tagList: List<SubjectModel> =
                    classSubjectModel?.subjectList ?: arrayListOf()
                val tagAdapter = object : BaseTagAdapter<SubjectModel>(tagList) {
                    override fun createTag(model: SubjectModel?): Tag {
                        return Tag().also {
                            it.id = model?.id?.toString()
                            it.name = model?.name
                            // The tag matching the current subjectModel's id starts checked.
                            it.isChecked = model?.id == subjectModel?.id
                        }
                    }
                }
                recyclerView.adapter = tagAdapter
                tagAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
                    override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                        // New stamp, new subject, then a reload with the current class, as on the
                        // class page.
                        requestId=System.currentTimeMillis()
                        subjectModel = tagAdapter.getSourceList()[position] as SubjectModel
                        examVM.loadWorkbookExams(AppSettings.getString("schoolYearId"),classModel?.classId?.toString(), subjectModel?.id?.toString(),requestId)
                    }
                })
                (recyclerView.adapter as BaseTagAdapter<*>).setMaxSelect(1)
                (recyclerView.adapter as BaseTagAdapter<*>).setAllowCancel(false)
            }
            // Exam tree: it starts from the single root examList[0] and writes ticks into
            // checkedClassIds and checkedClassNames.
            2 -> {
                mExamAdapter = ExamFilterAdapter(
                    mutableListOf(examList?.get(0) as MultiItemEntity),
                    checkedClassIds,
                    checkedClassNames
                )
                recyclerView.adapter = mExamAdapter
            }
            else ->{
                // Workbook tree: it starts from the single root examList[1] and writes ticks into
                // checkedSubjectIds and checkedSubjectNames.
                mWorkbookAdapter = ExamFilterAdapter(
                    mutableListOf(examList?.get(1) as MultiItemEntity),
                    checkedSubjectIds,
                    checkedSubjectNames
                )
                recyclerView.adapter = mWorkbookAdapter
            }
        }
    }

    // Without a listener, confirm only closes the dialog; the reference is held only in the field
    // below.
    fun setListener(listener: OnFilterConfirmListener?) {
        this.listener = listener
    }

    private var listener: OnFilterConfirmListener? = null

    // Receives the chosen class and subject and the ticked entries of both trees. Note that each
    // names list comes before its ids list.
    interface OnFilterConfirmListener {
        fun onConfirm(
            classModel: ClassModel?,
            subjectModel: SubjectModel?,
            checkedClassNames: ArrayList<String>,
            checkedClassIds: ArrayList<String>,
            checkedSubjectNames: ArrayList<String>,
            checkedSubjectIds: ArrayList<String>
        )
    }
    // Expandable tree adapter over WorkbookExamModel nodes at four depths. It keeps no selection
    // of its own and edits the two lists passed in, which the fragment owns and clears.
    private inner class ExamFilterAdapter(
        dataList: List<MultiItemEntity>?,
        private val checkedIdList: ArrayList<String>,
        private val checkedNameList: ArrayList<String>
    ) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {
        /**
         * Item types 0 to 3 are the tree depths, each with its own row layout.
         */
        init {
            addItemType(0, R.layout.home_view_item_first_source)
            addItemType(1, R.layout.home_view_item_second_source)
            addItemType(2, R.layout.home_view_item_third_source)
            addItemType(3, R.layout.home_view_item_four_source)
        }

        /**
         * convert casts each item to the model class of its view type, so every item's type must
         * match its depth.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            val itemViewType = helper.getItemViewType()
            when (itemViewType) {
                0 -> {
                    val firstSourceItem = item as WorkbookExamModel
                    helper.getView<TextView>(R.id.first_source_name).text = firstSourceItem.label

                    val arrow = helper.getView<ImageView>(R.id.first_arrow)
                    arrow.visibility = View.VISIBLE
                    // Top-level rows always show the arrow; the downward image marks an expanded
                    // row.
                    if (firstSourceItem.isExpanded()) {
                        arrow.setImageResource(R.drawable.problem_select_correct_student_arrow_bottom)
                    } else {
                        arrow.setImageResource(R.drawable.problem_select_correct_student_arrow)
                    }
                    val select = helper.getView<ImageView>(R.id.first_select)
                    // A row counts as ticked when its value is in checkedIdList. Its label is kept
                    // in checkedNameList in step with the id.
                    if (checkedIdList.contains(firstSourceItem.value)) {
                        select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }
                    select.setOnClickListener {
                        // Toggling cascades one level only. With value A, children a1 and a2, and
                        // nothing ticked, a tap gives ids [A, a1, a2], and a second tap removes
                        // all three. Grandchildren are left as they are.
                        if (checkedIdList.contains(firstSourceItem.value)) {
                            checkedIdList.remove(firstSourceItem.value)
                            checkedNameList.remove(firstSourceItem.label)
                            firstSourceItem.children?.forEach {
                                checkedIdList.remove(it.value)
                                checkedNameList.remove(it.label)
                            }
                        } else {
                            // The row's own id is appended without a duplicate check, while
                            // children are added only if absent. If a1 was already ticked, a tap
                            // gives [a1, A, a2].
                            checkedIdList.add(firstSourceItem.value)
                            checkedNameList.add(firstSourceItem.label)
                            firstSourceItem.children?.forEach {
                                if (!checkedIdList.contains(it.value)) {
                                    checkedIdList.add(it.value)
                                }

                                if (!checkedNameList.contains(it.label)) {
                                    checkedNameList.add(it.label)
                                }
                            }
                        }
                        // A full refresh redraws every checkbox, including child rows whose state
                        // changed with this tap.
                        notifyDataSetChanged()
                    }
                    // Tapping the row body toggles expansion at the holder's current adapter
                    // position, because expand and collapse insert or remove child rows below it.
                    helper.itemView.setOnClickListener {
                        val pos = helper.adapterPosition
                        if (firstSourceItem.isExpanded) {
                            collapse(pos)
                        } else {
                            expand(pos)
                        }
                    }
                }

                // Second level: the same tick behaviour as the top level, but the arrow shows only
                // when the item has children.
                1 -> {
                    val secondSourceItem = item as WorkbookExamModel.ChildrenBean
                    helper.getView<TextView>(R.id.second_source_name).text = secondSourceItem.label

                    val arrow = helper.getView<ImageView>(R.id.second_arrow)
                    if (secondSourceItem.hasSubItem()) {
                        arrow.visibility = View.VISIBLE
                        if (secondSourceItem.isExpanded) {
                            arrow.setImageResource(R.drawable.problem_select_correct_student_arrow_bottom)
                        } else {
                            arrow.setImageResource(R.drawable.problem_select_correct_student_arrow)
                        }
                    } else {
                        arrow.visibility = View.GONE
                    }
                    val select = helper.getView<ImageView>(R.id.second_select)
                    if (checkedIdList.contains(secondSourceItem.value)) {
                        select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }
                    // Same one-level cascade as the top level, applied to this item's children.
                    select.setOnClickListener {
                        if (checkedIdList.contains(secondSourceItem.value)) {
                            checkedIdList.remove(secondSourceItem.value)
                            checkedNameList.remove(secondSourceItem.label)
                            secondSourceItem.children?.forEach {
                                checkedIdList.remove(it.value)
                                checkedNameList.remove(it.label)
                            }
                        } else {
                            checkedIdList.add(secondSourceItem.value)
                            checkedNameList.add(secondSourceItem.label)
                            secondSourceItem.children?.forEach {
                                if (!checkedIdList.contains(it.value)) {
                                    checkedIdList.add(it.value)
                                }
                                if (!checkedNameList.contains(it.label)) {
                                    checkedNameList.add(it.label)
                                }
                            }
                        }
                        notifyDataSetChanged()
                    }
                    // Rows with children expand or collapse. Leaf rows have nothing to open, so a
                    // tap on the row acts like a tap on its checkbox.
                    helper.itemView.setOnClickListener {
                        if (secondSourceItem.hasSubItem()) {
                            val pos = helper.adapterPosition
                            if (secondSourceItem.isExpanded) {
                                collapse(pos)
                            } else {
                                expand(pos)
                            }
                        } else {
                            select.callOnClick()
                        }
                    }
                }
                // Third level, handled the same as the second.
                2 -> {
                    val thirdSourceItem = item as WorkbookExamModel.ChildrenBean2

                    helper.getView<TextView>(R.id.third_source_name).text = thirdSourceItem.label

                    val arrow = helper.getView<ImageView>(R.id.third_arrow)
                    if (thirdSourceItem.hasSubItem()) {
                        arrow.visibility = View.VISIBLE
                        if (thirdSourceItem.isExpanded) {
                            arrow.setImageResource(R.drawable.problem_select_correct_student_arrow_bottom)
                        } else {
                            arrow.setImageResource(R.drawable.problem_select_correct_student_arrow)
                        }
                    } else {
                        arrow.visibility = View.GONE
                    }
                    val select = helper.getView<ImageView>(R.id.third_select)
                    if (checkedIdList.contains(thirdSourceItem.value)) {
                        select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }
                    select.setOnClickListener {
                        if (checkedIdList.contains(thirdSourceItem.value)) {
                            checkedIdList.remove(thirdSourceItem.value)
                            checkedNameList.remove(thirdSourceItem.label)
                            thirdSourceItem.children?.forEach {
                                checkedIdList.remove(it.value)
                                checkedNameList.remove(it.label)
                            }
                        } else {
                            checkedIdList.add(thirdSourceItem.value)
                            checkedNameList.add(thirdSourceItem.label)
                            thirdSourceItem.children?.forEach {
                                if (!checkedIdList.contains(it.value)) {
                                    checkedIdList.add(it.value)
                                }
                                if (!checkedNameList.contains(it.label)) {
                                    checkedNameList.add(it.label)
                                }
                            }
                        }
                        notifyDataSetChanged()
                    }
                    // As on the second level, a leaf row passes its tap to the checkbox through
                    // callOnClick.
                    helper.itemView.setOnClickListener {
                        if (thirdSourceItem.hasSubItem()) {
                            val pos = helper.adapterPosition
                            if (thirdSourceItem.isExpanded) {
                                collapse(pos)
                            } else {
                                expand(pos)
                            }
                        } else {
                            select.callOnClick()
                        }
                    }
                }
                // The fourth level has no separate checkbox listener: the whole row toggles the
                // tick. It looks up the third_source_name and third_select ids in its own layout.
                3 -> {
                    val fourSourceItem = item as WorkbookExamModel.ChildrenBean3
                    helper.getView<TextView>(R.id.third_source_name).text = fourSourceItem.label

                    val select = helper.getView<ImageView>(R.id.third_select)
                    if (checkedIdList.contains(fourSourceItem.value)) {
                        select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }
                    // Same cascade as the other levels, applied to any children this item has.
                    helper.itemView.setOnClickListener {
                        if (checkedIdList.contains(fourSourceItem.value)) {
                            checkedIdList.remove(fourSourceItem.value)
                            checkedNameList.remove(fourSourceItem.label)
                            fourSourceItem.children?.forEach {
                                checkedIdList.remove(it.value)
                                checkedNameList.remove(it.label)
                            }
                        } else {
                            checkedIdList.add(fourSourceItem.value)
                            checkedNameList.add(fourSourceItem.label)
                            fourSourceItem.children?.forEach {
                                if (!checkedIdList.contains(it.value)) {
                                    checkedIdList.add(it.value)
                                }
                                if (!checkedNameList.contains(it.label)) {
                                    checkedNameList.add(it.label)
                                }
                            }
                        }
                        // The refresh keeps every checkbox image in step with the lists after the
                        // tap.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
