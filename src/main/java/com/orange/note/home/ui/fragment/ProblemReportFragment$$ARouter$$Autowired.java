/*
 * Copies the "head" and "problemRankVOList" arguments into the fragment's @Autowired fields when
 * ARouter injects it. Both are read with getSerializable and cast to ArrayList, so they must have
 * been stored as serializable lists, and the fragment must have an arguments Bundle.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ProblemReportFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ProblemReportFragment substitute = (ProblemReportFragment)target;
    substitute.head = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("head");
    substitute.problemRankVOList = (java.util.ArrayList<com.orange.note.home.http.model.ExamClassAcademicModel.TabVOSBean.ProblemRankVOListBean>)substitute.getArguments().getSerializable("problemRankVOList");
  }
}
