/*
 * Finds the nearest enclosing view group whose class is the given type or a subclass of it.
 */
package com.orange.note.layout.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * view 相关小工具
 */
public class ViewUtils {

    /**
     * 获取指定类型的父类
     */
    public static View findAncestorOfClass(View view, Class<?> anticipant) {
        // Null inputs return null. The search starts at the parent, so the view itself is never
        // returned, and it stops once a parent is no longer a ViewGroup.
        if (view == null || anticipant == null) {
            return null;
        }
        while (view.getParent() instanceof ViewGroup) {
            view = (ViewGroup) view.getParent();
            if (anticipant.isAssignableFrom(view.getClass())) {
                return view;
            }
        }
        return null;
    }
}
