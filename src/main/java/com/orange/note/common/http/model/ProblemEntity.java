/*
 * Carries one problem record as public fields. It is Serializable so it can be written with Java
 * serialization, and the nested size, tag and similar-question types are Serializable too, so a
 * whole object graph serializes. clone copies another instance's fields into this one.
 */
package com.orange.note.common.http.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ProblemEntity implements Serializable {

    public String createDate;
    public String countTime;
    public String imgUrl;
    public String originalUrl;
    public SizeEntity originalUrlSize;
    public String rightUrl;
    public SizeEntity rightUrlSize;
    public String problemId;
    /**
     * Primitive int and boolean fields keep Java's defaults of 0 and false when nothing sets them,
     * while the Integer questionId below can stay null.
     */
    public int imgWidth;
    public int imgHight;
    public String problem_type;
    // 题目内容
    public String question;
    // 答案内容
    public String answer;

    public boolean master;

    public String master_390;
    // 是否有相似题
    public boolean hasSimilar;
    // 标签列表
    public List<TagViewEntity> tagList;

    public List<TagViewEntity> moreTagList;

    public List<String> imgUrlList;

    public List<SizeEntity> imgUrlListSize;

    public List<String> originalUrlList;

    public List<SizeEntity> originalUrlListSize;

    public List<String> rightUrlList;

    public List<SizeEntity> rightUrlListSize;
    // 是否展开
    public boolean isUnfold;

    public String remark;

    public boolean matchQuestionRepo;

    public List<SimilarQuestionEntity> similarList;

    public boolean useQuestionRepo;

    public int rightTimes;

    public int wrongTimes;

    public String courseType;

    public Integer questionId;



    /**
     * Copies into this existing object rather than creating a new one, and needs a non-null
     * source. Lists and SizeEntity objects are shared by reference, so a change made to a list
     * through either object shows in both. master_390, isUnfold and similarList are not assigned
     * here, so they keep this object's own values.
     */
    public void clone(ProblemEntity entity) {
        this.createDate = entity.createDate;
        this.countTime = entity.countTime;
        this.imgUrl = entity.imgUrl;
        this.originalUrl = entity.originalUrl;
        this.originalUrlSize = entity.originalUrlSize;
        this.rightUrl = entity.rightUrl;
        this.rightUrlSize = entity.rightUrlSize;
        this.problemId = entity.problemId;
        this.imgWidth = entity.imgWidth;
        this.imgHight = entity.imgHight;
        this.problem_type = entity.problem_type;
        this.question = entity.question;
        this.answer = entity.answer;
        this.master = entity.master;
        this.hasSimilar = entity.hasSimilar;
        this.tagList = entity.tagList;
        this.moreTagList = entity.moreTagList;
        this.imgUrlList = entity.imgUrlList;
        this.imgUrlListSize = entity.imgUrlListSize;
        this.originalUrlList = entity.originalUrlList;
        this.originalUrlListSize = entity.originalUrlListSize;
        this.rightUrlList = entity.rightUrlList;
        this.rightUrlListSize = entity.rightUrlListSize;
        this.remark = entity.remark;
        this.matchQuestionRepo = entity.matchQuestionRepo;
        this.useQuestionRepo = entity.useQuestionRepo;
        this.rightTimes = entity.rightTimes;
        this.wrongTimes = entity.wrongTimes;
        this.courseType = entity.courseType;
        this.questionId = entity.questionId;
    }

}
