/*
 * Binds one row per class in a class-comparison list, showing the class name, the score text and a
 * horizontal bar whose width is the score's share of the full score. convert sets the text and
 * colours and hides the bar, then posts the sizing and slide-in animation to the row layout so
 * that they run after that layout has been measured.
 */
package com.orange.note.home.ui.activity

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.home.R
import com.orange.note.home.http.model.ExamClassAcademicModel.ClassCompareDetailVOListBean

class ClassCompareAdapter(layoutResId: Int, list: java.util.ArrayList<ClassCompareDetailVOListBean>) :
    BaseQuickAdapter<ClassCompareDetailVOListBean, BaseViewHolder>(
        layoutResId, list
    ) {
    @RequiresApi(Build.VERSION_CODES.N)
    override fun convert(helper: BaseViewHolder, item: ClassCompareDetailVOListBean) {
        helper.getView<TextView>(R.id.tv_class_name).text = item.className
        helper.getView<TextView>(R.id.tv_class_average).text = item.scoreDes
        val rl = helper.getView<RelativeLayout>(R.id.rl)
        val averageView = helper.getView<View>(R.id.averageView)
        averageView.setBackgroundColor(Color.parseColor(item.scoreColor))
        rl.setBackgroundColor(Color.parseColor(item.scoreBgColor))
        averageView.visibility = View.GONE
        // Posting defers animateBar until rl has a measured width; reading the width directly
        // inside convert could give zero for a freshly inflated row.
        rl.post { animateBar(averageView, rl, item) }
    }

    companion object {
        private fun animateBar(
            view: View, layout: RelativeLayout,
            item: ClassCompareDetailVOListBean
        ) {
            val layoutParams = view.layoutParams
            // The bar width is the layout's measured width scaled by score/fullScore, then
            // truncated to Int.
            layoutParams.width =
                (layout.measuredWidth * (item.score / item.fullScore)).toInt()
            view.layoutParams = layoutParams

            // Slide the bar in from the left
            val animator =
                ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat("translationX", -1000f, 0f)
                )
            animator.duration = 500
            animator.start()
            // The bar is made visible only after the animator has started, so it first appears at
            // the -1000 offset and slides to 0 over 500 ms.
            view.visibility = View.VISIBLE
        }
    }
}
