/*
 * Forwards analytics events to MobclickAgent and measures durations by label. The elapsed time
 * between startTiming and endTiming is reported as an event value.
 */
package com.orange.note.common.util

import android.content.Context
import com.umeng.analytics.MobclickAgent

object EventTracker {

    // start times in milliseconds, keyed by event label
    private val timingStarts = HashMap<String, Long>()

    @JvmStatic
    fun onEvent(ctx: Context, label: String) {
        MobclickAgent.onEvent(ctx, label)
    }

    @JvmStatic
    fun onEventWithValue(ctx: Context, label: String, value: String) {
        MobclickAgent.onEvent(ctx, label, value)
    }

    @JvmStatic
    fun onEventWithMap(ctx: Context, label: String, map: Map<String,String>) {
        MobclickAgent.onEvent(ctx, label, map)
    }

    @JvmStatic
    fun onEventWithValueMap(ctx: Context, label: String, map: Map<String,String>, i: Int) {
        MobclickAgent.onEventValue(ctx, label, map, i)
    }

    @JvmStatic
    fun startTiming(label: String) {
        // Starting a label again overwrites its earlier start time.
        timingStarts[label] = System.currentTimeMillis()
    }

    @JvmStatic
    fun onEventValue(ctx: Context, label: String, i: Int) {
        reportEventValue(ctx, label, null, i)
    }

    @JvmStatic
    fun endTiming(ctx: Context, label: String) {
        // remove lets each start produce at most one report, and calling endTiming without a start
        // reports nothing.
        val start = timingStarts.remove(label)
        if (start == null) return
        val timing = System.currentTimeMillis() - start
        // The elapsed milliseconds are sent as the Int value, so 1500 ms reports 1500.
        reportEventValue(ctx, label, null, timing.toInt())
    }

    @JvmStatic
    fun reportEventValue(ctx: Context, label: String, map: Map<String,String>?, i: Int) {
        MobclickAgent.onEventValue(ctx, label, map, i)
    }
}
