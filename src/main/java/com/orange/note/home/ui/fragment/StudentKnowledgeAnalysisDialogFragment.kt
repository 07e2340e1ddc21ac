/*
 * Bottom-sheet dialog that lets the user tick exams and workbooks, drawn as expandable four-level
 * trees, and hands the ticked ids and names back through OnConfirmListener. Once the view exists
 * it loads class subjects, and the exam load is started only from that response, with the progress
 * bar shown for each request. The exam response either builds a two-page ViewPager with one
 * KnowledgeFilterAdapter per page, or replaces the data of both existing adapters. The four
 * @Autowired lists are shared state: the adapters add and remove entries in them in place, and the
 * confirm button passes those same lists to the listener.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseProgressFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassSubjectModel
import com.orange.note.home.http.model.WorkbookExamModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.WorkbookExamViewModel
import com.orange.note.singleclick.SingleClick
import kotlinx.android.synthetic.main.home_view_knowledge_filter.*

@Route(path = "/home/student_knowledge_analysis_dialog_fragment")
class StudentKnowledgeAnalysisDialogFragment : BaseProgressFragment(), View.OnClickListener {

    // Receives the ticked selection when tv_confirm is pressed; the arguments are the fragment's
    // own lists, which the adapters changed in place, not copies made for the call.
    interface OnConfirmListener {
        fun onConfirm(
            examNames: ArrayList<String>,
            examIds: ArrayList<String>,
            workbookNames: ArrayList<String>,
            workbookIds: ArrayList<String>
        )
    }

    // While this is null, confirm only closes the dialog.
    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    // Filled by ARouter's @Autowired injection; @JvmField exposes it as a plain public field,
    // which that injection writes to. It is sent as a string to loadWorkbookExams.
    @JvmField
    @Autowired
    var classId = 0

    // Passed with classId to loadWorkbookExams; it stays 0 if no value is injected.
    @JvmField
    @Autowired
    var subjectId = 0

    // Selected exam ids, shared by reference with the first page's adapter, which adds and removes
    // entries here; ids already present when the page is built show as ticked.
    @JvmField
    @Autowired
    var examIds = arrayListOf<String>()

    // Labels updated in the same toggles as examIds, but checked for duplicates on their own, by
    // label rather than by id.
    @JvmField
    @Autowired
    var examNames = arrayListOf<String>()

    // Same role as examIds, for the second page.
    @JvmField
    @Autowired
    var workbookIds = arrayListOf<String>()

    // Labels for workbookIds, kept by the second page's adapter.
    @JvmField
    @Autowired
    var workbookNames = arrayListOf<String>()

    // Compared against the first element of each exam response; a response whose tag differs is
    // dropped before anything is shown.
    private var requestId: Long? = null
    private var classSubjectModel: ClassSubjectModel? = null
    // Trees from the latest accepted response; setupTabAdapter reads index 0 for the first page
    // and index 1 for the second, so it must hold at least two entries.
    private var examList: List<WorkbookExamModel>? = null
    // Both view models are scoped to this fragment and created on first access, which happens in
    // onCreate when the observers are attached.
    private val knowledgeViewModel: WorkbookExamViewModel by lazy { ViewModelProvider(this).get(WorkbookExamViewModel::class.java) }
    private val homeVM: HomeViewModel2 by lazy { ViewModelProvider(this).get(HomeViewModel2::class.java) }
    // Assigned in setupTabAdapter when the pager builds each page; the exam observer's refresh
    // branch reads both, so both pages must have been built by then.
    private lateinit var mExamAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>
    private lateinit var mWorkbookAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>

    override fun getProgressBarId(): Int {
        return R.id.progress_bar
    }

    // The observers use the fragment, not its view, as lifecycle owner, so they are added once per
    // fragment instance.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each response ends the progress shown before the exam load. The first accepted response
        // installs the pager adapter; later ones keep the pages and swap in the new tree data.
        knowledgeViewModel.examLiveData.observe(this) {
            dismissProgress()
            when (it.error) {
                null -> {
                    // 过滤旧数据
                    if (it.data.first != this.requestId) return@observe
                    this.examList = it.data.second
                    // viewPager comes from the synthetic layout import and needs the view to
                    // exist; loading starts only in onViewCreated, so responses arrive after it.
                    if (viewPager.adapter == null) {
                        viewPager.adapter = object : PagerAdapter() {
                            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                                container.removeView(`object` as View)
                            }

                            // Pages are built lazily per position; each gets a RecyclerView laid
                            // out by FlexboxLayoutManager, whose adapter is created by
                            // setupTabAdapter.
                            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                                val recyclerView = RecyclerView(container.context)
                                recyclerView.layoutManager = FlexboxLayoutManager(container.context)
                                container.addView(
                                    recyclerView,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                setupTabAdapter(position, recyclerView)
                                return recyclerView
                            }

                            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                                return view == `object`
                            }

                            override fun getCount(): Int {
                                // Exactly two pages: index 0 is the exam tree and index 1 the
                                // workbook tree, matching the list indices used in
                                // setupTabAdapter.
                                return 2
                            }

                            override fun getPageTitle(position: Int): CharSequence {
                                return if (position == 0) "试卷" else "作业"
                            }
                        }
                    } else {
                        // Clears the exam selections before the new data is shown; the workbook
                        // lists keep their entries.
                        examIds.clear()
                        examNames.clear()
                        // Index 0 feeds the exam page and index 1 the workbook page; each adapter
                        // gets a one-element list holding just that root node.
                        mExamAdapter.setNewData(mutableListOf<MultiItemEntity>(it.data.second[0]))
                        mWorkbookAdapter.setNewData(mutableListOf<MultiItemEntity>(it.data.second[1]))
                    }
                }
                else -> {
                    // On failure the pager and selections are left as they were and only the error
                    // message is shown.
                    ToastUtils.showMessage(requireContext(), it.error.message)
                }
            }
        }
        // Second step of the load chain: a successful class-subject response stores the model and
        // starts the exam load for classId and subjectId under the stored school year.
        homeVM.classSubjectData.observe(this) {
            dismissProgress()
            when (it.error) {
                null -> {
                    classSubjectModel = it.data
                    showProgress()
                    knowledgeViewModel.loadWorkbookExams(
                        AppSettings.getString("schoolYearId"),
                        classId.toString(), subjectId.toString()
                    )
                }
                else -> ToastUtils.showMessage(requireContext(), it.error.message)
            }
        }
    }

    // Wraps the chosen root node in a one-item list; examList must already hold two entries,
    // because with a null list the cast of the null result to MultiItemEntity throws.
    private fun setupTabAdapter(position: Int, recyclerView: RecyclerView) {
        if (position == 0) {
            mExamAdapter =
                KnowledgeFilterAdapter(mutableListOf(examList?.get(0) as MultiItemEntity), examIds, examNames).also {
                    recyclerView.adapter = it
                }
        } else {
            mWorkbookAdapter =
                KnowledgeFilterAdapter(mutableListOf(examList?.get(1) as MultiItemEntity), workbookIds, workbookNames).also {
                    recyclerView.adapter = it
                }
        }
    }

    // Wires the close and confirm buttons to onClick and links the tab strip to the pager, so tab
    // titles come from getPageTitle once an adapter is set.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.home_view_knowledge_filter, container, false)
        contentView.findViewById<View>(R.id.iv_close).setOnClickListener(this)
        contentView.findViewById<TabLayout>(R.id.tabs).apply {
            val pager = contentView.findViewById<ViewPager>(R.id.viewPager)
            // With only two pages, a limit of 4 makes the pager build both pages as soon as the
            // adapter is set, which lets the refresh branch use both lateinit adapters.
            pager.offscreenPageLimit = 4
            setupWithViewPager(pager)
        }
        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        return contentView
    }


    // Styles the dialog window as a full-width, content-high sheet pinned to the bottom on a white
    // background with no decor padding; the attributes are written back before super.onStart()
    // runs.
    override fun onStart() {
        val dialog = dialog
        val lp = dialog?.window?.attributes
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        lp?.gravity = Gravity.BOTTOM
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes = lp
        super.onStart()
    }

    // First step of the load chain; the class-subject observer then starts the exam load.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgress()
        homeVM.loadClassSubjects(AppSettings.getString("schoolYearId"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Close only dismisses; confirm hands the four shared lists to the listener, if one is set,
    // and then dismisses. Clicks on other views are ignored.
    @SingleClick
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.iv_close) {
            dismiss()
        } else if (v != null && v.id == R.id.tv_confirm) {
            listener?.onConfirm(examNames, examIds, workbookNames, workbookIds)
            dismiss()
        }
    }

    // Expandable four-level tree adapter that writes ticks straight into the two lists it is
    // given, one for ids and one for labels.
    private inner class KnowledgeFilterAdapter(
        data: List<MultiItemEntity>?,
        private val checkedIdList: ArrayList<String>,
        private val checkedNameList: ArrayList<String>,
    ) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        /**
         * View types 0 to 3 are tree depths; convert casts depth 0 to WorkbookExamModel, 1 to
         * ChildrenBean, 2 to ChildrenBean2 and 3 to ChildrenBean3, so each model's item type must
         * match these numbers.
         */
        init {
            addItemType(0, R.layout.home_view_item_first_source)
            addItemType(1, R.layout.home_view_item_second_source)
            addItemType(2, R.layout.home_view_item_third_source)
            addItemType(3, R.layout.home_view_item_four_source)
        }

        /**
         * Listeners are set again on every bind and capture the item bound at that time, so a
         * recycled row acts on its current item.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            when (helper.itemViewType) {
                0 -> {
                    val firstSourceItem = item as WorkbookExamModel
                    helper.getView<TextView>(R.id.first_source_name).text = firstSourceItem.label
                    val arrow = helper.getView<ImageView>(R.id.first_arrow)
                    arrow.visibility = View.VISIBLE
                    // The level-0 arrow is shown for every root; its image reflects the expanded
                    // state.
                    if (firstSourceItem.isExpanded) {
                        arrow.setImageResource(R.drawable.problem_select_correct_student_arrow_bottom)
                    } else {
                        arrow.setImageResource(R.drawable.problem_select_correct_student_arrow)
                    }
                    val status = helper.getView<ImageView>(R.id.first_select)
                    if (checkedIdList.contains(firstSourceItem.value)) {
                        status.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        status.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }

                    // Ticking adds the node and its direct children, skipping any already present;
                    // unticking removes the node and those children, while deeper descendants are
                    // not touched. For a node A with children B and C and empty lists, one tap
                    // gives [A, B, C] and a second tap gives [].
                    status.setOnClickListener {
                        if (checkedIdList.contains(firstSourceItem.value)) {
                            checkedIdList.remove(firstSourceItem.value)
                            checkedNameList.remove(firstSourceItem.label)
                            firstSourceItem.children?.forEach {
                                checkedIdList.remove(it.value)
                                checkedNameList.remove(it.label)
                            }
                        } else {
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
                        // Rebinds every row so that children ticked or unticked here refresh their
                        // checkbox images too.
                        notifyDataSetChanged()
                    }

                    helper.itemView.setOnClickListener {
                        if (firstSourceItem.isExpanded) {
                            // adapterPosition is read at click time, so it matches the row's
                            // current place after earlier expands or collapses.
                            this.collapse(helper.adapterPosition)
                        } else {
                            this.expand(helper.adapterPosition)
                        }
                    }
                }
                1 -> {
                    val secondSourceItem = item as WorkbookExamModel.ChildrenBean
                    helper.getView<TextView>(R.id.second_source_name).text = secondSourceItem.label
                    val arrow = helper.getView<ImageView>(R.id.second_arrow)
                    // Only nodes with sub items show an arrow and can expand.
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
                    val status = helper.getView<ImageView>(R.id.second_select)
                    if (checkedIdList.contains(secondSourceItem.value)) {
                        status.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        status.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }

                    // Same toggle rule as level 0: the node and its direct children are added or
                    // removed together.
                    status.setOnClickListener {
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

                    helper.itemView.setOnClickListener {
                        if (secondSourceItem.hasSubItem()) {
                            if (secondSourceItem.isExpanded) {
                                this.collapse(helper.adapterPosition)
                            } else {
                                this.expand(helper.adapterPosition)
                            }
                        } else {
                            // A leaf row has nothing to expand, so tapping anywhere on it acts
                            // like tapping its checkbox.
                            status.callOnClick()
                        }
                    }

                }
                2 -> {
                    // Level 2 behaves like level 1: arrow and expand only when it has sub items,
                    // otherwise the row tap ticks it.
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
                    val status = helper.getView<ImageView>(R.id.third_select)
                    if (checkedIdList.contains(thirdSourceItem.value)) {
                        status.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        status.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }

                    status.setOnClickListener {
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

                    helper.itemView.setOnClickListener {
                        if (thirdSourceItem.hasSubItem()) {
                            if (thirdSourceItem.isExpanded) {
                                this.collapse(helper.adapterPosition)
                            } else {
                                this.expand(helper.adapterPosition)
                            }
                        } else {
                            status.callOnClick()
                        }
                    }

                }
                // The deepest level has no arrow and no separate checkbox listener; the whole row
                // toggles the tick. Its layout must contain views with the third_source_name and
                // third_select ids, since this branch looks those up.
                3 -> {
                    val fourSourceItem = item as WorkbookExamModel.ChildrenBean3
                    helper.getView<TextView>(R.id.third_source_name).text = fourSourceItem.label

                    val status = helper.getView<ImageView>(R.id.third_select)
                    if (checkedIdList.contains(fourSourceItem.value)) {
                        status.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        status.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }

                    helper.itemView.setOnClickListener {
                        if (checkedIdList.contains(fourSourceItem.value)) {
                            checkedIdList.remove(fourSourceItem.value)
                            checkedNameList.remove(fourSourceItem.label)
                            // Any children are added or removed together with the item, as on the
                            // other levels.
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
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
