/*
 * Copies StudentWorkStudentStatisticsActivity's launch extras into its fields on inject: seven
 * ints, the label string and the showAnimation flag. Each of them falls back to the field's
 * current value when its extra is missing. Defaults set in the activity therefore survive an
 * intent that leaves them out.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentWorkStudentStatisticsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentWorkStudentStatisticsActivity substitute = (StudentWorkStudentStatisticsActivity)target;
    substitute.taskId = substitute.getIntent().getIntExtra("taskId", substitute.taskId);
    substitute.classId = substitute.getIntent().getIntExtra("classId", substitute.classId);
    substitute.studentId = substitute.getIntent().getIntExtra("studentId", substitute.studentId);
    substitute.contentType = substitute.getIntent().getIntExtra("contentType", substitute.contentType);
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.correctMode = substitute.getIntent().getIntExtra("correctMode", substitute.correctMode);
    substitute.reviseStatus = substitute.getIntent().getIntExtra("reviseStatus", substitute.reviseStatus);
    // The label is only looked up when the intent carries an extras bundle; with none, the field
    // keeps whatever it held.
    substitute.label = substitute.getIntent().getExtras() == null ? substitute.label : substitute.getIntent().getExtras().getString("label", substitute.label);
    substitute.showAnimation = substitute.getIntent().getBooleanExtra("showAnimation", substitute.showAnimation);
  }
}
