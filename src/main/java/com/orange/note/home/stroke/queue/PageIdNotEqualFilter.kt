/*
 * Dot predicate where a null expected pageId accepts every dot; otherwise only dots from other
 * pages pass.
 */
package com.orange.note.home.stroke.queue

import com.orange.note.pen.internal.BBBDotModel

internal class PageIdNotEqualFilter(
    private val expectedPageId: Long?
) : Function1<BBBDotModel, Boolean> {
    override fun invoke(it: BBBDotModel): Boolean {
        return expectedPageId == null || it.pageId != expectedPageId
    }
}
