/*
 * Draws live pen points on a DrawView. Real-time dots from the connected pen are posted to a
 * main-thread handler, and each point is drawn in fixed blue at width 1 along with its own line
 * width. initView disables DataReceiveInit and registers the listener, and onDestroy drops queued
 * messages, unregisters and re-enables. A confirm result from the activity-scoped ConfirmPresenter
 * clears and redraws the view. Batch dots are ignored.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalrilor.bpen.model.PointData;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.action.PenManager;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.home.DataReceiveInit;
import com.orange.note.home.R;
import com.orange.note.home.viewmodel.ConfirmPresenter;
import com.orange.note.home.widget.pen.bbb.DrawView;
import com.orange.note.pen.internal.BaseDotModel;
import com.orange.note.pen.internal.DotListener;

import java.util.HashMap;

public class BBBDrawFragment extends BaseFragment {
    private DrawView dv_draw;
    /**
     * These fixed values are passed on every drawPoint call, and nothing here changes them.
     */
    int penColor = Color.BLUE;
    int penWidth = 1;
    /**
     * Handed to DrawView through setBitmapCache. The fragment keeps the reference, so the map
     * lives as long as the fragment.
     */
    HashMap<String, Bitmap> bmp_list = new HashMap<String, Bitmap>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                PointData pointData =(PointData) msg.obj;
                drawData(pointData);
            }
        }
    };

    public void drawData(PointData pdata) {
        if(pdata == null) return;
        // A point that ends a stroke is not drawn.
        if(pdata.isStroke_end()) return;
        // dv_draw has no null check. This works because initView assigns it before it registers
        // the listener that feeds this method.
        dv_draw.drawPoint(pdata,penColor,penWidth,pdata.getlinewidth());
        dv_draw.invalidate();
    }

    private final DotListener onDataReceiveListener = new DotListener() {
        @Override
        public void onRealTimeDot(BaseDotModel beanDot) {
             Message m = Message.obtain();
             // The handler casts this to PointData, so the pen must supply that type.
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
        return R.layout.home_fragment_bbb_draw;
    }

    @Override
    protected void initView(View view) {
        dv_draw = view.findViewById(R.id.dv_draw);
        dv_draw.setBitmapCache(bmp_list);
        dv_draw.setVisibility(View.VISIBLE);

        // Stays off while this fragment is alive, and onDestroy turns it back on.
        DataReceiveInit.Companion.setEnabled(false);

        // Only a pen connected at this moment is listened to.
        if (PenManager.getInstance().isConnected()) {
            PenManager.getInstance().getCurrentPen().addDotListener(onDataReceiveListener);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfirmPresenter mPresenter = ViewModelProviders.of(requireActivity()).get(ConfirmPresenter.class);
        mPresenter.confirmResult.observe(this, new Observer<Result2<Boolean>>() {
            @Override
            public void onChanged(Result2<Boolean> booleanLiveResult) {
                // This assumes initView has already assigned dv_draw.
                dv_draw.clear();
                dv_draw.invalidate();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending points so none is drawn after destroy.
        handler.removeCallbacksAndMessages(null);
        // The listener is removed only if the pen is still connected.
        if (PenManager.getInstance().isConnected()) {
            PenManager.getInstance().getCurrentPen().removeDotListener(onDataReceiveListener);
        }

        DataReceiveInit.Companion.setEnabled(true);
    }
}
