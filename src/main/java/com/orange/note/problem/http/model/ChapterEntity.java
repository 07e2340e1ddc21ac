/*
 * Textbook chapter with its edition id, its order kept as a string, and its units.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ChapterEntity {
    public String chapterId;
    public String chapterName;
    public String editionId;
    public String chapterOrder;
    public List<UnitEntity> units;
}
