/*
 * Shows a bottom-anchored dialog where the user picks a class, a subject and a set of exam nodes,
 * then hands the picks to a listener. Loading runs in two stages: onViewCreated asks homeVM for
 * the class and subject lists, and that observer then asks examViewModel for the exam tree. The
 * exam observer builds the three-page ViewPager only once, after both results have arrived; later
 * class or subject tag clicks refetch the tree and swap it into the existing ExamAdapter.
 * checkedIds and checkedNames are the same list instances that ExamAdapter edits, so the selection
 * state lives in one place. The confirm button reads those lists together with classModel and
 * subjectModel.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import com.orange.note.home.viewmodel.ExamViewModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.singleclick.SingleClick
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag

@Route(path = "/home/exam_rank_dialog_fragment")
class ExamRankDialogFragment : BaseProgressFragment(), View.OnClickListener {

    /**
     * Supplies workbookExamResult, whose data pairs a request id (first) with the exam tree
     * (second).
     */
    private val examViewModel by viewModels<ExamViewModel>()

    private val homeVM by viewModels<HomeViewModel2>()

    /**
     * Set by the classSubjectData observer before the pager is built; setupAdapter reads it for
     * pages 0 and 1.
     */
    private var classSubjectModel: ClassSubjectModel? = null
    /**
     * The root of the exam tree currently shown on page 2; it is replaced on every accepted
     * response.
     */
    private var workbookExamModel: WorkbookExamModel? = null

    /**
     * Only assigned when page 2 is instantiated. The exam observer's else branch uses it, so that
     * page must exist before a second response arrives.
     */
    private lateinit var mExamAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>

    /**
     * The selected class, which may arrive through routing and is overwritten by class tag clicks.
     */
    @Autowired
    @JvmField
    var classModel: ClassModel? = null

    @Autowired
    @JvmField
    var subjectModel: SubjectModel? = null

    /**
     * Timestamp of the latest class or subject tag click. It stays null until the first click,
     * which matches the null id passed by the initial load.
     */
    private var requestId: Long? = null

    /**
     * Pre-selected exam node values. The same list object is handed to ExamAdapter, so it must be
     * cleared rather than reassigned to keep the adapter in sync.
     */
    @Autowired(name = "checkedIdList")
    @JvmField
    var checkedIds: ArrayList<String> = ArrayList()

    @Autowired(name = "checkedNameList")
    @JvmField
    var checkedNames: ArrayList<String> = ArrayList()

    /**
     * Gives the base class the id of the progress view that showProgress and dismissProgress
     * toggle.
     */
    override fun getProgressBarId(): Int {
        return R.id.progress_bar
    }

    /**
     * The close button only dismisses. Confirm reports the current class, subject and checked node
     * lists first, then dismisses.
     */
    @SingleClick
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_close) {
            dismiss()
        } else if (v?.id == R.id.tv_confirm) {
            // With no listener set, confirm just closes the dialog.
            listener?.onConfirm(classModel, subjectModel, checkedNames, checkedIds)
            dismiss()
        }
    }

    /**
     * Observers are registered against the fragment itself, not the view lifecycle, so each fires
     * at most once per emission for the fragment's whole life.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Exam-tree results arrive here from both the initial load and each tag click.
        examViewModel.workbookExamResult.observe(this, {
            dismissProgress()
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error!!.message)
            } else {
                // ignore responses of outdated requests
                if (it.data!!.first != requestId) {
                    return@observe
                }
                workbookExamModel = it.data!!.second
                // The pager's adapter doubles as a flag: null means this is the first accepted
                // tree.
                val viewpage = requireView().findViewById<ViewPager>(R.id.viewPager)
                // The pager is built only here, after both classSubjectModel and workbookExamModel
                // are set. That way setupAdapter never builds a page from missing data.
                if (viewpage.adapter == null) {
                    viewpage.adapter = object : PagerAdapter() {

                        override fun destroyItem(
                            container: ViewGroup,
                            position: Int,
                            `object`: Any
                        ) {
                            container.removeView(`object` as View)
                        }

                        // Each page is a new RecyclerView with a flex-wrap layout, filled by
                        // setupAdapter for its position.
                        override fun instantiateItem(container: ViewGroup, position: Int): Any {
                            val recyclerView = RecyclerView(container.context)
                            recyclerView.layoutManager = FlexboxLayoutManager(container.context)
                            container.addView(recyclerView, -1, -1)

                            setupAdapter(position, recyclerView)

                            return recyclerView
                        }

                        override fun isViewFromObject(view: View, `object`: Any): Boolean {
                            return view == `object`
                        }

                        // A fixed three pages: class tags, subject tags and the exam tree.
                        override fun getCount(): Int {
                            return 3
                        }

                        // Tab titles read class, subject and exam paper. TabLayout takes them from
                        // here through setupWithViewPager.
                        override fun getPageTitle(position: Int): CharSequence {
                            return when (position) {
                                0 -> "班级"
                                1 -> "科目"
                                else -> "试卷"
                            }
                        }
                    }
                } else {
                    // A new class or subject gives a new tree, so earlier node picks are dropped.
                    // The lists are cleared in place because ExamAdapter holds these same
                    // instances.
                    checkedIds.clear()
                    checkedNames.clear()
                    // The tree has a single root. The adapter starts it collapsed, with only the
                    // root row visible.
                    mExamAdapter.setNewData(arrayListOf(workbookExamModel as MultiItemEntity))
                }
            }
        })

        // First-stage result. On success it starts the exam load, so the exam request always
        // follows the class and subject request.
        homeVM.classSubjectData.observe(this, {
            dismissProgress()
            if (it.error != null) {
                ToastUtils.showMessage(requireContext(), it.error!!.message)
            } else {
                classSubjectModel = it.data
                // The progress view is shown again for the second request; the exam observer hides
                // it.
                showProgress()
                // The last argument is the request id. Null here matches requestId's initial null,
                // so the check in the exam observer accepts this first response.
                examViewModel.loadWorkbookExam(
                    AppSettings.getString("schoolYearId"),
                    classModel?.classId?.toString(),
                    subjectModel?.id?.toString(),
                    null
                )
            }
        })
    }

    /**
     * Builds the content of one pager page. Positions 0 and 1 are single-choice tag lists that
     * trigger a refetch on click; every other position is the exam tree.
     */
    private fun setupAdapter(position: Int, recyclerView: RecyclerView) {
        when (position) {
            0 -> {
                // A missing class list gives an empty tag page instead of a crash.
                val dataList = classSubjectModel?.classList ?: ArrayList<ClassModel?>()
                val classAdapter = object : BaseTagAdapter<ClassModel>(dataList) {
                    override fun convertToTag(item: ClassModel?): Tag {
                        val tag = Tag()
                        tag.id = item?.classId?.toString()
                        tag.name = item?.className
                        // Marks the tag whose id equals the current classModel, so an injected
                        // class shows as selected. Two null ids also compare equal.
                        tag.isChecked = item?.classId == classModel?.classId
                        return tag
                    }
                }

                recyclerView.adapter = classAdapter

                // A class tag click fires a new exam load without showing progress; the observer
                // still calls dismissProgress when the reply arrives.
                classAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
                    override fun onClickTag(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        // The new timestamp supersedes any request still in flight, as checked in
                        // the exam observer.
                        requestId = System.currentTimeMillis()
                        // The clicked position indexes the same list given to the adapter, so the
                        // cast picks the tapped ClassModel.
                        classModel = classAdapter.getSourceList()[position] as ClassModel
                        examViewModel.loadWorkbookExam(
                            AppSettings.getString("schoolYearId"),
                            classModel?.classId?.toString(),
                            subjectModel?.id?.toString(),
                            requestId
                        )
                    }
                })

                (recyclerView.adapter as BaseTagAdapter<*>).setMaxSelect(1)
                (recyclerView.adapter as BaseTagAdapter<*>).setAllowCancel(false)
            }
            1 -> {
                // Same structure as the class page, for subjects; a missing list gives an empty
                // page.
                val dataList = classSubjectModel?.subjectList ?: ArrayList<SubjectModel?>()
                val subjectAdapter = object : BaseTagAdapter<SubjectModel>(dataList) {
                    override fun convertToTag(item: SubjectModel?): Tag {
                        val tag = Tag()
                        tag.id = item?.id?.toString()
                        tag.name = item?.name
                        // The tag matching the current subjectModel id is shown as selected.
                        tag.isChecked = item?.id == subjectModel?.id
                        return tag
                    }
                }

                recyclerView.adapter = subjectAdapter

                subjectAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
                    override fun onClickTag(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        // Like the class click: stamp a new id, update subjectModel and reload
                        // with the current class.
                        requestId = System.currentTimeMillis()
                        subjectModel = subjectAdapter.getSourceList()[position] as SubjectModel
                        examViewModel.loadWorkbookExam(
                            AppSettings.getString("schoolYearId"),
                            classModel?.classId?.toString(),
                            subjectModel?.id?.toString(),
                            requestId
                        )
                    }
                })

                (recyclerView.adapter as BaseTagAdapter<*>).setMaxSelect(1)
                (recyclerView.adapter as BaseTagAdapter<*>).setAllowCancel(false)
            }
            else -> {
                // Built around the single tree root. It shares the fragment's checked lists, so
                // picks made here are what confirm reports.
                mExamAdapter = ExamAdapter(arrayListOf(workbookExamModel as MultiItemEntity), checkedIds, checkedNames)
                recyclerView.adapter = mExamAdapter
            }
        }
    }

    /**
     * Inflates the filter layout and wires the close and confirm buttons to onClick; the pager's
     * pages are added later by the exam observer.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_view_knowledge_filter, container, false).apply {
            findViewById<View>(R.id.iv_close).setOnClickListener(this@ExamRankDialogFragment)

            val tabLayout = findViewById<TabLayout>(R.id.tabs)
            val viewpage = findViewById<ViewPager>(R.id.viewPager)
            // A limit of 4 is above the three pages, so every page is instantiated and kept. This
            // is what guarantees mExamAdapter exists before a later tree arrives.
            viewpage.offscreenPageLimit = 4
            // The tabs follow the pager's adapter; no adapter is set yet at this point.
            tabLayout.setupWithViewPager(viewpage)

            findViewById<View>(R.id.tv_confirm).setOnClickListener(this@ExamRankDialogFragment)
        }
    }

    /**
     * Sets up the dialog window before super.onStart: white background, pinned to the bottom, full
     * width and content height.
     */
    override fun onStart() {
        val lp = dialog?.window?.attributes
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        //设置dialog 底部显示
        lp?.gravity = Gravity.BOTTOM
        //设置宽度充满
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Clearing the decor view's padding lets MATCH_PARENT fill the screen edge to edge.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.attributes = lp

        super.onStart()
    }

    /**
     * Starts the two-stage load. Progress stays visible until the class and subject observer hides
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgress()
        homeVM.loadClassSubjects(AppSettings.getString("schoolYearId"))
    }

    /**
     * Caller-supplied receiver of the confirm result; it may stay null.
     */
    private var listener: OnFilterConfirmListener? = null
    fun setListener(listener: OnFilterConfirmListener?) {
        this.listener = listener
    }

    /**
     * Receives the chosen class and subject plus the checked node names and ids. The lists are the
     * fragment's live instances.
     */
    interface OnFilterConfirmListener {
        fun onConfirm(classModel: ClassModel?, subjectModel: SubjectModel?, checkedNames: ArrayList<String>, checkedIds: ArrayList<String>)
    }

    /**
     * Expandable four-level tree adapter whose checkbox clicks edit the shared checkedIds and
     * checkedNames lists directly.
     */
    private inner class ExamAdapter(dataList: List<MultiItemEntity>?, private val checkedIds: ArrayList<String>, private val checkedNames: ArrayList<String>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {

        /**
         * View types 0 to 3 are the depth levels: root, ChildrenBean, ChildrenBean2 and
         * ChildrenBean3, each with its own row layout.
         */
        init {
            addItemType(0, R.layout.home_view_item_first_source)
            addItemType(1, R.layout.home_view_item_second_source)
            addItemType(2, R.layout.home_view_item_third_source)
            addItemType(3, R.layout.home_view_item_four_source)
        }

        /**
         * Binds a row by its depth: label, expand arrow, checkbox image and the click handlers for
         * checking and expanding.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            when (helper.itemViewType) {
                0 -> {
                    val bean = item as WorkbookExamModel
                    helper.getView<TextView>(R.id.first_source_name).text = bean.label

                    // The root always shows an arrow, pointing down when expanded, without
                    // checking whether it has children.
                    val first_arrow = helper.getView<ImageView>(R.id.first_arrow)
                    first_arrow.visibility = View.VISIBLE
                    if (bean.isExpanded) {
                        first_arrow.setImageResource(R.drawable.problem_select_correct_student_arrow_bottom)
                    } else {
                        first_arrow.setImageResource(R.drawable.problem_select_correct_student_arrow)
                    }

                    val first_select = helper.getView<ImageView>(R.id.first_select)
                    // The checkbox image comes only from whether this node's value is in
                    // checkedIds.
                    if (checkedIds.contains(bean.value)) {
                        first_select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        first_select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }
                    // Toggling cascades to direct children only, not grandchildren. For example,
                    // with root p, children a and b, and checkedIds [a]: checking p gives [a, p,
                    // b], since a is skipped as already present. Unchecking p then removes p, a
                    // and b.
                    first_select.setOnClickListener {
                        if (checkedIds.contains(bean.value)) {
                            checkedIds.remove(bean.value)
                            checkedNames.remove(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    checkedIds.remove(child.value)
                                    checkedNames.remove(child.label)
                                }
                            }
                        } else {
                            // The node's own value is added without a duplicate check; this is
                            // reached only when the value is absent.
                            checkedIds.add(bean.value)
                            checkedNames.add(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    if (!checkedIds.contains(child.value)) {
                                        checkedIds.add(child.value)
                                    }
                                    if (!checkedNames.contains(child.label)) {
                                        checkedNames.add(child.label)
                                    }
                                }
                            }
                        }
                        // Rebinds every visible row so that child checkboxes changed by the
                        // cascade show their new state.
                        notifyDataSetChanged()
                    }

                    // A click anywhere on the root row expands or collapses it; the checkbox has
                    // its own handler.
                    helper.itemView.setOnClickListener {
                        // The position is read at click time, not bind time, because expanding or
                        // collapsing other groups shifts row positions.
                        val pos = helper.adapterPosition
                        if (bean.isExpanded) {
                            this.collapse(pos)
                        } else {
                            this.expand(pos)
                        }
                    }
                }
                // Second level: the arrow appears only when the node has sub-items.
                1 -> {
                    val bean = item as WorkbookExamModel.ChildrenBean
                    helper.getView<TextView>(R.id.second_source_name).text = bean.label

                    val second_arrow = helper.getView<ImageView>(R.id.second_arrow)
                    // Leaf nodes hide the arrow, and their row click checks the box instead.
                    if (bean.hasSubItem()) {
                        second_arrow.visibility = View.VISIBLE
                        if (bean.isExpanded) {
                            second_arrow.setImageResource(R.drawable.problem_select_correct_student_arrow_bottom)
                        } else {
                            second_arrow.setImageResource(R.drawable.problem_select_correct_student_arrow)
                        }
                    } else {
                        second_arrow.visibility = View.GONE
                    }

                    val second_select = helper.getView<ImageView>(R.id.second_select)
                    if (checkedIds.contains(bean.value)) {
                        second_select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        second_select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }
                    // Same cascade as the root: removal clears direct children, and addition adds
                    // the missing ones.
                    second_select.setOnClickListener {
                        if (checkedIds.contains(bean.value)) {
                            checkedIds.remove(bean.value)
                            checkedNames.remove(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    checkedIds.remove(child.value)
                                    checkedNames.remove(child.label)
                                }
                            }
                        } else {
                            checkedIds.add(bean.value)
                            checkedNames.add(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    if (!checkedIds.contains(child.value)) {
                                        checkedIds.add(child.value)
                                    }
                                    if (!checkedNames.contains(child.label)) {
                                        checkedNames.add(child.label)
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged()
                    }

                    // A row with sub-items expands or collapses. A leaf row forwards to the
                    // checkbox so the whole row toggles selection.
                    helper.itemView.setOnClickListener {
                        if (bean.hasSubItem()) {
                            val pos = helper.adapterPosition
                            if (bean.isExpanded) {
                                this.collapse(pos)
                            } else {
                                this.expand(pos)
                            }
                        } else {
                            // callOnClick runs the checkbox listener set above, so the cascade and
                            // refresh logic lives in one place.
                            second_select.callOnClick()
                        }
                    }
                }
                // Third level: same behaviour as the second, using the third-level layout and ids.
                2 -> {
                    // The cast assumes items of view type 2 are ChildrenBean2; the item type of
                    // the data decides which branch runs.
                    val bean = item as WorkbookExamModel.ChildrenBean2
                    helper.getView<TextView>(R.id.third_source_name).text = bean.label

                    val third_arrow = helper.getView<ImageView>(R.id.third_arrow)
                    if (bean.hasSubItem()) {
                        third_arrow.visibility = View.VISIBLE
                        if (bean.isExpanded) {
                            third_arrow.setImageResource(R.drawable.problem_select_correct_student_arrow_bottom)
                        } else {
                            third_arrow.setImageResource(R.drawable.problem_select_correct_student_arrow)
                        }
                    } else {
                        third_arrow.visibility = View.GONE
                    }

                    val third_select = helper.getView<ImageView>(R.id.third_select)
                    if (checkedIds.contains(bean.value)) {
                        third_select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        third_select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }
                    // The check cascade again reaches only this node's direct children.
                    third_select.setOnClickListener {
                        if (checkedIds.contains(bean.value)) {
                            checkedIds.remove(bean.value)
                            checkedNames.remove(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    checkedIds.remove(child.value)
                                    checkedNames.remove(child.label)
                                }
                            }
                        } else {
                            checkedIds.add(bean.value)
                            checkedNames.add(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    if (!checkedIds.contains(child.value)) {
                                        checkedIds.add(child.value)
                                    }
                                    if (!checkedNames.contains(child.label)) {
                                        checkedNames.add(child.label)
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged()
                    }

                    // Expands or collapses when there are sub-items, otherwise toggles the
                    // checkbox.
                    helper.itemView.setOnClickListener {
                        if (bean.hasSubItem()) {
                            val pos = helper.adapterPosition
                            if (bean.isExpanded) {
                                this.collapse(pos)
                            } else {
                                this.expand(pos)
                            }
                        } else {
                            // Reuses the checkbox listener for leaf rows.
                            third_select.callOnClick()
                        }
                    }
                }
                // Deepest level: no arrow and no expansion; the whole row is the checkbox.
                3 -> {
                    val bean = item as WorkbookExamModel.ChildrenBean3
                    helper.getView<TextView>(R.id.third_source_name).text = bean.label

                    // This layout reuses the third-level view ids for its label and checkbox.
                    val third_select = helper.getView<ImageView>(R.id.third_select)
                    if (checkedIds.contains(bean.value)) {
                        third_select.setImageResource(R.drawable.problem_cg_checkbox_selected)
                    } else {
                        third_select.setImageResource(R.drawable.problem_cg_checkbox_unselect)
                    }

                    // The toggle is attached to the row itself, so tapping anywhere on the row
                    // checks or unchecks it.
                    helper.itemView.setOnClickListener {
                        // The same cascade code runs here, so any children of this node are
                        // toggled along with it.
                        if (checkedIds.contains(bean.value)) {
                            checkedIds.remove(bean.value)
                            checkedNames.remove(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    checkedIds.remove(child.value)
                                    checkedNames.remove(child.label)
                                }
                            }
                        } else {
                            // Adds the node's label next to its value, so the two lists grow
                            // together for confirm.
                            checkedIds.add(bean.value)
                            checkedNames.add(bean.label)
                            bean.children?.let {
                                for (child in it) {
                                    if (!checkedIds.contains(child.value)) {
                                        checkedIds.add(child.value)
                                    }
                                    if (!checkedNames.contains(child.label)) {
                                        checkedNames.add(child.label)
                                    }
                                }
                            }
                        }
                        // Refreshes every row so that checkbox images on other levels match the
                        // updated lists.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Adds nothing beyond the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
