/*
 * Image view that overlays recognized arithmetic items on a photo. Items whose result is 1 get an
 * icon, and every other item gets a tinted box with a numbered badge. Item boxes come in
 * normalized image coordinates and are mapped through the image matrix to view pixels, for drawing
 * and for tap hit-testing alike. Wrong items are indexed from 0 in list order; selectItem,
 * scrollToItem and the tap callback all share that index. Scrolling slides the whole view upward
 * with a translation animation.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.orange.note.camera.R;
import com.orange.note.camera.http.model.MathOralModel;
import com.orange.note.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MathOralImageView extends androidx.appcompat.widget.AppCompatImageView {

    public MathOralImageView(Context context) {
        super(context);
        initView(context);
    }

    public MathOralImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MathOralImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    /**
     * Only grows: setItems appends and nothing here clears it, so a second setItems call draws
     * both lists.
     */
    private final List<MathOralModel.ItemListModel> items = new ArrayList<>();
    private GestureDetector gestureDetector;
    // 选中的错题
    private int selectedIndex = -1;
    private Bitmap correctIcon;
    private ClickRectListener clickListener;

    /**
     * Keeps item order, so position n is the n-th item whose result is not 1.
     */
    private List<MathOralModel.ItemListModel> getWrongQuestionList() {
        List<MathOralModel.ItemListModel> result = new ArrayList<>();
        for (MathOralModel.ItemListModel itemListModel : items) {
            // A null result counts as wrong, the same as any value other than 1.
            if (itemListModel.result == null || itemListModel.result != 1) {
                result.add(itemListModel);
            }
        }
        return result;
    }

    private void initView(Context context) {
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#E9704A"));
        // This text size sets the badge number's size and baseline in onDraw.
        paint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.dp_8));

        correctIcon = BitmapFactory.decodeResource(getResources(), R.drawable.camera_icon_correct_right);

        gestureDetector = new GestureDetector(getContext(), new TapGestureListener(), null, true);
    }

    public void setItems(List<MathOralModel.ItemListModel> rectFBeanList) {
        // A null or empty list is ignored, leaving earlier items and the drawing unchanged.
        if (rectFBeanList == null || rectFBeanList.size() <= 0) {
            return;
        }
        items.addAll(rectFBeanList);
        invalidate();
    }

    /**
     * 选中第 index 道错题并滚动到该题位置
     */
    public void selectItem(int index) {
        List<MathOralModel.ItemListModel> wrongQuestionList = getWrongQuestionList();
        if (index < 0 || index >= wrongQuestionList.size()) {
            return;
        }

        // selectedIndex is set before scrolling, so scrollToItem sees a selection and does not
        // call back into selectItem.
        selectedIndex = index;
        scrollToItem(index);
    }

    public void resetTranslation() {
        animate().translationY(0).setDuration(300).start();
        // Clears the selection, so the next scrollToItem also selects the item it scrolls to.
        selectedIndex = -1;
    }

    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return null;
        }
        // The image matrix holds the scale type's scaling and offset, so the mapped rect is where
        // the drawable sits in view pixels. Example: a 1000x2000 drawable fitted into a 500x1000
        // view maps to (0, 0, 500, 1000).
        Matrix matrix = getImageMatrix();
        RectF dst = new RectF();
        dst.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(dst);
        return dst;
    }

    public void scrollToItem(int position) {

        List<MathOralModel.ItemListModel> wrongQuestionList = getWrongQuestionList();
        if (position < 0 || CollectionUtils.isCollectionEmpty(wrongQuestionList) || position >= wrongQuestionList.size()) {
            return;
        }

        MathOralModel.BoxModel box = wrongQuestionList.get(position).box;
        RectF rectF = getBitmapRect();
        if (rectF == null) {
            return;
        }
        // Example: bitmap top 100, height 1000 and box top y 0.4 give 100 + 400 - 50 = 450, so the
        // view slides up 450 px and the item's top ends 50 px below the view's top edge.
        int translationY = (int) (rectF.top + box.leftTop.y * rectF.height()) - 50;
        animate().translationY(-translationY).setDuration(300).start();

        // 尚未选中时选中该题
        if (selectedIndex == -1) {
            // selectItem scrolls to the same spot again, but it sets selectedIndex first, so this
            // second pass stops here.
            selectItem(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = getBitmapRect();
        if (rectF == null) {
            return;
        }
        canvas.save();

        if (items.size() > 0) {
            // orderNum counts only wrong items, so badges read 1, 2, 3 while callbacks use a
            // 0-based index; badge n matches index n-1.
            int orderNum = 0;
            for (MathOralModel.ItemListModel listBean : items) {
                MathOralModel.BoxModel itemBean = listBean.box;

                paint.setStyle(Paint.Style.STROKE);
                int left = (int) (rectF.left + itemBean.leftTop.x * rectF.width());
                int right = (int) (rectF.left + itemBean.rightBottom.x * rectF.width());
                int top = (int) (rectF.top + itemBean.leftTop.y * rectF.height());
                int bottom = (int) (rectF.top + itemBean.rightBottom.y * rectF.height());

                if (listBean.result != null && listBean.result == 1) {
                    // 画正确图标
                    rect.setEmpty();
                    // The icon fills the rightmost 50 px of the box, or the whole box when the box
                    // is narrower than that.
                    rect.set(Math.max(right - 50, left), top, right, bottom);
                    canvas.drawBitmap(correctIcon, null, rect, paint);
                } else {
                    // 画序号
                    orderNum++;
                    rect.setEmpty();
                    rect.set(left, top, right, bottom);

                    // The translucent fill is drawn first and the opaque outline over it, so the
                    // border keeps its full colour.
                    paint.setColor(Color.parseColor("#1AE9704A"));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(left, top, right, bottom, paint);

                    paint.setColor(Color.parseColor("#FFE9704A"));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(left, top, right, bottom, paint);

                    paint.setStyle(Paint.Style.FILL);
                    // The radius is half the box's shorter side, capped at dp_5. Example: a 40x16
                    // box with dp_5 of 10 px gives radius 8.
                    canvas.drawCircle(left + (right - left) / 2f, top + (bottom - top) / 2f, Math.min(Math.min(rect.width() / 2f, rect.height() / 2f), getContext().getResources().getDimensionPixelOffset(R.dimen.dp_5)), paint);
                    // This is the offset from rect.top to a baseline that centres the digits
                    // vertically: half the box height, plus half the font's full height, minus its
                    // descent. Example: box height 40 with font metrics top -20 and bottom 5 gives
                    // 20 + 12.5 - 5 = 27.
                    int baselineY = (int) ((rect.bottom - rect.top) / 2 + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2 - paint.getFontMetrics().bottom);
                    paint.setColor(Color.parseColor("#FFFFFF"));
                    float textWidth = paint.measureText(String.valueOf(orderNum));
                    canvas.drawText(String.valueOf(orderNum), rect.left + (rect.width() - textWidth) / 2, rect.top + baselineY, paint);
                }

            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps the whole gesture coming to this view, so the detector can
        // confirm single taps.
        return true;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (items.isEmpty()) {
                return false;
            }
            RectF rectF = new RectF();
            RectF bitmapRect = getBitmapRect();
            if (bitmapRect == null) {
                return false;
            }
            float x = e.getX(), y = e.getY();

            // Counts only the wrong items passed so far, giving the same 0-based index as
            // getWrongQuestionList. Example: for items [wrong, correct, wrong], a tap on the third
            // item reports index 1.
            int errorIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                MathOralModel.ItemListModel listBean = items.get(i);
                MathOralModel.BoxModel itemBean = listBean.box;
                // The int casts match onDraw, so the hit area matches the drawn box.
                rectF.set((int) (bitmapRect.left + itemBean.leftTop.x * bitmapRect.width()),
                        (int) (bitmapRect.top + itemBean.leftTop.y * bitmapRect.height()),
                        (int) (bitmapRect.left + itemBean.rightBottom.x * bitmapRect.width()),
                        (int) (bitmapRect.top + itemBean.rightBottom.y * bitmapRect.height()));
                // Taps inside an item whose result is 1 are skipped, and the loop goes on to the
                // next box.
                if (listBean.result == null || listBean.result != 1) {
                    if (rectF.contains(x, y)) {
                        if (clickListener != null) {
                            clickListener.onRectClick(errorIndex);
                        }
                        return true;
                    }
                    errorIndex++;
                }
            }

            // A tap that hits no wrong box is reported as blank, including a tap on an item whose
            // result is 1.
            if (clickListener != null) {
                clickListener.onBlankClick();
                return true;
            }
            return false;
        }
    }

    public void setOnClickRectListener(ClickRectListener l) {
        this.clickListener = l;
    }

    public interface ClickRectListener {
        void onRectClick(int index);

        void onBlankClick();
    }
}
