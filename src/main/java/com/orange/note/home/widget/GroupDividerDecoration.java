/*
 * Draws solid bars in the gaps a RecyclerView leaves above its items, which gives a divider
 * between groups in a list. getItemOffsets opens a gap of dividerHeight dp above every item except
 * adapter position 0. onDraw paints a rectangle of the same height into each such gap, inset
 * horizontally by the list padding plus dividerMargin. Both methods convert the height the same
 * way, so the rectangle exactly fills the gap. The chained setters only change fields or the
 * paint, and they take effect on the RecyclerView's next layout or draw.
 */
package com.orange.note.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <pre>
 *     desc   : 通常用于分组的分割线.画布为画板,画笔为颜料,画布是按层堆上去的,所以后画的画会遮盖先画的画.
 *     需要的是分割线
 * </pre>
 */
public class GroupDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Height in dp; the (int) cast before conversion drops any fraction, so 2.5 is used as 2 dp.
     */
    private float dividerHeight = 20;
    /**
     * Horizontal inset in pixels, applied on both sides without dp conversion.
     */
    private float dividerMargin = 0;
    private Paint paint;
    private int dividerColor = 0xfff3f3f3;
    private Context context;

    public GroupDividerDecoration(Context mContext) {
        this.context = mContext;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dividerColor);
    }

    /**
     * 将dp值转换为px值，保证尺寸大小不变
     */
    private int dpToPx(int dp) {
        // Scales by the screen density and truncates, e.g. 20 dp at density 2.75 gives 55 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 为顶部增加高度留位置
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // 除第一个item外，每个item顶部留出分割线的位置
        int position = parent.getChildAdapterPosition(view);
        // Only the item at adapter position 0 gets no gap. Every other item is pushed down by the
        // divider height.
        if (position != 0) {
            outRect.top = dpToPx((int) dividerHeight);
        }
    }


    /**
     * Runs before the items are drawn, so the bars lie beneath the item views; with dividerHeight
     * 20 dp at density 2, a child whose top is at 300 px gets a bar from y 260 to 300.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);

            // 除第一个item外，在每个item顶部绘制分割线
            if (position != 0) {
                float height = dpToPx((int) dividerHeight);
                float top = view.getTop() - height;
                float bottom = view.getTop();
                float right = parent.getWidth() - parent.getPaddingRight() - dividerMargin;
                float left = parent.getPaddingLeft() + dividerMargin;

                // 左上右下，和原点在左上角的坐标系匹配
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 分割线高度
     */
    public GroupDividerDecoration setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    /**
     * 分割线色值
     */
    public GroupDividerDecoration setDividerColor(int dividerColor) {
        paint.setColor(dividerColor);
        return this;
    }

    /**
     * 分割线左右间距
     */
    public GroupDividerDecoration setDividerMargin(float dividerMargin) {
        this.dividerMargin = dividerMargin;
        return this;
    }
}
