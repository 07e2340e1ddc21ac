/*
 * Floating view that shows one of three connection states by toggling a pen view, a tip label and
 * a progress bar. setState records the state and redraws at once. updateProgress forces the
 * OFFLINE state before moving the bar, so any progress update also switches the view into its
 * offline display. setPenQuantity forwards its value to the pen view unchanged.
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

class FloatPenView : FrameLayout {

    enum class ConnectionState {
        CONNECTING, DISCONNECTION, OFFLINE
    }

    private var penView: PenView? = null
    private var tipsView: TextView? = null
    private var progressBar: ProgressBar?=null

    /**
     * Defaults to DISCONNECTION, which the constructor applies once the child views are found.
     */
    private var state: ConnectionState = ConnectionState.DISCONNECTION

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.home_view_float_pen_window, this, true)
        penView = findViewById(R.id.pen_view)
        tipsView = findViewById(R.id.tv_tips)
        progressBar = findViewById(R.id.progress_bar)

        // Runs after the findViewById calls so updateStateViews has views to change; before that,
        // the null-safe calls would do nothing.
        setState(state)
    }

    private fun updateStateViews() {
        // CONNECTING shows only the pen view; the other two states show the label with different
        // two-line text, and only OFFLINE also shows the progress bar.
        when (state) {
            ConnectionState.CONNECTING -> {
                penView?.visibility = View.VISIBLE
                tipsView?.visibility = View.GONE
                progressBar?.visibility = View.GONE
            }
            ConnectionState.DISCONNECTION -> {
                penView?.visibility = View.GONE
                tipsView?.visibility = View.VISIBLE
                tipsView?.text = "添加\n智慧笔"
                progressBar?.visibility = View.GONE
            }
            ConnectionState.OFFLINE -> {
                penView?.visibility = View.GONE
                tipsView?.visibility = View.VISIBLE
                tipsView?.text = "离线\n处理中"
                progressBar?.visibility = View.VISIBLE
            }
            else->{}
        }
    }

    fun updateProgress(progress:Int){
        if(state!=ConnectionState.OFFLINE){
            setState(ConnectionState.OFFLINE)
        }
        progressBar?.progress = progress
    }

    fun setPenQuantity(quantity: Int) {
        penView?.setQuantity(quantity)
    }

    fun getState() = state
    fun setState(state: ConnectionState) {
        this.state = state
        updateStateViews()
    }

}
