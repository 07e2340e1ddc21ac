/*
 * Shows a progress row inflated from a layout, with a title, a progress label, a percentage text,
 * a "more" label and a ProgressBar. The constructor reads the styleable attributes first and then
 * inflates. The inner finder classes look up the child views lazily on first use, so the views
 * resolve only after the layout has been inflated. setProgress and setTitle then update the bar
 * and the texts, and each catches and prints any exception.
 */
package com.orange.note.home.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.orange.note.home.R
import java.math.BigDecimal
import java.util.LinkedHashMap

class StudyProgressView : FrameLayout {
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val titleView by lazy(TitleFinder())
    private val progressTitleView by lazy(ProgressTitleFinder())
    private val progressText by lazy(ProgressTextFinder())
    private val moreText by lazy(MoreTextFinder())
    private val progressBar by lazy(ProgressBarFinder())

    private var title: String? = null
    private var progressTitle: String? = null
    private var moreTitle: String? = null
    private var progress = 0
    /**
     * Bar maximum; initViews applies it once, and nothing here changes progressBar.max after that.
     */
    private var max = 100

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * Attributes missing from XML fall back to null titles, progress 0 and max 100.
     */
    constructor(context: Context, attributeSet: AttributeSet?, def: Int) : super(context, attributeSet, def) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.StudyProgressView)
        title = typedArray.getString(R.styleable.StudyProgressView_spv_title)
        progressTitle = typedArray.getString(R.styleable.StudyProgressView_spv_progress_title)
        moreTitle = typedArray.getString(R.styleable.StudyProgressView_spv_more_title)
        progress = typedArray.getInt(R.styleable.StudyProgressView_spv_progress, 0)
        max = typedArray.getInt(R.styleable.StudyProgressView_spv_max, 100)
        typedArray.recycle()
        initViews()
    }

    private fun initViews() {
        try {
            // Inflation must come before any lazy property below is used, because each finder
            // calls findViewById once and lazy keeps that result.
            LayoutInflater.from(context).inflate(R.layout.home_view_study_progress, this, true)
            titleView.text = title
            // Null attribute titles fall back to fixed default labels.
            progressTitleView.text = progressTitle ?: "错误率："
            moreText.text = moreTitle ?: "错题"
            progressBar.max = max
            progressBar.progress = progress
            progressText.text = "$progress%"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setProgress(s: String?) {
        try {
            // BigDecimal accepts decimal strings and toInt drops the fraction, so "12.7" sets the
            // bar to 12 while the text shows "12.7%". Null gives 0 and "0%". A string that cannot
            // be parsed throws before anything changes.
            val intProgress = BigDecimal(s ?: "0").toInt()
            progressBar.progress = intProgress
            progressText.text = "${s ?: 0}%"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTitle(s: String?) {
        try {
            titleView.text = s
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    private inner class TitleFinder : () -> TextView {
        override fun invoke(): TextView {
            return findViewById(R.id.tv_title)
        }
    }

    private inner class ProgressTitleFinder : () -> TextView {
        override fun invoke(): TextView {
            return findViewById(R.id.tv_progress_title)
        }
    }

    private inner class ProgressTextFinder : () -> TextView {
        override fun invoke(): TextView {
            return findViewById(R.id.tv_progress)
        }
    }

    private inner class MoreTextFinder : () -> TextView {
        override fun invoke(): TextView {
            return findViewById(R.id.tv_more)
        }
    }

    private inner class ProgressBarFinder : () -> ProgressBar {
        override fun invoke(): ProgressBar {
            return findViewById(R.id.progress)
        }
    }

    /**
     * Only lookups that find a view are cached; clearViewCache empties the cache.
     */
    fun findCachedView(id: Int): View? {
        var cache = viewCache[id]
        if (cache == null) {
            cache = findViewById(id)
            cache?.let {
                viewCache[id] = it
            }
        }
        return cache
    }
}
