/*
 * Copies the fragment's argument Bundle into its routed fields: classId and coursewareId as ints,
 * name as a string, and head and reviseRankVOList as serializable values cast to ArrayList, each
 * read under the key matching its field name.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ReviseReportFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a ReviseReportFragment whose arguments are already set, because every
    // field is read through getArguments().
    ReviseReportFragment substitute = (ReviseReportFragment)target;
    substitute.classId = substitute.getArguments().getInt("classId");
    substitute.coursewareId = substitute.getArguments().getInt("coursewareId");
    substitute.name = substitute.getArguments().getString("name");
    substitute.head = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("head");
    substitute.reviseRankVOList = (java.util.ArrayList<com.orange.note.home.http.model.ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean>)substitute.getArguments().getSerializable("reviseRankVOList");
  }
}
