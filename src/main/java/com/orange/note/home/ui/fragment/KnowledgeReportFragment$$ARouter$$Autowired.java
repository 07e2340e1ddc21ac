/*
 * Copies the fragment's arguments Bundle into its @Autowired fields, key by key, when ARouter
 * injects the fragment. getArguments() is read for every field, so the fragment must have
 * arguments set. Absent int keys give 0 and absent String keys give null. The two lists are read
 * as Serializable and cast to ArrayList, so they must have been stored as serializable lists.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class KnowledgeReportFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    KnowledgeReportFragment substitute = (KnowledgeReportFragment)target;
    substitute.classId = substitute.getArguments().getInt("classId");
    substitute.coursewareId = substitute.getArguments().getInt("coursewareId");
    substitute.name = substitute.getArguments().getString("name");
    substitute.head = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("head");
    substitute.knowledgeRankVOList = (java.util.ArrayList<com.orange.note.home.http.model.ExamClassAcademicModel.TabVOSBean.KnowledgeRankVOListBean>)substitute.getArguments().getSerializable("knowledgeRankVOList");
  }
}
