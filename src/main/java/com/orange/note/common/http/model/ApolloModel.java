/*
 * Holds a flat set of named values that Gson fills from a JSON object. @SerializedName ties each
 * dotted, hyphenated or underscored JSON key to a Java field, and any key absent from the JSON
 * leaves its field null.
 */
package com.orange.note.common.http.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ApolloModel {


    public String https;
    @SerializedName("https_h5")
    public String httpsH5;

    @SerializedName("h5.help.url")
    public String h5HelpUrl;

    @SerializedName("page-vip")
    public String pageVip;

    @SerializedName("student.problemlist.url")
    public String studentProblemlistUrl;

    @SerializedName("teacher.problemlist.url")
    public String teacherProblemlistUrl;

    @SerializedName("problem_match_pre")
    public String problemMatchPre;

    @SerializedName("host_white_list")
    public String hostWhiteList;

    @SerializedName("teacher.invite.url")
    public String teacherInviteUrl;

    @SerializedName("print_packages")
    public String printPackages;

    @SerializedName("settings.matchProblem")
    public String settingsMatchProblem;

    @SerializedName("settings.skew.angle")
    public String settingsSkewAngle;

    @SerializedName("settings.adjustSkew")
    public String settingsAdjustSkew;

    public String newImageCutView;

    @SerializedName("problem.html.template")
    public String problemHtmlTemplate;

    /**
     * Declared as Object, so Gson builds whatever JSON arrives here: a map for an object, a list
     * for an array, a String, a Double for a number, or a Boolean.
     */
    @SerializedName("problem.html.tag")
    public Object problemHtmlTag;

    @SerializedName("page.guoli")
    public String pageGuoli;

    @SerializedName("page.problemlist.h5")
    public String pageProblemListH5;

    @SerializedName("page.problemlist.h5.url")
    public String pageProblemListH5Url;

    @SerializedName("image.eraser")
    public String imageEraser;

    @SerializedName("image.thresholding")
    public String imageThresholding;

    /**
     * Kept as a String even where the value reads as a number. Gson's string adapter accepts a
     * JSON number and stores its text, so callers parse it themselves.
     */
    @SerializedName("image.upload.maxSize")
    public String imageUploadMaxSize;

    @SerializedName("teacher.testPaperDetail.url")
    public String teacherTestPaperDetailUrl;

    @SerializedName("appstore_review_version")
    public String appstoreReviewVersion;

    public String teacherConfigVersion;

}
