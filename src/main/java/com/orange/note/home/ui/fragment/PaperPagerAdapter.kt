/*
 * Supplies one pager page per class in the owning fragment's list, each a routed fragment for that
 * class and the stored subject id, and can force every existing page to be rebuilt after a data
 * change.
 */
package com.orange.note.home.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings

class PaperPagerAdapter(
    private val fragment: TestPaperListFragment,
    private var count: Int,
    fm: FragmentManager,
) : FragmentStatePagerAdapter(fm) {

    /**
     * navigation() on the route returns the page fragment, built with the class id and whatever
     * subject id is stored at that moment.
     */
    override fun getItem(position: Int): Fragment {
        return fragment.list?.get(position)?.let {
            ARouter.getInstance().build("/home/courseware_list").withInt("classId", it.classId)
                .withString("subjectId", AppSettings.getStringOrDefault("subject_id_2", "-1"))
                .navigation()
        } as Fragment
    }

    override fun getCount(): Int {
        return fragment.list!!.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // 刷新后让所有页面重新创建
        if (count > 0) {
            // With 3 pages, notifyDataSetChanged sets count to 3, so the next 3 calls return
            // POSITION_NONE and each page is recreated with the current subject; later calls use
            // the default answer.
            count--
            return POSITION_NONE
        }
        return super.getItemPosition(`object`)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragment.list?.get(position)?.className
    }

    override fun notifyDataSetChanged() {
        count = getCount()
        super.notifyDataSetChanged()
    }
}
