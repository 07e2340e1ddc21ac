/*
 * Binds a workbook copy to a student, or unbinds it, using the routed WorkBookBindInfoModel as
 * shared mutable state. When noBinding is true, the screen loads the class and student list from
 * MappingViewModel. The user then picks a class from a dropdown and types or picks a student,
 * filtered by name. Confirming calls fetchCopyInfo, which either opens a rebind warning dialog or
 * binds directly. Otherwise the class and student are shown read-only, and fetchParams decides
 * whether the unbind button works. Each request reads the ids that the selection handlers wrote
 * into the model, and each LiveData observer in onCreate hides loading, toasts the result and
 * usually finishes the activity.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassInfoModel
import com.orange.note.home.http.model.WorkBookBindInfoModel
import com.orange.note.home.viewmodel.MappingViewModel
import com.orange.note.home.widget.SelectPopupWindow
import com.orange.note.home.widget.dialog.TransferWorkbookDialog
import kotlin.jvm.JvmField

/**
 * ARouter opens this screen by this path, and the class is its own TextWatcher so it can detach
 * and reattach itself on the student name field while setting text from code.
 */
@Route(path = "/home/laying_code_work_book_bind")
class LayingCodeWorkbookBindActivity : BaseTitleActivity(), TextWatcher {

    @JvmField
    @Autowired(name = "workBookBindInfoModel")
    var workBookBindInfoModel: WorkBookBindInfoModel? = null

    val viewModel by viewModels<MappingViewModel>()

    /**
     * Assigned only by the classInfoList observer on a successful load. Every handler checks
     * isInitialized first and starts a fetch when it is not set, so a tap made before the data
     * arrives only starts loading and shows no dropdown.
     */
    private lateinit var classStudentList: List<ClassInfoModel>

    /**
     * Holds the latest student dropdown so that the next filter pass can dismiss it before a new
     * one is shown, keeping only one on screen.
     */
    private var popupWindow: SelectPopupWindow? = null

    /**
     * Built on the first access. That is the tv_transfer tap or the updateState observer's
     * dismiss, and the callback is attached once at construction.
     */
    private val transferPopup by lazy {
        TransferWorkbookDialog(this@LayingCodeWorkbookBindActivity).apply {
            setCallback(TransferCallback(this@LayingCodeWorkbookBindActivity))
        }
    }

