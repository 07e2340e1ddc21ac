/*
 * Shows a list of image files full screen, one zoomable PhotoView page per file, in a ViewPager.
 * showFiles passes the list to the private adapter and opens the dialog. The adapter decodes a
 * file only when the pager instantiates its page, and replaces every page whenever new data
 * arrives.
 */
package com.orange.note.home.manager.pen

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.orange.note.common.R
import com.orange.note.common.util.CollectionUtils
import java.io.File

/**
 * @desc：图片预览
 */
class ImagePreviewDialog(context: Context) : Dialog(context, R.style.common_Dialog) {

    /**
     * The lazy adapter is first created inside init, when it is assigned to the pager.
     */
    private val adapter: ImagePagerAdapter by lazy { ImagePagerAdapter(context) }
    private var viewPager: ViewPager? = null

    init {
        val view = ViewPager(context)
        // MATCH_PARENT here and for the window below, so the pager fills the screen.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.adapter = adapter
        viewPager = view
        setContentView(view)
        // The window attributes are set after setContentView, so the dialog window itself also
        // fills the screen.
        val attributes = window?.attributes
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = attributes
    }

    fun showFiles(files: List<File>) {
        try {
            if (!CollectionUtils.isCollectionEmpty(files)) {
                // A limit equal to the file count keeps every page alive, so each file is decoded
                // once per setData and every bitmap stays in memory together.
                viewPager?.offscreenPageLimit = files.size
                adapter.setData(files)
                // A call while the dialog is already open only swaps the pages.
                if (!isShowing) {
                    show()
                }
            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed, and the dialog may then stay hidden.
            e.printStackTrace()
        }
    }

    private class ImagePagerAdapter(val context: Context) : PagerAdapter() {
        private val files = mutableListOf<File>()
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getItemPosition(obj: Any): Int {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged, so old images never survive a new list.
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: AppCompatImageView = PhotoView(context)
            val file = files[position]
            // decodeFile reads the whole image at full resolution, without downsampling.
            view.setImageBitmap(BitmapFactory.decodeFile(file?.absolutePath))
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return view
        }

        override fun getCount(): Int {
            return files.size
        }

        fun setData(data: List<File>) {
            // The files are copied into the adapter's own list, so later changes to the caller's
            // list do not reach the pager.
            files.clear()
            files.addAll(data)
            notifyDataSetChanged()
        }

    }
}
