/*
 * Builds an activity screen with an optional black title bar above the subclass's content.
 * onCreate places the content inside a shared title-bar layout, registers this activity as the
 * bar's listener and then calls initViews. showGuideIfNeeded fills in the bar's back label, title
 * and right menu from the overridable text getters. When hasTitleBar returns false, only the
 * content layout is set and the bar fields stay unassigned.
 */
package com.orange.note.common.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.orange.note.common.R
import com.orange.note.common.widget.TitleBar

/**
 * 带有title bar的activity
 */
abstract class BaseTitleBarActivity : BaseActivity(), TitleBar.BarListener {
    /**
     * Assigned in onCreate only when hasTitleBar is true; reading it otherwise throws because it
     * is lateinit.
     */
    protected lateinit var mTitleBar: TitleBar

    /**
     * This view and the next three are assigned only in showGuideIfNeeded, so they can't be read
     * before that method has run with a title bar.
     */
    protected lateinit var mBackTitle: TextView

    protected lateinit var mTitleView: TextView

    protected lateinit var mRightView: TextView

    protected lateinit var mBackIcon: ImageView

    private lateinit var rightLayout: ViewGroup

    /**
     * onCreate sets the content view itself from getContentLayoutId, so no layout id is given
     * here.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    @LayoutRes
    protected abstract fun getContentLayoutId(): Int

    protected open fun hasTitleBar(): Boolean {
        return true
    }

    /**
     * Used only when there is a title bar: a non-null view replaces inflating getContentLayoutId
     * into the bar layout's content container.
     */
    protected open fun createContentView(inflater: LayoutInflater): View? {
        return null
    }

    protected open fun getBackTitleText(): String? {
        return null
    }

    protected abstract fun getTitleText(): String

    protected open fun getRightText(): String? {
        return null
    }

    protected open fun shouldShowBack(): Boolean {
        return true
    }

    private fun hideActionBar() {
        supportActionBar?.hide()
    }

    @CallSuper
    protected override fun showGuideIfNeeded() {
        super.showGuideIfNeeded()
        // Without a title bar mTitleBar was never assigned, so the method must stop before it
        // touches the bar.
        if (!hasTitleBar()) {
            return
        }
        val backLayout = mTitleBar.findViewById<ViewGroup>(R.id.bar_back)
        mTitleBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black))
        rightLayout = mTitleBar.findViewById(R.id.bar_menu_container)

        mBackTitle = mTitleBar.findViewById(R.id.bar_back_title)
        mTitleView = mTitleBar.findViewById(R.id.bar_title)
        mRightView = mTitleBar.findViewById(R.id.bar_menu)
        mBackIcon = mTitleBar.findViewById(R.id.bar_back_icon)
        if (shouldShowBack()) {
            backLayout.visibility = View.VISIBLE
            // isEmpty covers both null and an empty string; the back icon area stays visible even
            // when the label is hidden.
            if (TextUtils.isEmpty(getBackTitleText())) {
                mBackTitle.visibility = View.GONE
            } else {
                mBackTitle.visibility = View.VISIBLE
                mBackTitle.text = getBackTitleText()
                mBackTitle.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            }
        } else {
            backLayout.visibility = View.GONE
        }
        // An empty title leaves the title view with the text and colour its layout gave it.
        if (!TextUtils.isEmpty(getTitleText())) {
            mTitleView.text = getTitleText()
            mTitleView.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        }

        if (TextUtils.isEmpty(getRightText())) {
            rightLayout.visibility = View.GONE
        } else {
            rightLayout.visibility = View.VISIBLE
            mRightView.text = getRightText()
            mRightView.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        }

    }

    override fun onBack() {
        finish()
    }

    override fun onMenuClick() {

    }

    override fun onMenuClickV2(v: View) {

    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        hideActionBar()
        if (hasTitleBar()) {
            val inflater: LayoutInflater = layoutInflater
            val contentView = inflater.inflate(R.layout.common_base_black_title_activity_layout, null)
            mTitleBar = contentView.findViewById(R.id.titleBar)
            mTitleBar.setBarListener(this)
            val root = contentView.findViewById<ViewGroup>(R.id.content)
            val view = createContentView(inflater)
            if (view == null) {
                inflater.inflate(getContentLayoutId(), root, true)
            } else {
                root.addView(view)
            }
            setContentView(contentView)
        } else {
            setContentView(getContentLayoutId())
        }
        // Runs after setContentView in both branches, so subclasses can find their views.
        initViews(savedInstanceState)
    }
}
