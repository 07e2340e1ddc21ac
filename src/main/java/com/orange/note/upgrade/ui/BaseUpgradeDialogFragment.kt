/*
 * A base class for full-screen, untitled upgrade dialogs. Subclasses supply a layout, set up views
 * in initView once the view exists, and load data in initData once the activity is created. Before
 * the layout is inflated, the window is centred, stretched to match the parent, stripped of
 * padding and set to hide the navigation bar.
 */
package com.orange.note.upgrade.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.orange.note.upgrade.R

abstract class BaseUpgradeDialogFragment : DialogFragment() {

    protected fun requireNonNull(any: Any?) {
        if (any == null) {
            throw RuntimeException("any cannot be null")
        }
    }

    @LayoutRes
    abstract fun getLayout(): Int

    /**
     * initData runs after initView, because onViewCreated precedes onActivityCreated in the
     * fragment lifecycle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.UpgradeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Each window setting is skipped when the dialog or its window is still null at this
        // point.
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        return inflater.inflate(getLayout(), container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    abstract fun initView(view: View)

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
