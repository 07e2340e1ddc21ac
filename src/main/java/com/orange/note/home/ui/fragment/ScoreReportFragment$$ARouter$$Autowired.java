/*
 * Copies the fragment's launch arguments into the matching ScoreReportFragment fields: the two ids
 * as ints and the column titles and score rows as serialized lists. It needs the fragment to have
 * an arguments bundle; a missing int key reads as 0 and a missing list as null.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ScoreReportFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ScoreReportFragment substitute = (ScoreReportFragment)target;
    // Bundle.getInt yields 0 when the key is absent, so classId and coursewareId become 0 rather
    // than failing.
    substitute.classId = substitute.getArguments().getInt("classId");
    substitute.coursewareId = substitute.getArguments().getInt("coursewareId");
    substitute.head = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("head");
    substitute.scoreRankVOList = (java.util.ArrayList<com.orange.note.home.http.model.ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean>)substitute.getArguments().getSerializable("scoreRankVOList");
  }
}
