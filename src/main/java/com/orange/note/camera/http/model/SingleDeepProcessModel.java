package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

/** The deep-process answer for one page: the flattened picture, its hand-cleared copy and the page box. */
@Keep
public class SingleDeepProcessModel {

    public String dewarpImgUrl;

    public String handClearImgUrl;

    public BoxModel box;
}