    /**
     * Shown only from the unbind click set up in the paramResult observer, and only when both auth
     * and hasCorrect are true.
     */
    private val unbindDialog by lazy {
        CommonDialog(
            this@LayingCodeWorkbookBindActivity,
            "解除绑定",
            "此作业本已被批改，若强制解除绑定，当前作业本关联学生的批改数据将不复存在。您确定要执行强制解除绑定操作吗？",
            "取消",
            "确定"
        ).apply {
            setListener(UnbindListener(this@LayingCodeWorkbookBindActivity))
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_laying_code_work_book_bind
    }

    override fun getTitleText(): String {
        return "预铺码作业本绑定"
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_name).text = workBookBindInfoModel?.workbookName
        findViewById<TextView>(R.id.tv_no).text = workBookBindInfoModel?.workbookCopyId?.toString()
        findViewById<TextView>(R.id.tv_grade).text = workBookBindInfoModel?.gradeName
        // Only an explicit true takes the editable path. A null model or a null flag falls through
        // to the read-only unbind layout.
        if (workBookBindInfoModel?.noBinding == true) {
            findViewById<TextView>(R.id.tv_class).text = "请选择班级"
            findViewById<EditText>(R.id.tv_student_name).hint = "请选择学生"
            // This runs before the watcher is attached at the end of this branch, so clearing the
            // field here does not trigger the student filter.
            findViewById<EditText>(R.id.tv_student_name).setText("")
            findViewById<TextView>(R.id.tv_confirm).text = "确认绑定"
            findViewById<TextView>(R.id.tv_class).setOnClickListener {
                if (::classStudentList.isInitialized) {
                    // Each class becomes a pair of its classId as a string and its name. The
                    // current classId is passed as the preselected key.
                    SelectPopupWindow(
                        this@LayingCodeWorkbookBindActivity,
                        classStudentList.map {
                            Pair(
                                it.classId.toString(),
                                it.className
                            )
                        },
                        workBookBindInfoModel?.classId?.toString()
                    ).apply {
                        setListener(object : SelectPopupWindow.OnItemSelectListener {
                            override fun onItemSelect(key: String?, value: String?) {
                                findViewById<TextView>(R.id.tv_class).text = value
                                // The key is the classId string, so it is parsed back to an Int.
                                // The student fields are cleared because a student picked earlier
                                // belongs to the previous class.
                                workBookBindInfoModel?.classId = key?.toInt()
                                workBookBindInfoModel?.className = value
                                findViewById<EditText>(R.id.tv_student_name).hint = "请选择学生"
                                // The watcher is attached by now, so this setText also reaches
                                // afterTextChanged, which clears the same ids and filters against
                                // the newly chosen class.
                                findViewById<EditText>(R.id.tv_student_name).setText("")
                                workBookBindInfoModel?.studentName = null
                                workBookBindInfoModel?.studentId = null
                                workBookBindInfoModel?.unitClassStudentId = null
                            }
                        })
                    }.showAsDropDown(findViewById<TextView>(R.id.tv_class))
                } else {
                    showLoading()
                    viewModel.fetchClassInfo(workBookBindInfoModel?.workbookCopyId)
                }
            }
            // The arrow reruns the same filter as typing, but without clearing the current
            // selection first.
            findViewById<ImageView>(R.id.tv_student_name_arrow).setOnClickListener {
                if (::classStudentList.isInitialized) {
                    popupWindow?.dismiss()
                    // Takes the students of the selected class and keeps those whose name contains
                    // the field text as a substring. An empty field keeps everyone. For example,
                    // the text "ab" keeps "abc" and "cab" but drops "acb". With no matching class,
                    // filtered and collection stay null.
                    val filtered = classStudentList.firstOrNull {
                        it.classId == workBookBindInfoModel?.classId
                    }?.studentInfoList?.filter {
                        if (TextUtils.isEmpty(findViewById<EditText>(R.id.tv_student_name).text.toString())) {
                            true
                        } else {
                            it.studentName.contains(findViewById<EditText>(R.id.tv_student_name).text.toString())
                        }
                    }
                    val collection =
                        filtered?.map {
                            Pair(
                                it.unitClassStudentId.toString(),
                                it.studentName
                            )
                        }
                    // With no candidates, nothing is shown. Any earlier dropdown was already
                    // dismissed above.
                    if (CollectionUtils.isCollectionEmpty(collection)) {
                        return@setOnClickListener
                    }
                    // The student dropdown keys are unitClassStudentId strings, and the current
                    // one is preselected.
                    popupWindow = SelectPopupWindow(
                        this@LayingCodeWorkbookBindActivity,
                        collection,
                        workBookBindInfoModel?.unitClassStudentId?.toString()
                    ).apply {
                        setListener(object : SelectPopupWindow.OnItemSelectListener {
                            override fun onItemSelect(key: String?, value: String?) {
                                // The watcher is detached around setText. Otherwise
                                // afterTextChanged would wipe the ids written just below and open
                                // a new filtered dropdown for the chosen name.
                                findViewById<EditText>(R.id.tv_student_name).removeTextChangedListener(this@LayingCodeWorkbookBindActivity)
                                findViewById<EditText>(R.id.tv_student_name).setText(value)
                                // Moves the cursor to the end of the inserted name.
                                findViewById<EditText>(R.id.tv_student_name).setSelection(
                                    findViewById<EditText>(
                                        R.id.tv_student_name
                                    ).text.length
                                )
                                findViewById<EditText>(R.id.tv_student_name).addTextChangedListener(this@LayingCodeWorkbookBindActivity)
                                // The ids are written after the watcher is back, and no further
                                // text change follows, so they stay set until the user edits the
                                // field again.
                                workBookBindInfoModel?.unitClassStudentId = key?.toInt()
                                workBookBindInfoModel?.studentName = value
                                // Resolves studentId by matching the chosen unitClassStudentId
                                // inside the selected class. It stays null if no entry matches.
                                workBookBindInfoModel?.studentId =
                                    classStudentList.firstOrNull {
                                        it.classId == workBookBindInfoModel?.classId
                                    }?.studentInfoList?.firstOrNull {
                                        it.unitClassStudentId == key?.toInt()
                                    }?.studentId
                            }
                        })
                        setFocusable(false)
                    }
                    popupWindow!!.showAsDropDown(findViewById<EditText>(R.id.tv_student_name))
                } else {
                    showLoading()
                    viewModel.fetchClassInfo(workBookBindInfoModel?.workbookCopyId)
                }
            }
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                // Any edit clears unitClassStudentId, so a name typed but not picked from the
                // dropdown is rejected here.
                if (workBookBindInfoModel?.unitClassStudentId == null) {
                    ToastUtils.showToast(this, "请选择学生")
                } else {
                    showLoading()
                    // The reply arrives through copyResult, which decides between the rebind
                    // warning and a direct bind.
                    viewModel.fetchCopyInfo(
                        workBookBindInfoModel?.unitClassStudentId,
                        workBookBindInfoModel?.workbookCopyId
                    )
                }
            }
            // Attached only in the editable branch, so the read-only layout never runs the
            // filtering watcher.
            findViewById<EditText>(R.id.tv_student_name).addTextChangedListener(this)
            findViewById<EditText>(R.id.tv_student_name).isEnabled = true
        } else {
            // Removing the drawables hides the dropdown arrows. The confirm button gets its unbind
            // click only later, from the paramResult observer.
            findViewById<TextView>(R.id.tv_class).setCompoundDrawables(null, null, null, null)
            findViewById<TextView>(R.id.tv_class).text = workBookBindInfoModel?.className
            findViewById<EditText>(R.id.tv_student_name).setCompoundDrawables(
                null,
                null,
                null,
                null
            )
            findViewById<EditText>(R.id.tv_student_name).setText(workBookBindInfoModel?.studentName)
            findViewById<EditText>(R.id.tv_student_name).isEnabled = false

            findViewById<TextView>(R.id.tv_confirm).text = "解除绑定"
        }

