/*
 * Fills StudentStudyReportActivity's fields from its launch intent on inject. The int studentId
 * and the string studentName keep their current values when their extras are absent. classModel,
 * subjectModel and the four lists become null.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentStudyReportActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentStudyReportActivity substitute = (StudentStudyReportActivity)target;
    substitute.studentId = substitute.getIntent().getIntExtra("studentId", substitute.studentId);
    // The name is looked up only when the intent has an extras bundle. getString with a default
    // then returns the field's old value when the key is missing.
    substitute.studentName = substitute.getIntent().getExtras() == null ? substitute.studentName : substitute.getIntent().getExtras().getString("studentName", substitute.studentName);
    substitute.classModel = substitute.getIntent().getParcelableExtra("classModel");
    // Unlike classModel, which is read as a parcelable extra, subjectModel is read as a
    // Serializable and cast to SubjectModel.
    substitute.subjectModel = (com.orange.note.home.http.model.SubjectModel) substitute.getIntent().getSerializableExtra("subjectModel");
    substitute.coursewareIdList = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareIdList");
    substitute.coursewareNameList = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareNameList");
    substitute.coursewareHomeworkIdList = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareHomeworkIdList");
    substitute.coursewareHomeworkNameList = (java.util.ArrayList<java.lang.String>) substitute.getIntent().getSerializableExtra("coursewareHomeworkNameList");
  }
}
