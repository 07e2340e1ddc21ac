package com.orange.note.camera.constant;

/**
 * Which picture of a problem the camera, crop and edit screens work on (the "mode" extra): the
 * problem's two parts, being added or edited, its original's two parts, its answer's two parts.
 */
public enum CameraMode {
    ADD_PROBLEM_PART_1(1),
    ADD_PROBLEM_PART_2(2),
    EDIT_PROBLEM_PART_1(3),
    EDIT_PROBLEM_PART_2(4),
    ORIGINAL_PART_1(5),
    ORIGINAL_PART_2(6),
    RIGHT_PART_1(7),
    RIGHT_PART_2(8);

    public final int code;

    CameraMode(int code) {
        this.code = code;
    }
}
