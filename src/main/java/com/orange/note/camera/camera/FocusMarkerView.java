/*
 * Draws the camera's focus marker for the cameraview library. onAttach inflates the marker layout
 * and keeps its container and fill views, so it must run before either focus callback. Focus start
 * shrinks the container from 1.36 to 1.0 in 300 ms. Focus end then fades it out, or on failure
 * grows it back and fades it later.
 */
package com.orange.note.camera.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.note.camera.R;
import com.otaliastudios.cameraview.markers.AutoFocusMarker;
import com.otaliastudios.cameraview.markers.AutoFocusTrigger;

public class FocusMarkerView implements AutoFocusMarker {
    private View markerContainer;
    private View markerFill;

    private static void animateMarker(@NonNull View view, float scale, float alpha, long duration, long delay, @Nullable Animator.AnimatorListener listener) {
        // view.animate() returns the same animator for a view, so the listener and start delay are
        // set on every call; passing null and 0 clears what the failure sequence left behind.
        view.animate().scaleX(scale)
                .scaleY(scale)
                .alpha(alpha)
                .setDuration(duration)
                .setStartDelay(delay)
                .setListener(listener)
                .start();
    }

    @Override
    public void onAutoFocusStart(@NonNull AutoFocusTrigger method, @NonNull PointF point) {
        markerContainer.clearAnimation();
        markerFill.clearAnimation();
        markerContainer.setScaleX(1.36F);
        markerContainer.setScaleY(1.36F);
        markerContainer.setAlpha(1.0F);
        animateMarker(markerContainer, 1.0F, 1.0F, 300, 0, null);
    }

    @Nullable
    @Override
    public View onAttach(@NonNull Context context, @NonNull ViewGroup container) {
        View marker = LayoutInflater.from(context).inflate(R.layout.camera_view_camera_auto_focus_marker, container, false);
        markerContainer = marker.findViewById(R.id.focusMarkerContainer);
        markerFill = marker.findViewById(R.id.focusMarkerFill);
        return marker;
    }

    @Override
    public void onAutoFocusEnd(@NonNull AutoFocusTrigger method, boolean success, @NonNull PointF point) {
        if (success) {
            animateMarker(markerContainer, 1f, 0f, 500, 0, null);
        } else {
            // Failure runs 500 ms back to 1.36 at full opacity, then after a 1000 ms pause fades
            // over 200 ms, about 1.7 s in all.
            animateMarker(markerContainer, 1.36f, 1f, 500, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animateMarker(markerContainer, 1.36f, 0f, 200, 1000, null);
                }
            });
        }
    }
}
