/*
 * Shows each picked picture on its own page with a four-corner cropper and, on confirm, writes
 * every straightened crop back into the list it was given. initViews builds one
 * QuadrangleCropGroupItemFragment per CropProblemModel and keeps them in fragments in list order,
 * so a fragment's index is also its model's index. handleClick relies on that to update the
 * matching entry. Confirm checks every page first and crops only when all of them pass, so a bad
 * page means no file is written at all.
 */
package com.orange.note.camera.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.camera.R
import com.orange.note.camera.http.model.CropProblemModel
import com.orange.note.camera.ui.fragment.QuadrangleCropGroupItemFragment
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.ToastUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Four-corner crop of the pictures picked from the album, one page each: the corners the camera
 * found are shown on every picture and can be dragged; confirm cuts every page out straight and
 * hands the list back (cropProblemModelList, with colorUrl and points set).
 */
@Route(path = "/camera/quadrangle_crop_group")
class QuadrangleCropGroupActivity : BaseTitleActivity(), View.OnClickListener {

    @Autowired(name = "cropProblemModelList")
    @JvmField
    var cropProblemModelList: ArrayList<CropProblemModel>? = null

    /**
     * Same order and length as cropProblemModelList; it is filled once in initViews.
     */
    private val fragments = ArrayList<QuadrangleCropGroupItemFragment>()

    override fun getLayoutId2(): Int = R.layout.camera_activity_quadrangle_crop_group

    /**
     * Shows page 1 of the list size, for example "（1/3）" for three pictures, or 0 as the count
     * when there is no list. onPageSelected rewrites it as pages change.
     */
    override fun getTitleText(): String = "裁剪（1/${cropProblemModelList?.size ?: 0}）"

    override fun initViews(savedInstanceState: Bundle?) {
        cropProblemModelList?.forEach {
            fragments.add(QuadrangleCropGroupItemFragment().apply {
                arguments = Bundle().apply { putParcelable("cropProblemModel", it) }
            })
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // Keeps every page alive off screen so that handleClick can read each fragment's cropper.
        // coerceAtLeast(1) keeps an empty list from asking for a limit of 0, which is below
        // ViewPager's minimum.
        viewPager.offscreenPageLimit = fragments.size.coerceAtLeast(1)
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // position is zero-based, so the second page of three reads "（2/3）".
                setTitleText("裁剪（${position + 1}/${fragments.size}）")
            }
        })
        findViewById<TextView>(R.id.iv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        handleClick(this, v)
    }

    companion object {
        /** Crops every page with its corners; a page whose frame is crossed stops the confirm on that page. */
        @JvmStatic
        fun handleClick(activity: QuadrangleCropGroupActivity, v: View?) {
            // Without a list there is nothing to fill or return, and the click does nothing.
            val list = activity.cropProblemModelList ?: return
            val viewPager = activity.findViewById<ViewPager>(R.id.viewPager)
            activity.fragments.forEachIndexed { index, fragment ->
                val cropper = fragment.cropper
                // The first page with no bitmap or crossed corners is brought into view, and the
                // confirm stops there before anything is saved.
                if (cropper.bitmap == null || !cropper.isCropPointsValid) {
                    viewPager.currentItem = index
                    ToastUtils.showMessage(activity, "裁剪出错")
                    return
                }
            }
            activity.fragments.forEachIndexed { index, fragment ->
                val cropper = fragment.cropper
                // The source bitmap is read before crop() so that the corners are scaled by the
                // original size, not the cropped one.
                val bitmap: Bitmap = cropper.bitmap
                val corners = cropper.cropPoints
                val cropped = cropper.crop()
                val file = FileUtils.newImageFile()
                BitmapUtils.saveBitmap(cropped, file.absolutePath)
                val points = JSONArray()
                // stored in the order 0, 1, 3, 2, as the camera stores them
                intArrayOf(0, 1, 3, 2).forEach {
                    // Corners are stored as fractions of the source size. For example, x = 540 on
                    // a 1080-pixel-wide picture is stored as 0.5.
                    points.put(JSONObject().put("x", corners[it].x * 1.0 / bitmap.width)
                        .put("y", corners[it].y * 1.0 / bitmap.height))
                }
                list[index].colorUrl = file.absolutePath
                list[index].points = points.toString()
            }
            // The same model objects, now carrying colorUrl and points, go back in the result.
            activity.setResult(RESULT_OK, Intent().putParcelableArrayListExtra("cropProblemModelList", list))
            activity.finish()
        }
    }
}
