/*
 * Copies launch arguments into a WorkBookScoreReportFragment's fields: three ints, one string and
 * two serialized lists, each read from the fragment's arguments Bundle under the key matching the
 * field name.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WorkBookScoreReportFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  /**
   * The target must be a WorkBookScoreReportFragment whose arguments are set; an absent int key
   * yields 0, and an absent string or list key leaves that field null.
   */
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WorkBookScoreReportFragment substitute = (WorkBookScoreReportFragment)target;
    substitute.chapterId = substitute.getArguments().getInt("chapterId");
    substitute.classId = substitute.getArguments().getInt("classId");
    substitute.coursewareId = substitute.getArguments().getInt("coursewareId");
    substitute.name = substitute.getArguments().getString("name");
    substitute.head = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("head");
    substitute.scoreRankVOList = (java.util.ArrayList<com.orange.note.home.http.model.ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean>)substitute.getArguments().getSerializable("scoreRankVOList");
  }
}
