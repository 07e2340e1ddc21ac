/*
 * Collects action strings used as lookup keys, each a dot-separated name under the com.orange.note
 * prefix. The values are matched as exact strings. Renaming a constant is harmless, but editing a
 * value cuts off any code still using the old string. Blank lines split the constants into three
 * groups, with no other structure.
 */
package com.orange.note.camera;

public class ServiceActions {
    public static final String GET_PROBLEM_OCR = "com.orange.note.get.problem.ocr";
    public static final String CHECK_DUPLICATE_PROBLEM = "com.orange.note.check.duplicate.problem";
    /**
     * The value keeps the capital V in matchV2, and matching is case-sensitive.
     */
    public static final String IMAGE_UPLOAD_MATCH_V2 = "com.orange.note.image.upload.matchV2";
    public static final String IMAGE_HAND_REMOVE = "com.orange.note.image.hand.remove";
    public static final String PROBLEM_REMATCH_TEXT = "com.orange.note.problem.rematch.text";
    public static final String ADD_PROBLEM_TAG_QUERY = "com.orange.note.addproblem.tag.query";
    public static final String IMAGE_UPLOAD = "com.orange.note.image.upload";
    /**
     * Same rule as above: problemV2 keeps its capital V.
     */
    public static final String SUBMIT_PROBLEM_V2 = "com.orange.note.submit.problemV2";
    public static final String PROBLEM_KNOWLEDGE_SECTION_CANDIDATE = "com.orange.note.problem.knowledge.section.candidate";
    public static final String ADD_PROBLEM_ERROR_CAUSE_TAG = "com.orange.note.add.problem.error.cause.tag";
    public static final String PROBLEM_KNOWLEDGE_CANDIDATE = "com.orange.note.problem.knowledge.candidate";

    public static final String ADD_PROBLEM_CUSTOMER_TAG = "com.orange.note.add.problem.customer.tag";
    public static final String IMAGE_DEEP_PROCESS = "com.orange.note.image.deepprocess";
    public static final String PAPERBABY_AUTO_RECT = "com.orange.note.paperbaby.autorect";
    public static final String SINGLE_IMAGE_DEEP_PROCESS = "com.orange.note.single.image.deepprocess";
    public static final String KNOWLEDGE_VIDEO_STATISTICS = "com.orange.note.knowledge.video.statistics";

    public static final String MATHORAL_CORRECT = "com.orange.note.mathoral.correct";
    public static final String QUERY_ALL_SUBJECT = "com.orange.note.query.all.subject";
    public static final String ADD_SUBJECT = "com.orange.note.add.subject";
}
