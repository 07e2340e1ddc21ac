/*
 * Holds the current filter selection and question tree in shared mutable maps. applyFilter
 * replaces the selection and announces it to subscribers over EventBus.
 */
package com.orange.note.home.manager

import com.orange.note.common.event.HomeTabCheckEvent
import com.orange.note.common.event.WrongFilterCallbackEvent
import com.orange.note.home.http.model.QuesTreeModel
import org.greenrobot.eventbus.EventBus

object FilterCache {

    val selectedFilters = mutableMapOf<String, String?>()
    val questionTree = mutableMapOf<String, List<QuesTreeModel>>()

    fun clear() {
        selectedFilters.clear()
        questionTree.clear()
    }

    fun applyFilter(newFilter: Map<String, String?>?) {
        // Clearing first also drops questionTree, and keys whose new value is null are skipped.
        // The posted map is a separate copy, so later changes to selectedFilters do not alter the
        // sticky event that late subscribers receive.
        clear()
        newFilter?.forEach { (key, value) ->
            if (value != null) {
                selectedFilters[key] = value
            }
        }
        val finalFilter = mutableMapOf<String, String?>().apply {
            putAll(selectedFilters)
        }
        EventBus.getDefault().postSticky(WrongFilterCallbackEvent(finalFilter, true, "moreFilter"))
        EventBus.getDefault().post(HomeTabCheckEvent(2))
    }
}
