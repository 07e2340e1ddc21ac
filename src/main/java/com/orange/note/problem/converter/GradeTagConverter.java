package com.orange.note.problem.converter;

import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.http.model.GradeModel;

/**
 * A grade as a tag item: its name as title, its id as code, its check as selected.
 */
public class GradeTagConverter {

    public TagItemBO convert(GradeModel grade) {
        TagItemBO item = new TagItemBO();
        item.title = grade.gradeName;
        item.code = grade.gradeId;
        item.selected = grade.isChecked;
        return item;
    }
}
