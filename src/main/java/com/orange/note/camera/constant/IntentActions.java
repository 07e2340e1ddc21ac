/*
 * Holds three action string constants, so the code that sends an action and the code that filters
 * for it share one value.
 */
package com.orange.note.camera.constant;

public class IntentActions {

    public static final String CROP_ORIGINAL_IMAGE_ACTION = "CROP_ORIGINAL_IMAGE";

    public static final String REFRESH_OCR_QUESTION_ACTION = "ACTION_REFRESH_OCR_QUESTION";

    public static final String FINISH_MATCH_PROBLEM_ACTION = "FINISH_MATCH_PROBLEM_ACTIVITY";
}
