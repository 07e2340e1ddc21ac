/*
 * Lets AspectJ around advice resume a ResourcePaperFragment click by passing the stored fragment,
 * View and JoinPoint to its onClick_aroundBody0.
 */
package com.orange.note.home.ui.fragment

import android.view.View

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

public class ResourcePaperOnClickInvoker(args: Array<Any?>) : AroundClosure(args) {

    // 执行时调用，调用 proceed ，可以让代码继续执行
    override fun run(params: Array<Any?>?): Any? {
        // The casts throw if state holds these three in a different order.
        ResourcePaperFragment.onClick_aroundBody0(
            state[0] as ResourcePaperFragment,
            state[1] as View,
            state[2] as JoinPoint
        )
        return null
    }

}
