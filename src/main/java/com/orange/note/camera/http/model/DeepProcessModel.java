/*
 * Holds image size, an inside box, a list of boxes and the dewarp and hand-clear image URLs.
 */
package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class DeepProcessModel {

    public int width;
    public int height;

    public BoxModel insideBox;

    public List<BoxModel> boxList;

    public String dewarpImgUrl;

    public String handClearImgUrl;

    /**
     * Marked transient, so serialization that honours the modifier leaves both local paths out.
     */
    public transient String localDewarpImgPath;

    public transient String localHandClearImgPath;
}
