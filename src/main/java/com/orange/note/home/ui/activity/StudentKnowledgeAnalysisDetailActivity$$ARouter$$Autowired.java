/*
 * Fills StudentKnowledgeAnalysisDetailActivity's fields from the intent it was started with, when
 * inject is called. Only studentId keeps its current value when its extra is absent. The two
 * parcelable models and the four string lists become null instead.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentKnowledgeAnalysisDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentKnowledgeAnalysisDetailActivity substitute = (StudentKnowledgeAnalysisDetailActivity)target;
    substitute.classModel = substitute.getIntent().getParcelableExtra("classModel");
    substitute.subjectModel = substitute.getIntent().getParcelableExtra("subjectModel");
    substitute.studentId = substitute.getIntent().getIntExtra("studentId", substitute.studentId);
    // Each list is read as a Serializable and cast to an ArrayList of String without checking its
    // elements. The keys end in List while the fields do not; for example, coursewareIdList fills
    // coursewareIds.
    substitute.coursewareIds = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareIdList");
    substitute.coursewareNames = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareNameList");
    substitute.coursewareHomeworkIds = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareHomeworkIdList");
    substitute.coursewareHomeworkNames = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareHomeworkNameList");
  }
}
