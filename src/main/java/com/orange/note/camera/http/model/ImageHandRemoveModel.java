package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

/** The server's hand-writing removal answer: where the cleaned picture is. */
@Keep
public class ImageHandRemoveModel {

    public String handRemoveImgUrl;
}
