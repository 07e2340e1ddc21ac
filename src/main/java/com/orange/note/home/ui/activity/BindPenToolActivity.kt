/*
 * Shows the teachers of a school together with each one's smart-pen binding state, and lets the
 * user filter that list by school, grade, subject and bind status. A click on a filter header asks
 * HomeViewModel for that filter's options. The matching LiveData observer in onCreate turns the
 * result into Tag options and opens a drop-down popup. A choice in a popup updates unitId,
 * gradeIds, subjectIds or bindStatus and calls onRefresh, which reloads penTeachers into the list
 * adapter. All four popups share the shadow overlay, and each show method first dismisses every
 * popup so that only one is open at a time.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.PenTeacherModel
import com.orange.note.home.http.model.SimpleFilterModel
import com.orange.note.home.viewmodel.HomeViewModel
import com.orange.note.singleclick.SingleClick
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag
import kotlinx.android.synthetic.main.home_activity_bind_pen_tool.*

@Route(path = "/home/bind_pen_tool")
class BindPenToolActivity : BaseTitleActivity(), View.OnClickListener {

    // Filter models are rebuilt from each load result and hold the Tag options the matching popup
    // lists, with isChecked set from the current selection.
    private var schoolFilter: SimpleFilterModel? = null
    private var gradeFilter: SimpleFilterModel? = null
    private var subjectFilter: SimpleFilterModel? = null
    private var typeFilter: SimpleFilterModel? = null
    // Each popup is created anew every time it is shown; the dismiss listener set on it hides the
    // shadow overlay.
    private var schoolPopup: PopupWindow? = null
    private var gradePopup: PopupWindow? = null
    private var subjectPopup: PopupWindow? = null
    private var typePopup: PopupWindow? = null


    // Comma-separated grade ids taken from the tag adapter's getSelectedIds on confirm; null until
    // the first confirm, and passed as is to loadPenTeachers.
    var gradeIds: String? = null


    // Comma-separated subject ids filled the same way as gradeIds by the subject popup's confirm
    // button.
    var subjectIds: String? = null


    // Bind-status filter sent to loadPenTeachers; the type popup only ever sets 0, 10 or 20.
    var bindStatus: Int = 0

    private var teacherAdapter: BaseQuickAdapter<PenTeacherModel, BaseViewHolder>? = null
    // Read from the stored settings when the activity is built, defaulting to -1 and empty text; a
    // school pick changes unitId here but does not write it back to the settings.
    var unitId: Int = GlobalSettings.getInt(GlobalSettings.UNIT_ID, -1)
    var unitName: String = GlobalSettings.getString(GlobalSettings.UNIT_NAME, "")


    private val viewModel: HomeViewModel by viewModels()


    // Sets up the teacher list, whose row label either unbinds the pen or opens device selection,
    // then wires the four filter headers to onClick and the shadow to close any open popup.
    override fun initViews(savedInstanceState: Bundle?) {
        teacher_rv.layoutManager = LinearLayoutManager(this)
        teacherAdapter = object :
            BaseQuickAdapter<PenTeacherModel, BaseViewHolder>(R.layout.home_listitem_device_teacher) {
            override fun convert(helper: BaseViewHolder, item: PenTeacherModel?) {
                // Each row shows the teacher name; a bound row also shows the pen MAC with its
                // colons removed, so "AA:BB:CC" shows as "AABBCC", plus an orange label.
                val tv_tip_connected = helper.getView<TextView>(R.id.tv_tip_connected)
                val mac_address = helper.getView<TextView>(R.id.mac_address)
                val teacher_name = helper.getView<TextView>(R.id.teacher_name)
                teacher_name.text = item?.teachName.toString()
                if (item?.bind == true) {
                    mac_address.text = "已绑定：${item.penMac.replace(Regex(":"), "")}"
                    tv_tip_connected.text = "解绑"
                    tv_tip_connected.setTextColor(Color.parseColor("#FF9838"))
                } else {
                    // The MAC text is cleared for unbound rows because views are recycled, and a
                    // previous bound item's MAC would otherwise stay visible.
                    mac_address.text = ""
                    tv_tip_connected.text = "未绑定"
                    tv_tip_connected.setTextColor(Color.parseColor("#999999"))
                }

                // The listener is replaced on every bind, so it always captures this row's current
                // item.
                tv_tip_connected.setOnClickListener {
                    if (item?.bind == true) {
                        showLoading()
                        // For a bound pen the click sends bindPen with the pen MAC and supper; the
                        // answer arrives in the bindResult observer, which reloads the list.
                        viewModel.bindPen(item.penMac, item.supper)

                    } else {
                        // An unbound teacher is routed to the device-selection screen with the
                        // teacher's name, id and unit, so a pen can be chosen there.
                        ARouter.getInstance().build("/home/select_device")
                            .withString("userName",item?.teachName)
                            .withInt("teacherId",item?.teacherId!!)
                            .withInt("unitId",item!!.unitId)
                            .navigation()
                    }
                }
            }
        }
        teacher_rv.adapter = teacherAdapter
        teacher_rv.addItemDecoration(
            DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL
            )
        )

        school.text = unitName
        school.setOnClickListener(this)
        grade.setOnClickListener(this)
        course.setOnClickListener(this)
        tv_type.setOnClickListener(this)
        // The shadow is shown while a popup is open; tapping it closes whichever popup is showing,
        // and that popup's dismiss listener hides the shadow again.
        shadow.setOnClickListener {

            schoolPopup?.dismiss()
            gradePopup?.dismiss()
            subjectPopup?.dismiss()
            typePopup?.dismiss()
        }
    }

    @SingleClick
    override fun onClick(v: View?) {
        // Each header toggles: an open popup is closed, otherwise its options are fetched. The
        // school, grade and subject popups appear only once their observer receives data, and the
        // type popup is built locally.
        when (v?.id) {
            R.id.school -> {
                if (schoolPopup?.isShowing == true) {
                    schoolPopup?.dismiss()
                } else {
                    showLoading()
                    viewModel.loadUnits()
                }
            }
            R.id.grade -> {
                if (gradePopup?.isShowing == true) {
                    gradePopup?.dismiss()
                } else {
                    showLoading()
                    // Grades and subjects are fetched for the current unitId, so after a school
                    // pick they follow the newly chosen school.
                    viewModel.loadGrades(unitId)
                }
            }
            R.id.course -> {

                if (subjectPopup?.isShowing == true) {
                    subjectPopup?.dismiss()
                } else {
                    showLoading()
                    viewModel.loadTotalSubject(unitId)
                }
            }
            R.id.tv_type -> {

                if (typePopup?.isShowing == true) {
                    typePopup?.dismiss()
                } else {
                    showTypePopupWindow()
                }
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every observer hides the loading state first, then shows the error message as a toast
        // and stops when the result carries an error.
        viewModel.penTeachers.observe(this) { result ->
            hideLoading()
            if (result.error != null) {
                ToastUtils.showMessage(this@BindPenToolActivity,result.error?.message)
                return@observe
            }
            // If the data is null, the list is left as it was.
            val arrayList = result.data
            arrayList?.let {
                teacherAdapter?.setNewData(it)
            }
        }

        viewModel.bindResult.observe(this){ result ->
            hideLoading()
            if (result.error != null) {
                ToastUtils.showMessage(this@BindPenToolActivity,result.error?.message)
                return@observe
            }
            // After a bind or unbind succeeds, the list is reloaded with the current filters so
            // the row reflects the new state.
            onRefresh()
        }


        viewModel.units.observe(this) { result ->
            hideLoading()
            if (result.error != null) {
                ToastUtils.showMessage(this@BindPenToolActivity, result.error?.message)
                return@observe
            }
            // The school filter is rebuilt on each result; a tag is checked when its unit matches
            // unitId, so unitId 5 checks the tag whose id is "5".
            schoolFilter = SimpleFilterModel().apply {
                label = "学校"
                options = arrayListOf()
            }
            val arrayList = result.data
            arrayList?.forEach {
                val tag = Tag()
                tag.id = it.unitId.toString()
                tag.name = it.unitName
                tag.isChecked = unitId == it.unitId
                schoolFilter?.options?.add(tag)

            }
            showSchoolPopupWindow()
        }

        viewModel.grades.observe(this) { result ->
            hideLoading()
            if (result.error != null) {
                ToastUtils.showMessage(this@BindPenToolActivity, result.error?.message)
                return@observe
            }
            gradeFilter = SimpleFilterModel().apply {
                label = "年级"
                options = arrayListOf()
            }
            // gradeIds "3,4" splits into ["3","4"], and tags with those id strings are
            // pre-checked; when gradeIds is null no grade is checked.
            val gradeIdArray = gradeIds?.split(",")
            val arrayList = result.data
            arrayList?.forEach {
                val tag = Tag()
                tag.id = it.gradeId.toString()
                tag.name = it.gradeName
                tag.isChecked = gradeIdArray?.contains(it.gradeId.toString()) == true
                gradeFilter?.options?.add(tag)

            }
            showGradePopupWindow()
        }

        viewModel.totalSubject.observe(this) { result ->
            hideLoading()
            if (result.error != null) {
                ToastUtils.showMessage(this@BindPenToolActivity, result.error?.message)
                return@observe
            }
            subjectFilter = SimpleFilterModel().apply {
                label = "科目"
                options = arrayListOf()
            }
            val subjectIdArray = subjectIds?.split(",")
            val model = result.data
            // Subject entries and ids are nullable; a null id becomes the text "null" through
            // toString, so such a tag never matches a stored id.
            model?.subjectList?.forEach {
                val tag = Tag()
                tag.id = it?.id.toString()
                tag.name = it?.name
                tag.isChecked = subjectIdArray?.contains(it?.id.toString()) == true
                subjectFilter?.options?.add(tag)

            }
            showSubjectPopupWindow()
        }


    }


    // Shows loading and asks for teachers using all four current filter values; the list is
    // updated by the penTeachers observer. Called on resume, after every filter choice and after a
    // bind change.
    fun onRefresh() {
        showLoading()
        viewModel.loadPenTeachers(unitId, gradeIds, subjectIds, bindStatus)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also shows binding changes made on the device-selection screen
        // once the user comes back.
        onRefresh()

    }

    override fun onDestroy() {
        // Open popups are dismissed before super.onDestroy so no popup window stays attached to
        // the finishing activity.
        schoolPopup?.dismiss()
        gradePopup?.dismiss()
        subjectPopup?.dismiss()
        typePopup?.dismiss()
        super.onDestroy()
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_bind_pen_tool
    }

    override fun getTitleText(): String? {
        return "智慧笔绑定"
    }

    // Single-choice school popup: one tap picks a tag, sets the header and unitId, closes the
    // popup and reloads the list. When schoolFilter is null it shows an empty list.
    fun showSchoolPopupWindow() {
        schoolPopup?.dismiss()
        gradePopup?.dismiss()
        subjectPopup?.dismiss()
        typePopup?.dismiss()
        val inflate =
            LayoutInflater.from(this@BindPenToolActivity).inflate(R.layout.home_view_bindtool_popop, null)
        schoolPopup = PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        schoolPopup?.setOnDismissListener {
            shadow.visibility = View.GONE
        }
        inflate.findViewById<TextView>(R.id.tv_title).text = schoolFilter?.label
        val recyclerView: RecyclerView = inflate.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = FlexboxLayoutManager(this@BindPenToolActivity)
        recyclerView.adapter = object : BaseTagAdapter<Tag>(schoolFilter?.options ?: arrayListOf()) {
            override fun toTag(t: Tag?): Tag = t!!
        }
        (recyclerView.adapter as BaseTagAdapter<*>).setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                adapter?.getItem(position)?.let {
                    it as Tag
                }?.let {
                    // Picking the "全部" tag puts the placeholder back in the header instead of the
                    // tag name.
                    school.text = if (it.name == "全部") "学校" else it.name
                    unitId = it.id.toInt()
                    schoolPopup?.dismiss()
                    onRefresh()
                }

            }
        })
        (recyclerView.adapter as BaseTagAdapter<*>).setCheckAllOnBuild(false)

        // With the popup neither focusable nor outside-touchable, taps outside it reach the
        // activity's views, where the shadow and the headers close it.
        schoolPopup?.isOutsideTouchable = false
        schoolPopup?.isFocusable = false
        schoolPopup?.showAsDropDown(filter_layout)
        shadow.visibility = View.VISIBLE
    }

    // Multi-choice grade popup: tags are toggled in the list, and nothing is applied until the
    // confirm button is pressed.
    fun showGradePopupWindow() {

        schoolPopup?.dismiss()
        gradePopup?.dismiss()
        subjectPopup?.dismiss()
        typePopup?.dismiss()
        val inflate =
            LayoutInflater.from(this@BindPenToolActivity).inflate(R.layout.home_view_bindtool_popop_grade, null)
        gradePopup = PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        gradePopup?.setOnDismissListener {
            shadow.visibility = View.GONE
        }
        inflate.findViewById<TextView>(R.id.grasp).text = gradeFilter?.label
        val recyclerView: RecyclerView = inflate.findViewById(R.id.recyclerView)
        inflate.findViewById<View>(R.id.confirm).setOnClickListener {
            // Selected ids are mapped back to names in option order for the header text; with
            // options A(id 1), B(id 2), C(id 3) and ids "1,3", the text becomes "A,C" after the
            // trailing comma is removed.
            val selectedIds = (recyclerView.adapter as BaseTagAdapter<*>).getSelectedIds()
            val stringBuilder = StringBuilder()
            val selectedIdArray = selectedIds?.split(",")
            gradeFilter?.options?.forEach {
                if (selectedIdArray?.contains(it.id) == true) {
                    stringBuilder.append("${it.name},")
                }
            }
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.deleteCharAt(stringBuilder.length - 1)
            }
            // A selection of only "全部" shows the placeholder; an empty selection leaves the header
            // text empty.
            grade.text = if (stringBuilder.toString() == "全部") "年级" else stringBuilder.toString()
            // The raw id string is stored, not the names, so it goes straight to loadPenTeachers
            // and later pre-checks tags.
            gradeIds = selectedIds

            gradePopup?.dismiss()
            onRefresh()
        }

        recyclerView.layoutManager = FlexboxLayoutManager(this@BindPenToolActivity)
        recyclerView.adapter = object : BaseTagAdapter<Tag>(gradeFilter?.options ?: arrayListOf()) {
            override fun toTag(t: Tag?): Tag = t!!
        }
        (recyclerView.adapter as BaseTagAdapter<*>).setCheckAllOnBuild(false)


        gradePopup?.isOutsideTouchable = false
        gradePopup?.isFocusable = false
        gradePopup?.showAsDropDown(filter_layout)
        shadow.visibility = View.VISIBLE
    }

    // Subject popup using the grade layout and the same confirm logic, writing the course header
    // and subjectIds instead.
    fun showSubjectPopupWindow() {

        schoolPopup?.dismiss()
        gradePopup?.dismiss()
        subjectPopup?.dismiss()
        typePopup?.dismiss()
        val inflate =
            LayoutInflater.from(this@BindPenToolActivity).inflate(R.layout.home_view_bindtool_popop_grade, null)
        subjectPopup = PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        subjectPopup?.setOnDismissListener {
            shadow.visibility = View.GONE
        }
        inflate.findViewById<TextView>(R.id.grasp).text = subjectFilter?.label
        val recyclerView: RecyclerView = inflate.findViewById(R.id.recyclerView)
        inflate.findViewById<View>(R.id.confirm).setOnClickListener {
            val selectedIds = (recyclerView.adapter as BaseTagAdapter<*>).getSelectedIds()
            val stringBuilder = StringBuilder()
            val selectedIdArray = selectedIds?.split(",")
            subjectFilter?.options?.forEach {
                if (selectedIdArray?.contains(it.id) == true) {
                    stringBuilder.append("${it.name},")
                }
            }
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.deleteCharAt(stringBuilder.length - 1)
            }
            // As for grades, a selection of only "全部" puts the placeholder back and an empty one
            // clears the header.
            course.text = if (stringBuilder.toString() == "全部") "科目" else stringBuilder.toString()
            subjectIds = selectedIds
            subjectPopup?.dismiss()
            onRefresh()
        }

        recyclerView.layoutManager = FlexboxLayoutManager(this@BindPenToolActivity)
        recyclerView.adapter = object : BaseTagAdapter<Tag>(subjectFilter?.options ?: arrayListOf()) {
            override fun toTag(t: Tag?): Tag = t!!
        }
        (recyclerView.adapter as BaseTagAdapter<*>).setCheckAllOnBuild(false)


        subjectPopup?.isOutsideTouchable = false
        subjectPopup?.isFocusable = false
        subjectPopup?.showAsDropDown(filter_layout)
        shadow.visibility = View.VISIBLE
    }

    // Built locally from bindStatus with no network request, so it opens right away when the
    // header is clicked.
    fun showTypePopupWindow() {
        // Bind status filter: 0 = all, 10 = bound, 20 = not bound
        typeFilter = SimpleFilterModel().apply {
            label = "绑定状态"
            val tag0 = Tag()
            tag0.id = "0"
            tag0.name = "全部"
            tag0.isChecked = bindStatus == 0
            val tag1 = Tag()
            tag1.id = "10"
            tag1.name = "绑定"
            tag1.isChecked = bindStatus == 10

            val tag2 = Tag()
            tag2.id = "20"
            tag2.name = "未绑定"
            tag2.isChecked = bindStatus == 20

            options = arrayListOf()
            options?.add(tag0)
            options?.add(tag1)
            options?.add(tag2)
        }


        schoolPopup?.dismiss()
        gradePopup?.dismiss()
        subjectPopup?.dismiss()
        typePopup?.dismiss()
        val inflate =
            LayoutInflater.from(this@BindPenToolActivity).inflate(R.layout.home_view_bindtool_popop, null)
        typePopup =
            PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        typePopup?.setOnDismissListener {
            shadow.visibility = View.GONE
        }
        inflate.findViewById<TextView>(R.id.tv_title).text = typeFilter?.label
        val recyclerView: RecyclerView = inflate.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = FlexboxLayoutManager(this@BindPenToolActivity)
        recyclerView.adapter = object : BaseTagAdapter<Tag>(typeFilter?.options ?: arrayListOf()) {
            override fun toTag(t: Tag?): Tag = t!!
        }
        (recyclerView.adapter as BaseTagAdapter<*>).setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                adapter?.getItem(position)?.let {
                    it as Tag
                }?.let {
                    // The header shows the chosen name, or the placeholder for "全部".
                    tv_type.text = if (it.name == "全部") "绑定状态" else it.name
                    // bindStatus is parsed from the tag id, so it is one of 0, 10 or 20 as defined
                    // above.
                    bindStatus = it.id.toInt()
                    typePopup?.dismiss()
                    onRefresh()
                }

            }
        })
        (recyclerView.adapter as BaseTagAdapter<*>).setCheckAllOnBuild(false)

        typePopup?.isOutsideTouchable = false
        typePopup?.isFocusable = false
        typePopup?.showAsDropDown(filter_layout)
        shadow.visibility = View.VISIBLE
    }


}
