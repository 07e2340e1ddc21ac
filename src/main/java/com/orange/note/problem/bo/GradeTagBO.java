package com.orange.note.problem.bo;

import java.util.List;

/**
 * A group of tags picked together (a grade's students, a tag kind): its name and hint, its code,
 * whether several may be picked, whether one is required, and its tags.
 */
public class GradeTagBO {
    public String name;
    public String hint;
    public String code;
    public boolean multiple;
    public boolean required;
    public boolean moreTag;
    public List<TagItemBO> tags;
}
