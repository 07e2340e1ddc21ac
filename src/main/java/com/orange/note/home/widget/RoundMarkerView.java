/*
 * Chart marker that only inflates the given layout resource; the lint suppression covers its lack
 * of the standard view constructors.
 */
package com.orange.note.home.widget;

import android.annotation.SuppressLint;
import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

@SuppressLint("ViewConstructor")
public class RoundMarkerView extends MarkerView {
    public RoundMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
