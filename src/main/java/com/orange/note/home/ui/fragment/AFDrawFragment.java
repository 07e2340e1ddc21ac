/*
 * Draws live strokes from the connected pen. Real-time dots arrive on the pen's listener, go to a
 * main-thread handler and are added to a SignatureView in a CanvasFrame that is built after the
 * first layout. initView disables DataReceiveInit and registers the listener, and onDestroy undoes
 * both and drops queued dots. A confirm result from the activity-scoped ConfirmPresenter clears
 * the drawing. Batch dots are ignored.
 */
package com.orange.note.home.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.afpensdk.structure.AFDot;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.action.PenManager;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.home.DataReceiveInit;
import com.orange.note.home.R;
import com.orange.note.home.viewmodel.ConfirmPresenter;
import com.orange.note.home.widget.signature.CanvasFrame;
import com.orange.note.home.widget.signature.SignatureView;
import com.orange.note.home.widget.signature.ImageMatrixTouchListener;
import com.orange.note.pen.internal.BaseDotModel;
import com.orange.note.pen.internal.DotListener;

public class AFDrawFragment extends BaseFragment {

    public LinearLayout freeDrawLayout;
    SignatureView mStrokeView;
    CanvasFrame canvasFrame;

    /**
     * Bound to the main looper so that addDot runs on the UI thread, whatever thread delivers the
     * dots. Only what == 0 is handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AFDot afDot = (AFDot) msg.obj;
                drawData(afDot);
            }
        }
    };

    public void drawData(AFDot afdot) {
        // Dots that arrive before the posted Runnable has created the canvas are dropped.
        if (mStrokeView == null) {
            return;
        }
        mStrokeView.addDot(afdot);
    }

    private final DotListener onDataReceiveListener = new DotListener() {
        @Override
        public void onRealTimeDot(BaseDotModel beanDot) {
            Message m = Message.obtain();
            // The handler casts this to AFDot, so the pen must supply that type as
            // sourcePointData.
            m.obj = beanDot.sourcePointData;
            m.what = 0;
            handler.sendMessage(m);
        }

        @Override
        public void onBatchDot(BaseDotModel dot) {
            //批量数据
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_afpen_draw;
    }

    @Override
    protected void initView(View view) {
        freeDrawLayout = view.findViewById(R.id.note);

        // Stays off while this fragment is alive, and onDestroy turns it back on.
        DataReceiveInit.Companion.setEnabled(false);

        // The listener is registered only if a pen is already connected here, so a pen that
        // connects later sends no dots to this fragment.
        if (PenManager.getInstance().isConnected()) {
            PenManager.getInstance().getCurrentPen().addDotListener(onDataReceiveListener);
        }

        // The canvas is created in a posted Runnable, which runs after initView returns.
        freeDrawLayout.post(new Runnable() {
            @Override
            public void run() {
                canvasFrame = new CanvasFrame(requireActivity());
                mStrokeView = canvasFrame.signatureView;
                freeDrawLayout.addView(canvasFrame);

                canvasFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first means the touch listener is created once,
                        // from the first layout, and later layouts don't replace it.
                        canvasFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Gets both the container size and the canvas's measured size, so it can
                        // move or scale the canvas relative to the container.
                        freeDrawLayout.setOnTouchListener(new ImageMatrixTouchListener(
                                canvasFrame,
                                freeDrawLayout.getWidth(),
                                freeDrawLayout.getHeight(),
                                canvasFrame.getMeasuredWidth(),
                                canvasFrame.getMeasuredHeight()
                        ));
                    }
                });

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the presenter is scoped to the activity, confirmations from anything else in
        // that activity reach this fragment too.
        ConfirmPresenter mPresenter = ViewModelProviders.of(requireActivity()).get(ConfirmPresenter.class);
        mPresenter.confirmResult.observe(this, new Observer<Result2<Boolean>>() {
            @Override
            public void onChanged(Result2<Boolean> booleanLiveResult) {
                // A confirm result can arrive before the posted Runnable has built the canvas.
                if (mStrokeView == null) {
                    return;
                }
                mStrokeView.clear();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued dot messages so that none is drawn after destroy.
        handler.removeCallbacksAndMessages(null);
        // The listener is removed only if the pen is still connected at this point.
        if (PenManager.getInstance().isConnected()) {
            PenManager.getInstance().getCurrentPen().removeDotListener(onDataReceiveListener);
        }
        DataReceiveInit.Companion.setEnabled(true);
    }
}
