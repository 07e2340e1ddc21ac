/*
 * A callback interface whose single method receives an Animation.
 */
package com.orange.note.crop.callback;

import android.view.animation.Animation;

public interface OnAnimationEndListener {
    void onAnimationEnd(Animation animation);
}
