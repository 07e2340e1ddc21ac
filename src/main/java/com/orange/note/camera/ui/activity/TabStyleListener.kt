package com.orange.note.camera.ui.activity

import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.orange.note.camera.R

/**
 * Keeps tab text backgrounds in step with selection, because the indicator is removed in
 * setupViewPager.
 */
class TabStyleListener : TabLayout.f_2 {
    /**
     * Only TextView children are restyled, so other tab views stay unchanged.
     */
    override fun a(tab: TabLayout.i_2?) {
        val tabChildrenContainer = tab?.j as ViewGroup

        val childCount = tabChildrenContainer.childCount

        for (i in 0 until childCount) {
            val tabChildView = tabChildrenContainer.getChildAt(i)
            if (tabChildView is TextView) {
                tabChildView.setBackgroundResource(R.drawable.camera_cg_bg_tab_selected_color)
            }
        }
    }

    override fun b(tab: TabLayout.i_2?) {
        val tabChildrenContainer = tab?.j as ViewGroup

        val childCount = tabChildrenContainer.childCount

        for (i in 0 until childCount) {
            val tabChildView = tabChildrenContainer.getChildAt(i)
            if (tabChildView is TextView) {
                tabChildView.setBackgroundResource(R.drawable.camera_cg_bg_tab_unselect_color)
            }
        }
    }

    override fun c(tab: TabLayout.i_2?) {
    }
}
