/*
 * Keeps tab backgrounds in step with selection. When a tab is selected, its TextView children get
 * the selected drawable, and when it is unselected they get the unselected drawable.
 * MatchProblemActivity sets padding and the first backgrounds once, and this listener handles
 * every later change.
 */
package com.orange.note.camera.ui.activity

import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.orange.note.camera.R

class TabStyleListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val tabChildrenContainer = tab?.view as ViewGroup

        val childCount = tabChildrenContainer.childCount

        for (i in 0 until childCount) {
            val tabChildView = tabChildrenContainer.getChildAt(i)
            if (tabChildView is TextView) {
                tabChildView.setBackgroundResource(R.drawable.camera_cg_bg_tab_selected_color)
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val tabChildrenContainer = tab?.view as ViewGroup

        val childCount = tabChildrenContainer.childCount

        for (i in 0 until childCount) {
            val tabChildView = tabChildrenContainer.getChildAt(i)
            if (tabChildView is TextView) {
                tabChildView.setBackgroundResource(R.drawable.camera_cg_bg_tab_unselect_color)
            }
        }
    }

    /**
     * A reselected tab already has the selected background, so nothing changes.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
