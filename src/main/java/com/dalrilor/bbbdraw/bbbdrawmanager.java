/*
 * Draws pen point data onto an Android Canvas through native code. The constructor gets a native
 * handle from init, and DrawLine passes that handle, the page and screen sizes and the pen width
 * to CDrawLine.
 */
package com.dalrilor.bbbdraw;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Keep;

import com.dalrilor.bpen.model.PointData;

@Keep
public class bbbdrawmanager {
    /**
     * Handle returned by the native init; it is set once here and given to every CDrawLine call.
     */
    private long mNativehandler;
    public bbbdrawmanager() {
        mNativehandler = init();
    }
    public void DrawLine(Canvas canvas, PointData pdata, Paint paint, float page_width, float page_height,float page_width_forscreen, float page_height_forscreen,float penwidth) {CDrawLine(mNativehandler, canvas, pdata, paint, page_width, page_height,page_width_forscreen, page_height_forscreen, penwidth);


    }
    public native void CDrawLine(long handler, Canvas pagecanvas, PointData pdata, Paint pgen, float width, float height ,float widthforscreen, float heightforscreen,float widthrate);
    private native long init();
}
