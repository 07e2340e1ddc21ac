package com.orange.note.camera.http.model;

import java.util.List;

/**
 * Answer of the automatic frame detection: the boxes found on the picture.
 */
public class AutoRectModel {
    public List<List<Integer>> boxes;
}
