/*
 * Gives DialogFragment subclasses an optional ProgressBar. onViewCreated runs ARouter injection
 * and looks up the bar by the id the subclass returns, and the show and dismiss methods then
 * toggle its visibility. When the id is null or no view matches, progressBar stays null and the
 * progress calls do nothing.
 */
package com.orange.note.common.base

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 带ProgressBar的Fragment基类
 */
abstract class BaseProgressFragment : DialogFragment() {
    protected var progressBar: ProgressBar? = null

    /**
     * 获取ProgressBar的View Id
     *
     * @return ProgressBar的View Id，为null时不查找
     */
    abstract fun getProgressBarId(): Int?

    protected open fun showProgress() {
        showProgress(null)
    }

    /**
     * The text argument is not displayed anywhere; a fragment that is already being removed
     * ignores the request.
     */
    protected open fun showProgress(text: String?) {
        if (isRemoving) {
            return
        }
        if (progressBar != null) {
            progressBar!!.visibility = View.VISIBLE
        }
    }

    protected open fun dismissProgress() {
        if (progressBar != null) {
            progressBar!!.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (progressBar != null) {
            progressBar!!.clearAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ARouter.getInstance().inject(this)
        val progressBarId = getProgressBarId()
        if (progressBarId != null) {
            progressBar = view.findViewById(progressBarId)
        }
    }
}
