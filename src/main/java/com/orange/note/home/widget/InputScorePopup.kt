/*
 * Shows a full-width popup with a title, a close icon, a save button and a text field whose hint
 * gives 0 to fullScore as the range. The constructor inflates the layout, wires the buttons and
 * limits the text to one decimal place. 100 ms later it focuses the field and raises the keyboard.
 * Saving trims the text, and only when the result is non-empty does it dismiss the popup and pass
 * the string to listener.
 */
package com.orange.note.home.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.orange.note.home.R

/**
 * title and fullScore are read only during init, so assigning them later does not change the shown
 * text.
 */
class InputScorePopup(context: Context, var title: String? = null, var fullScore: String? = null) : PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT){

    var editText: EditText? = null
    /**
     * Set this before save is tapped. While it is null, a non-empty save still dismisses the
     * popup, but the value goes nowhere.
     */
    var listener: ScoreInputListener? = null

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.home_view_edit_popup_window, null)
        contentView = view
        val titleView = contentView.findViewById<TextView>(R.id.tv_title)
        val icon = contentView.findViewById<ImageView>(R.id.iv_close)
        val save = contentView.findViewById<TextView>(R.id.tv_sure)
        editText = contentView.findViewById(R.id.edit_text)
        if (editText != null) {
            editText!!.setHint("填写0—$fullScore"+"分，可以填写0.5分")
        }

        titleView.text = title

        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true

        icon.setOnClickListener {
            dismiss()

        }

        save.setOnClickListener {

            //获取内容
            var content = editText?.getText()?.trim().toString()
            if (!TextUtils.isEmpty(content)) {
                dismiss()
                listener?.onInput(content)
            }
        }


        editText?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


            // Keeps at most one digit after the first '.' by deleting the character two places
            // past it. For "20.55" the dot is at 2 and two decimals follow, so index 4 is removed,
            // giving "20.5". The deletion fires this watcher again, which repeats the cut, so a
            // pasted "1.234" ends as "1.2".
            override fun afterTextChanged(s: Editable?) {
                //"20." ".50"
                val txt: String = editText?.getText().toString()
                val index: Int = txt.indexOf(".")
                if (index < 0) {
                    return
                }
                //超过1位小数，删除多出的一位
                if (txt.length - index - 1 > 1) {
                    s?.delete(index + 2, index + 3)
                }
            }

        })


        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Focus is requested later rather than now because the popup is not showing yet while init
        // runs.
        editText?.postDelayed({
            focusAndShowInput()
        }, 100)


    }

    private fun focusAndShowInput() {
        val editText = this.editText
        if (editText != null) {
            editText.setFocusable(true)
            editText.setFocusableInTouchMode(true)
            editText.requestFocus()
            val imm: InputMethodManager

            imm = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) // 得到InputMethodManager的实例
                    as InputMethodManager
            imm.showSoftInput(editText, 0) // 显示输入法
        }
    }

    interface ScoreInputListener{
        fun onInput(score: String?)
    }
}
