/*
 * Lets AspectJ around advice resume a StudentKnowledgeAnalysisDialogFragment click: run casts
 * state to the fragment, the View and the JoinPoint, in that order, and calls handleClick.
 */
package com.orange.note.home.ui.fragment

import android.view.View

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

public class FragmentOnClickInvoker(args: Array<Any?>) : AroundClosure(args) {

    // 执行时调用，调用 proceed ，可以让代码继续执行
    override fun run(params: Array<Any?>?): Any? {
        StudentKnowledgeAnalysisDialogFragment.handleClick(
            state[0] as StudentKnowledgeAnalysisDialogFragment,
            state[1] as View,
            state[2] as JoinPoint
        )
        // Always null, whatever handleClick does.
        return null
    }
}