        // Transfer is offered in both the bind and the unbind layouts.
        findViewById<TextView>(R.id.tv_transfer).setOnClickListener {
            transferPopup.show()
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Every edit invalidates the previous pick by clearing all three ids, then rebuilds the
     * dropdown from the current text. If the list is not loaded yet, each keystroke starts another
     * fetchClassInfo.
     */
    override fun afterTextChanged(editable: Editable?) {
        workBookBindInfoModel?.unitClassStudentId = null
        workBookBindInfoModel?.studentId = null
        workBookBindInfoModel?.studentName = null
        if (::classStudentList.isInitialized) {
            popupWindow?.dismiss()
            val filtered = classStudentList.firstOrNull {
                it.classId == workBookBindInfoModel?.classId
            }?.studentInfoList?.filter {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.tv_student_name).text.toString())) {
                    true
                } else {
                    it.studentName.contains(findViewById<EditText>(R.id.tv_student_name).text.toString())
                }
            }
            val collection =
                filtered?.map {
                    Pair(
                        it.unitClassStudentId.toString(),
                        it.studentName
                    )
                }
            if (CollectionUtils.isCollectionEmpty(collection)) {
                return
            }
            // Same dropdown and selection handling as the arrow click. The preselect key is always
            // null here because the ids were cleared at the top.
            popupWindow = SelectPopupWindow(
                this@LayingCodeWorkbookBindActivity,
                collection,
                workBookBindInfoModel?.unitClassStudentId?.toString()
            ).apply {
                setListener(object : SelectPopupWindow.OnItemSelectListener {
                    override fun onItemSelect(key: String?, value: String?) {
                        findViewById<EditText>(R.id.tv_student_name).removeTextChangedListener(this@LayingCodeWorkbookBindActivity)
                        findViewById<EditText>(R.id.tv_student_name).setText(value)
                        findViewById<EditText>(R.id.tv_student_name).setSelection(
                            findViewById<EditText>(
                                R.id.tv_student_name
                            ).text.length
                        )
                        findViewById<EditText>(R.id.tv_student_name).addTextChangedListener(this@LayingCodeWorkbookBindActivity)
                        workBookBindInfoModel?.unitClassStudentId = key?.toInt()
                        workBookBindInfoModel?.studentName = value
                        workBookBindInfoModel?.studentId =
                            classStudentList.firstOrNull {
                                it.classId == workBookBindInfoModel?.classId
                            }?.studentInfoList?.firstOrNull {
                                it.unitClassStudentId == key?.toInt()
                            }?.studentId
                    }
                })
                setFocusable(false)
            }
            popupWindow!!.showAsDropDown(findViewById<EditText>(R.id.tv_student_name))
        } else {
            showLoading()
            viewModel.fetchClassInfo(workBookBindInfoModel?.workbookCopyId)
        }
    }

    /**
     * All observers are registered before the first fetch at the end, so no result from that fetch
     * can be missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A successful load only stores the list. The user has to tap or type again to see a
        // dropdown.
        viewModel.classInfoList.observe(this@LayingCodeWorkbookBindActivity) {
            hideLoading()
            if (it.error == null) {
                classStudentList = it.data
            } else {
                ToastUtils.showToast(this, it.error?.message)
            }
        }

        viewModel.copyResult.observe(this@LayingCodeWorkbookBindActivity) {
            if (it.error == null) {
                // These values come from the returned JSON object by key. The dialog text and the
                // BindConfirmListener use the other copy's id, its name and whether it has been
                // corrected.
                val alreadyBindOther = it.data!!.getBooleanValue("alreadyBindOther")
                val hasCorrect = it.data!!.getBooleanValue("otherWorkbookCopyHasCorrect")
                val otherWorkbookCopyId = it.data!!.getIntValue("otherWorkbookCopyId")
                val workbookName = it.data!!.getString("workbookName")
                // Falls back to an empty string so the dialog text never shows "null".
                val studentName = workBookBindInfoModel?.studentName ?: ""
                if (alreadyBindOther) {
                    // On success, loading is hidden only on this branch. The other branch keeps it shown while
                    // bindWorkbook runs, and bindState's observer hides it.
                    hideLoading()
                    CommonDialog(
                        this@LayingCodeWorkbookBindActivity,
                        "确认绑定",
                        "学生\"" + studentName + "\"已绑定作业本【" + workbookName +
                            "】[编号" + otherWorkbookCopyId +
                            "]。若需强制重新绑定此作业本给学生“" + studentName +
                            "”，系统将首先解除其与作业本[编号" + otherWorkbookCopyId +
                            "]的现有绑定，然后重新建立与该作业本的绑定关系。",
                        "取消",
                        "确定"
                    ).apply {
                        setListener(
                            BindConfirmListener(
                                hasCorrect = hasCorrect,
                                activity = this@LayingCodeWorkbookBindActivity,
                                studentName = studentName,
                                workbookName = workbookName,
                                otherWorkbookCopyId = otherWorkbookCopyId
                            )
                        )
                    }.show()
                } else {
                    // Loading stays visible here, and the bindState observer reports the result.
                    viewModel.bindWorkbook(
                        workBookBindInfoModel?.unitClassStudentId,
                        workBookBindInfoModel?.workbookCopyId
                    )
                }
            } else {
                hideLoading()
                ToastUtils.showToast(this, it.error?.message)
            }
        }

        // Success closes the screen. On error the screen stays open for another try.
        viewModel.bindState.observe(this@LayingCodeWorkbookBindActivity) {
            hideLoading()
            if (it.error == null) {
                ToastUtils.showToast(this, "作业本绑定成功")
                this@LayingCodeWorkbookBindActivity.finish()
            } else {
                ToastUtils.showToast(this, it.error?.message)
            }
        }

        // Reports the unbind started by saveWorkbook, either directly or through the unbind
        // dialog.
        viewModel.saveResult.observe(this@LayingCodeWorkbookBindActivity) {
            hideLoading()
            if (it.error == null) {
                ToastUtils.showToast(this, "作业本解绑成功")
                this@LayingCodeWorkbookBindActivity.finish()
            } else {
                ToastUtils.showToast(this, it.error?.message)
            }
        }

        viewModel.syncState.observe(this@LayingCodeWorkbookBindActivity) {
            hideLoading()
            if (it.error == null) {
                ToastUtils.showToast(this, "作业本绑定成功")
                this@LayingCodeWorkbookBindActivity.finish()
            } else {
                ToastUtils.showToast(this, it.error?.message)
            }
        }

        // A finished transfer closes the transfer dialog but keeps this screen open.
        viewModel.updateState.observe(this@LayingCodeWorkbookBindActivity) {
            hideLoading()
            if (it.error == null) {
                transferPopup.dismiss()
                ToastUtils.showToast(this, "作业本数据迁移成功")
            } else {
                ToastUtils.showToast(this, it.error?.message)
            }
        }

        viewModel.paramResult.observe(this@LayingCodeWorkbookBindActivity) {
            hideLoading()
            if (it.error == null) {
                // The auth flag decides whether unbinding is allowed at all. The hasCorrect flag
                // decides whether the data-loss warning is shown first.
                val auth = it.data.getBoolean("auth")
                val hasCorrect = it.data.getBoolean("hasCorrect")
                if (auth) {
                    findViewById<TextView>(R.id.tv_auth_tips).visibility = View.GONE
                    // When authorised, the button gets the active background, and the tips text is
                    // hidden.
                    findViewById<TextView>(R.id.tv_confirm).setBackgroundResource(
                        R.drawable.common_shape_ff9838_r24
                    )
                    findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                        // A copy that has been corrected goes through the confirm dialog, which
                        // warns that the linked students' correction data would be lost. An
                        // uncorrected copy is unbound right away.
                        if (hasCorrect) {
                            unbindDialog.show()
                        } else {
                            showLoading()
                            viewModel.saveWorkbook(
                                workBookBindInfoModel?.unitClassStudentId,
                                workBookBindInfoModel?.workbookCopyId,
                                false
                            )
                        }
                    }
                } else {
                    // When not authorised, the button is greyed, its listener is removed so taps
                    // do nothing, and the tips text is shown.
                    findViewById<TextView>(R.id.tv_confirm).setBackgroundResource(
                        R.drawable.common_shape_cacaca_r24
                    )
                    findViewById<TextView>(R.id.tv_confirm).setOnClickListener(null)
                    findViewById<TextView>(R.id.tv_auth_tips).visibility = View.VISIBLE
                }
            } else {
                ToastUtils.showToast(this, it.error?.message)
            }
        }

        // The starting request depends on the mode. Bind mode loads the class list, and unbind
        // mode asks for the auth and correction flags.
        if (workBookBindInfoModel?.noBinding == true) {
            showLoading()
            viewModel.fetchClassInfo(workBookBindInfoModel?.workbookCopyId)
        } else {
            showLoading()
            // The ids are sent as strings and a null becomes an empty string. For example,
            // unitClassStudentId 12 with a null workbookCopyId sends "12" and "".
            viewModel.fetchParams(mutableMapOf<String, String>().apply {
                this["unitClassStudentId"] =
                    workBookBindInfoModel?.unitClassStudentId?.toString() ?: ""
                this["workbookCopyId"] = workBookBindInfoModel?.workbookCopyId?.toString() ?: ""
            })
        }
    }
}
