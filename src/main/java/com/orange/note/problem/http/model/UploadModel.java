/*
 * Holds the imgUrl string returned for an image upload.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

@Keep
public class UploadModel {
    public String imgUrl;
}
