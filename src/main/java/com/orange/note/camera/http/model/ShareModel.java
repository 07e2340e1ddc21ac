/*
 * Data for sharing: an image URL, a matched question reused from ImageMatchModel, and answer and
 * stem image URLs.
 */
package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

@Keep
public class ShareModel {

    public String imageUrl;
    public ImageMatchModel.ProblemMatchModel matchQuestion;
    public MatchImageModel matchImage;

    @Keep
    public static class MatchImageModel {

        public String answerImageUrl;
        public String stemImageUrl;
    }




}
