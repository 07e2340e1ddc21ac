/*
 * Lets the user rename or delete one tag, identified by the router-injected tagId and shown with
 * its current name tagValue. Saving checks that the field is not empty, shows a loading state and
 * calls TagViewModel.updateTag. The updateResult observer then either toasts the error or returns
 * the edited text as the "tagValue" extra with RESULT_OK. The title-bar menu opens a confirmation
 * dialog that calls deleteTag, and the deleteResult observer finishes with RESULT_OK. A text
 * watcher keeps the character counter in tv_number in step with the field.
 */
package com.orange.note.camera.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.camera.viewmodel.TagViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import kotlinx.android.synthetic.main.camera_activity_tag_edit.*

@Route(path = "/camera/tag_edit")
class TagEditActivity : BaseTitleActivity(), TextWatcher, View.OnClickListener {

    @Autowired(name = "tagId")
    @JvmField
    var tagId: String? = null

    @Autowired(name = "tagValue")
    @JvmField
    var tagValue: String? = null

    private val viewModel: TagViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.updateResult.observe(this, this::onTagSaved)
        viewModel.deleteResult.observe(this, this::onTagDeleted)
    }

    private fun handleSaveClick(v: View?) {
        when (v?.id) {
            R.id.tv_save -> {
                // Only a zero-length field is rejected; a name made only of spaces passes and is
                // sent as is.
                if (TextUtils.isEmpty(edit_text.text.toString())) {
                    ToastUtils.showToast(this, "请输入标签名称")
                } else {
                    // When tagId is null the click does nothing: no loading is shown and no
                    // request is made.
                    tagId?.let {
                        showLoading()
                        viewModel.updateTag(
                            edit_text.text.toString(), it
                        )
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun onTagSaved(result: Result2<Any>?) {
        hideLoading()
        // Loading is hidden before the null check, so the spinner is cleared even when a null
        // result arrives.
        result ?: return
        result.error?.let {
            ToastUtils.showToast(this, it.message)
            return
        }
        val data = Intent()
        // The text is read again when the result arrives, so the caller gets whatever the field
        // holds at that moment.
        data.putExtra("tagValue", edit_text.text.toString())
        setResult(RESULT_OK, data)
        finish()
    }

    private fun onTagDeleted(result: Result2<Any>?) {
        hideLoading()
        result ?: return
        result.error?.let {
            ToastUtils.showToast(this, it.message)
            return
        }
        setResult(RESULT_OK)
        finish()
    }

    override fun getTitleText(): String = "标签编辑"

    override fun getLayoutId2(): Int {
        return R.layout.camera_activity_tag_edit
    }


    override fun initViews(savedInstanceState: Bundle?) {
        menuContainer.visibility = View.VISIBLE
        titleBar.rightMenuImageView.visibility = View.VISIBLE
        titleBar.rightMenuImageView.setImageResource(R.drawable.camera_icon_delete_problem)
        // The listener is added before setText, so afterTextChanged runs for the initial value and
        // the counter starts correct; for "abc" it shows 3.
        edit_text.addTextChangedListener(this)
        edit_text.setText(tagValue)
        // Puts the cursor after the last character, so a tagValue of "abc" gives selection 3.
        edit_text.setSelection(
            edit_text.text.toString().length
        )
        tv_save.setOnClickListener(this)

    }

    override fun beforeTextChanged(
        s: CharSequence?, start: Int, count: Int, after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val tvNumber: TextView = tv_number
        tvNumber.text = getString(R.string.camera_tag_edit_edit_number, s?.toString()?.length)
    }

    override fun onClick(v: View?) {
        handleSaveClick(v)
    }


    override fun onMenuClick() {
        // The prompt names the tagValue the screen was opened with, not any edited text.
        val dialog = CommonDialog(this, "确认删除 \"$tagValue\" 标签？", "取消", "确认删除")
        dialog.setListener(object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                tagId?.let {
                    showLoading()
                    viewModel.deleteTag(it)
                }
            }

            override fun onCancel() {

            }
        })
        dialog.show()
    }
}
