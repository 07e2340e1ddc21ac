/*
 * Layout that reports horizontal swipes over itself or its children to a FlingListener. One
 * GestureDetector is fed from two places: the layout's own onTouchEvent, and touch listeners put
 * on each child just before the first draw. A fling counts when the finger ends more than 100
 * pixels left or right of where it started.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class GestureRelativeLayout extends RelativeLayout {

    private static final int FLING_THRESHOLD = 100;
    private GestureDetector gestureDetector;

    private FlingListener flingListener;

    public GestureRelativeLayout(Context context) {
        super(context);
        initGestures();
    }

    public GestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public GestureRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures();
    }

    /**
     * Calling this again builds a new detector and queues another pre-draw pass over the children.
     */
    public void initGestures() {
        // Being clickable makes the layout consume ACTION_DOWN, so it keeps receiving the rest of
        // the gesture that the detector needs to see a fling.
        setClickable(true);
        gestureDetector = new GestureDetector(getContext(), new FlingGestureListener(), null, true);
        // 首次绘制前给所有子 View 挂上手势识别
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only children present at this first pre-draw get the listener; views added later
                // are not hooked.
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = getChildAt(i);
                    childView.setOnTouchListener(new OnTouchListener() {
                                                     @Override
                                                     public boolean onTouch(View v, MotionEvent event) {
                                                         return gestureDetector.onTouchEvent(event);
                                                     }
                                                 }
                    );
                }
                // The listener removes itself so children are hooked only once; returning false
                // cancels this one drawing pass.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setOnFlingListener(FlingListener listener) {
        this.flingListener = listener;
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Raw screen X keeps the distance the same whether the events came through a child or
            // the layout. Example: start 300 and end 450 give 150, which is over 100, so it counts
            // as a right fling.
            float offsetX = e2.getRawX() - e1.getRawX();
            if (offsetX > FLING_THRESHOLD) {
                // right gesture
                if (flingListener != null) {
                    flingListener.onFlingRight();
                }
                // A fling past the threshold is consumed even when no listener is set.
                return true;
            } else if (e1.getRawX() - e2.getRawX() > FLING_THRESHOLD) {
                // left gesture
                if (flingListener != null) {
                    flingListener.onFlingLeft();
                }
                return true;
            }

            // Shorter or purely vertical flings fall through to the default handling.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public interface FlingListener {
        void onFlingRight();

        void onFlingLeft();
    }
}
