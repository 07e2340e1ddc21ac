/*
 * Adapts dot models to Kotlin's Grouping keyed by pageId, so eachCount, fold or aggregate run once
 * per page.
 */
package com.orange.note.home.stroke.queue

import com.orange.note.pen.internal.BBBDotModel

/**
 * 按 pageId 分组
 */
class PageIdIterable(private val source: Iterable<BBBDotModel>) : Grouping<BBBDotModel, Long> {
    override fun keyOf(element: BBBDotModel): Long = element.pageId

    override fun sourceIterator(): Iterator<BBBDotModel> = source.iterator()
}
