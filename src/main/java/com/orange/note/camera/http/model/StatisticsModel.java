/*
 * Holds a single flag telling whether the oral-math audio may play.
 */
package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

@Keep
public class StatisticsModel {

    public boolean canPlay;//是否播放口算音频
}
