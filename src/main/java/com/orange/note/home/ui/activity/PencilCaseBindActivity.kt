/*
 * Screen for binding a pencil box, identified by its mac, to a teacher or student, or for
 * unbinding it. onCreate registers observers on the view model's result streams, then asks for the
 * box's bind info. An ApiException with code 500 switches the screen to the bind form and loads
 * classes. Loading classes selects the first class and loads its students, which selects the first
 * student. Any other success shows the bound user with an unbind button. Every request is preceded
 * by showLoading and every handler starts with dismissLoading, while the picks made in the popups
 * are kept in fields until onConfirmBind sends them.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.BoxBindInfoModel
import com.orange.note.home.http.model.BoxClassesModel
import com.orange.note.home.http.model.BoxStudentOrTeacherModel
import com.orange.note.home.viewmodel.BoxViewModel
import com.orange.note.home.widget.SelectPopupWindow
import com.orange.note.net.exception.ApiException
import kotlinx.android.synthetic.main.home_activity_pencil_case_bind.*

@Route(path = "/home/pencil_case_bind")
class PencilCaseBindActivity : BaseTitleActivity() {

    // Passed to the bind-info, class, teacher-list and bind requests; unbinding uses the mac
    // returned in the bind info instead.
    @JvmField
    @Autowired
    var mac: String? = null

    // Used only as an argument to updateInfo; stays 0 when the extra is absent.
    @JvmField
    @Autowired
    var boxType: Int = 0

    // Scoped to this activity's ViewModelStore, so the observed results survive configuration
    // changes.
    private val viewModel: BoxViewModel by ViewModelLazy(
        BoxViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory })
    // Null means no student list is held for the current class, and studentPopup fetches one
    // instead of opening the picker; choosing a class resets it to null.
    private var students: List<BoxStudentOrTeacherModel>? = null
    // -1 means nothing is chosen. It holds a teacher id or a student id depending on userType, and
    // onConfirmBind sends it as is, even when it is still -1.
    private var selectedUserId = -1
    private var classes: List<BoxClassesModel>? = null
    // Null until classes load or one is picked; sent as a string when querying students.
    private var classId: Int? = null

    //0老师1学生
    private var userType = 1

    // Each label opens its own picker; tv_no chooses between teacher and student.
    override fun initViews(savedInstanceState: Bundle?) {
        tv_teacher_name.setOnClickListener { teacherPopup(it) }
        tv_student_name.setOnClickListener { studentPopup(it) }
        tv_class.setOnClickListener { classPopup(it) }
        tv_no.setOnClickListener { userTypePopup(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observers are registered before queryBindInfo so that its answer is handled by
        // handleBindInfo.
        viewModel.unbindResult.observe(this, Observer { handleUnbindResult(it) })
        viewModel.editResult.observe(this, Observer { handleBindResult(it) })
        viewModel.studentsWithDialog.observe(this, Observer { handleStudents(it) })
        viewModel.classes.observe(this, Observer{handleClasses(it)})
        // Results of the students stream open the teacher picker, not a student picker.
        viewModel.students.observe(this, Observer { handleTeacherList(it) })
        viewModel.bindInfo.observe(this, Observer { handleBindInfo(it) })

        showLoading()
        viewModel.queryBindInfo(mac)
    }

    //处理初始化信息
    private fun handleBindInfo(result: Result2<BoxBindInfoModel>) {
        dismissLoading()
        val error = result.error
        if (error != null) {
            // The bind form starts in student mode, matching the initial userType of 1.
            if (error is ApiException && error.errCode == 500) { //未绑定
                tv_name.text = mac
                ll_bind_info.visibility = View.GONE
                ll_yonghu.visibility = View.VISIBLE
                ll_class.visibility = View.VISIBLE
                ll_student.visibility = View.VISIBLE
                ll_teacher.visibility = View.GONE
                tv_confirm.text = "确认绑定"
                tv_no.text = "学生"

                // The confirm button has no click action until bind info arrives, and it is set
                // here or in the bound branch depending on the result.
                tv_confirm.setOnClickListener { onConfirmBind(it) }

                //请求班级数据
                showLoading()
                viewModel.queryClasses(mac)
            } else
                ToastUtils.showMessage(this, error.message)
        } else {
            val bindInfo = result.data
            ll_bind_info.visibility = View.VISIBLE
            ll_yonghu.visibility = View.GONE
            ll_class.visibility = View.GONE
            ll_student.visibility = View.GONE
            ll_teacher.visibility = View.GONE

            tv_name.text = bindInfo!!.mac
            tv_already_bind_user.text = bindInfo.showBindUserInfo
            tv_confirm.text = "解除绑定"

            // The captured result lets the unbind request use the mac from the server's bind info.
            tv_confirm.setOnClickListener { view -> onUnbindClick(result, view) }
        }
    }

    //老师列表
    private fun handleTeacherList(result: Result2<List<BoxStudentOrTeacherModel>>) {
        dismissLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
        } else {
            val teacherModels = result.data
            // Ids become strings for the popup and are parsed back with toInt on selection, e.g.
            // userId 42 becomes "42" and then 42 again.
            val list = teacherModels?.map { Pair(it.userId.toString(), it.name) }
            val selectPopupWindow = SelectPopupWindow(this,list,selectedUserId.toString())
            selectPopupWindow.setListener(object : SelectPopupWindow.OnItemSelectListener{
                override fun onItemSelect(value: String?, name: String?) {
                    tv_teacher_name.text = name
                    selectedUserId = value!!.toInt()
                }
            })
            selectPopupWindow.showAsDropDown(tv_teacher_name)
        }
    }

    //获取班级完成
    private fun handleClasses(listResult: Result2<List<BoxClassesModel>>) {
        dismissLoading()
        val error = listResult.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
        } else {
            this.classes = listResult.data
            // For a null or empty list, the class and student labels stay unchanged and no student
            // query is made.
            if (!CollectionUtils.isCollectionEmpty(this.classes)) {
                tv_class.text = this.classes!![0].name
                this.classId = classes!![0].classId
                val id = this.classes!![0].classId
                //查询对应班级的学生列表
                showLoading()
                // This call omits the true flag that studentPopup passes.
                viewModel.queryStudentsWithDialog(id.toString())
            }
        }
    }

    //解绑定返回结果
    private fun handleUnbindResult(result: Result2<*>) {
        dismissLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
        } else {
            ToastUtils.showMessage(this, "笔盒解绑成功")
            //回到上一页
            finish()
        }
    }

    //绑定学生返回结果
    private fun handleBindResult(result: Result2<Any>) {
        dismissLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
        } else {
            ToastUtils.showMessage(this, "笔盒绑定成功")
            //回到上一页
            finish()
        }
    }

    private fun handleStudents(result: Result2<Pair<List<BoxStudentOrTeacherModel>, Boolean>>) {
        dismissLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
        } else {
            val pair = result.data
            // When the flag is set, the list is stored and the label's click is fired again. With
            // students no longer null, studentPopup then opens the picker instead of fetching.
            if (pair!!.second) {
                this.students = pair.first
                tv_student_name.callOnClick()
            } else if (!CollectionUtils.isCollectionEmpty(pair.first)) {// 默认选中第一个学生，而非“请选择”
                this.students = pair.first
                tv_student_name.text = pair.first!![0].name
                selectedUserId = pair.first!![0].userId
            }
        }
    }

    /**
     * 解绑按钮点击
     */
    private fun onUnbindClick(result: Result2<BoxBindInfoModel>, view: View) {
        showLoading()
        // Unbinding targets the mac reported by the bind info, not the intent extra.
        val boxBindInfoModel: BoxBindInfoModel = result.data!!
        viewModel.unbindStudent(boxBindInfoModel.mac)
    }

    /**
     * 确认绑定按钮点击
     */
    private fun onConfirmBind(view: View) {
        showLoading()
        // Sends whatever the popups left in the fields, so a user who picked nothing is sent as
        // -1.
        viewModel.updateInfo(mac, boxType, selectedUserId,this.userType)
    }

    //显示用户类型
    private fun userTypePopup(v: View?) {
        // The values "0" and "1" are the userType codes, so the current type is preselected.
        val list =  listOf(Pair("0","老师"), Pair("1","学生"))
        val selectPopupWindow = SelectPopupWindow(this,list,this.userType.toString())
        selectPopupWindow.setListener(object : SelectPopupWindow.OnItemSelectListener{
            override fun onItemSelect(value: String?, name: String?) {
                tv_no.text = name
                userType = value!!.toInt()
                if(userType==0){
                    ll_class.visibility = View.GONE
                    ll_student.visibility = View.GONE
                    ll_teacher.visibility = View.VISIBLE
                    tv_teacher_name.text = "请选择老师"
                }else {
                    ll_class.visibility = View.VISIBLE
                    ll_student.visibility = View.VISIBLE
                    ll_teacher.visibility = View.GONE
                    tv_class.text = "请选择班级"
                    tv_student_name.text = "请选择学生"
                }
                // The id is cleared after every type pick, even when the same type is picked
                // again, because it came from the other list.
                selectedUserId = -1
            }
        })
        selectPopupWindow.showAsDropDown(tv_no)
    }

    //班级
    private fun classPopup(v: View?) {
        val pairs = classes?.map { Pair(it.classId.toString(), it.name) }
        val selectPopupWindow = SelectPopupWindow(this,pairs,classId?.toString())
        selectPopupWindow.setListener(object : SelectPopupWindow.OnItemSelectListener{
            override fun onItemSelect(value: String?, name: String?) {
                tv_class.text = name
                classId = value?.toInt()
                // Clearing students makes the next tap on the student label fetch the new class's
                // list.
                students = null
                tv_student_name.text = "请选择学生"
                selectedUserId = -1
            }
        })
        selectPopupWindow.showAsDropDown(tv_class)
    }

    //学生
    private fun studentPopup(v: View?) {
        if (students == null) {
            showLoading()
            // The true flag routes the answer through the branch in handleStudents that re-clicks
            // the student label.
            viewModel.queryStudentsWithDialog(classId?.toString(), true)
        } else {
            val pairs = students?.map { Pair(it.userId.toString(), it.name) }
            val selectPopupWindow = SelectPopupWindow(this,pairs,selectedUserId.toString())
            selectPopupWindow.setListener(object : SelectPopupWindow.OnItemSelectListener{
                override fun onItemSelect(value: String?, name: String?) {
                    tv_student_name.text = name
                    selectedUserId = value!!.toInt()
                }
            })
            selectPopupWindow.showAsDropDown(tv_student_name)
        }
    }

    //老师
    private fun teacherPopup(v: View?) {
        // The teacher list is fetched again on every tap and is never cached; the popup opens from
        // handleTeacherList.
        showLoading()
        viewModel.queryStudents(mac)
    }

    override fun getLayoutId(): Int = R.layout.home_activity_pencil_case_bind


    override fun getTitleText(): String = "扫码绑定笔盒"
}
