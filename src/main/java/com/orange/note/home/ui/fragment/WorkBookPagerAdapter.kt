/*
 * Builds one ViewPager page per entry in the owning PublicWorkBookFragment's list, fetching each
 * page fragment from the ARouter public workbook list route. Page count and titles read that same
 * list.
 */
package com.orange.note.home.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings as SpHelper

class WorkBookPagerAdapter(private val fragment: PublicWorkBookFragment, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {

        // The list and workbookId must be non-null when a page is built, or the !! assertions
        // throw.
        val model = fragment.list?.get(position)
        return ARouter.getInstance().build("/home/public_work_book_list")
                .withInt("classId", model!!.classId)
                .withString("subjectId", SpHelper.getString("subject_id_3", "-1"))
                .withInt("workbookId", fragment.workbookId!!).navigation() as Fragment
    }

    override fun getCount(): Int {
        // A null list yields zero pages.
        return fragment.list?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragment.list?.get(position)?.className
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, so the pages
        // follow a replaced list.
        return POSITION_NONE
    }
}
