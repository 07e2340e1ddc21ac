/*
 * Home page payload: banner, class, student and tag lists, four corner buttons, paging counts, and
 * account values including QQ keys and a login token.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

import com.orange.note.common.http.model.ActionEntity;

import java.util.List;

/**
 * 首页数据模型
 */
@Keep
public class HomeModel {
    public List<ActionEntity.Button> bannerList;

    public List<ClassModel> classList;

    public List<StudentModel> studentList;

    public ButtonModel buttonMap;

    public List<TagModel> tagList;

    public int pageNo;

    public int pageSize;

    public int totalCount;

    public int unbindCount;

    public int remainingDays;

    public String qqAndroidKey;

    public String qqUin;

    public String loginToken;

    /**
     * Four ActionEntity.Button fields, named by corner position.
     */
    @Keep
    public static class ButtonModel {
        public ActionEntity.Button topLeftBtn;

        public ActionEntity.Button topRightBtn;

        public ActionEntity.Button bottomLeftBtn;

        public ActionEntity.Button bottomRightBtn;
    }
}
