package com.orange.note.problem.converter;

import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.http.model.NewTagModel;

/**
 * A picked tag (TagItemBO, as the tag pickers return it) as the tag model the tag lists show and
 * send: title is the tag's value, code its code, selected its checked flag.
 */
public class TagConverter<F extends TagItemBO, T extends NewTagModel.ChildrenTagModel> {

    public NewTagModel.ChildrenTagModel convert(TagItemBO item) {
        NewTagModel.ChildrenTagModel tag = new NewTagModel.ChildrenTagModel();
        tag.tagValue = item.title;
        tag.tagCode = item.code;
        tag.isChecked = item.selected ? 1 : 0;
        return tag;
    }
}
