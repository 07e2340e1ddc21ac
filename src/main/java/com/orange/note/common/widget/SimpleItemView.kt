/*
 * Renders a settings-style row with a title, a content text, an arrow icon and a bottom divider,
 * all styled from XML attributes. The three-argument constructor first reads every attribute into
 * the nullable fields, and only then does initView inflate the row layout into this view and apply
 * those values, so the fields must be filled before initView runs. After construction, only the
 * content text can be changed, through setContentText.
 */
package com.orange.note.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.orange.note.common.R

class SimpleItemView : ConstraintLayout {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var arrowView: ImageView? = null
    private var lineView: View? = null

    private var titleText: String? = null
    private var titleColor: Int? = null
    private var titleSize: Float? = null

    private var contentText: String? = null
    private var contentColor: Int? = null
    private var contentSize: Float? = null

    private var arrowVisibility: Int? = null
    private var bottomLineVisible: Boolean? = null


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Missing attributes fall back to defaults: 14dp title and content sizes, a visible arrow
        // and a shown divider.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SimpleItemView)
        titleText = array.getString(R.styleable.SimpleItemView_title_text)
        titleColor = array.getColor(R.styleable.SimpleItemView_title_text_color, Color.parseColor("#333333"))
        // getDimension returns pixels, which is why initView sets text sizes with COMPLEX_UNIT_PX
        // rather than sp.
        titleSize = array.getDimension(R.styleable.SimpleItemView_title_text_size, context.resources.getDimension(R.dimen.dp_14))

        contentText = array.getString(R.styleable.SimpleItemView_content_text)
        contentColor = array.getColor(R.styleable.SimpleItemView_content_text_color, Color.parseColor("#999999"))
        contentSize = array.getDimension(R.styleable.SimpleItemView_content_text_size, context.resources.getDimension(R.dimen.dp_14))

        // The default, View.VISIBLE, is 0, which the mapping in initView also reads as visible.
        arrowVisibility = array.getInt(R.styleable.SimpleItemView_arrow_img_visible, View.VISIBLE)
        bottomLineVisible = array.getBoolean(R.styleable.SimpleItemView_bottom_line_show, true)
        // Recycled before initView, which only uses the copied field values.
        array.recycle()
        initView()
    }

    private fun initView() {

        // With attachToRoot set to true, the layout's views become children of this
        // ConstraintLayout and can be found with findViewById.
        LayoutInflater.from(context).inflate(R.layout.common_view_simple_item, this,true)

        setBackgroundColor(Color.parseColor("#ffffff"))
        // Applies dp_16 of horizontal padding on both sides, truncated to whole pixels, and no
        // vertical padding.
        setPadding(context.resources.getDimension(R.dimen.dp_16).toInt(), 0, context.resources.getDimension(R.dimen.dp_16).toInt(), 0)

        titleView = findViewById(R.id.tv_simple_title)
        contentView = findViewById(R.id.tv_simple_content)
        arrowView = findViewById(R.id.iv_simple_arrow)
        lineView = findViewById(R.id.view_line)

        titleView?.let {
            it.text = titleText
            titleSize?.let {size->
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
            titleColor?.let {color->
                it.setTextColor(color)
            }
        }

        contentView?.let {
            it.text = contentText
            contentSize?.let {size->
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
            contentColor?.let {color->
                it.setTextColor(color)
            }
        }

        // attribute values: 0 = visible, 1 = invisible, 2 = gone
        arrowView?.let {
            // For example, a value of 1 gives INVISIBLE, which keeps the arrow's space, while any
            // value outside 0 to 2, such as 8, is shown as visible.
            it.visibility = when(arrowVisibility){
                0->View.VISIBLE
                1->View.INVISIBLE
                2->View.GONE
                else->View.VISIBLE
            }
        }

        lineView?.let {
            // Only an explicit true shows the divider; otherwise it is hidden with GONE, so it
            // takes no space.
            it.visibility = if(bottomLineVisible==true) View.VISIBLE else View.GONE
        }
    }

    /**
     * Replaces only the displayed text and leaves the XML value held in contentText unchanged.
     */
    public fun setContentText(text: String?){
        contentView?.let {
            it.text = text
        }
    }
}
