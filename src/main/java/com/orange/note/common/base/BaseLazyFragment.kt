/*
 * Defers data loading until the fragment has both built its view and is resumed, then registers
 * observers before loading, once per view creation; later resumes only call onResumeLoad.
 */
package com.orange.note.common.base

import android.view.View

abstract class BaseLazyFragment : BaseFragment() {
    /**
     * 是否加载完成
     */
    private var isPrepared = false

    /**
     * 是否懒加载过
     */
    private var isLazyLoaded = false


    /**
     * 懒加载
     */
    private fun lazyLoad() {
        // Both initView and onResume call this, so whichever comes second triggers the load, and
        // isLazyLoaded stops repeats.
        if (isResumed() && isPrepared && !isLazyLoaded) {
            onSetObserver()
            onLazyLoad()
            isLazyLoaded = true
        }
    }

    protected abstract fun onLazyLoad()

    protected abstract fun onSetObserver()

    /**
     * override this function ,when onResume need load data again
     */
    protected open fun onResumeLoad() {}

    final override fun initView(view: View?) {
        isPrepared = true
        // Reset here so a recreated view loads again.
        isLazyLoaded = false
        lazyLoad()
    }

    override fun onResume() {
        super.onResume()
        try {
            lazyLoad()
            if (isPrepared) {
                onResumeLoad()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
