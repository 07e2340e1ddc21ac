/*
 * Copies launch parameters from the intent into a StudentDetailActivity's package-visible fields.
 * Each field is read under its extra key, and the field's current value is passed as the default,
 * so a missing key leaves that field unchanged. The activity's onNewIntent calls this through
 * ARouter.inject after setIntent, so a re-delivered intent updates only the keys it carries.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // Looked up from ARouter on each inject call. None of the fields read below go through it.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentDetailActivity substitute = (StudentDetailActivity)target;
    substitute.classId = substitute.getIntent().getIntExtra("classId", substitute.classId);
    substitute.coursewareId = substitute.getIntent().getIntExtra("coursewareId", substitute.coursewareId);
    // getExtras() returns null when the intent carries no extras. The String fields therefore
    // check it first, while the int and boolean getters already fall back to the given default.
    substitute.studentId = substitute.getIntent().getExtras() == null ? substitute.studentId : substitute.getIntent().getExtras().getString("studentId", substitute.studentId);
    substitute.contentType = substitute.getIntent().getIntExtra("contentType", substitute.contentType);
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.label = substitute.getIntent().getExtras() == null ? substitute.label : substitute.getIntent().getExtras().getString("label", substitute.label);
    substitute.correctMode = substitute.getIntent().getIntExtra("correctMode", substitute.correctMode);
    substitute.selectedId = substitute.getIntent().getExtras() == null ? substitute.selectedId : substitute.getIntent().getExtras().getString("selectedId", substitute.selectedId);
    substitute.reviseStatus = substitute.getIntent().getIntExtra("reviseStatus", substitute.reviseStatus);
    substitute.fromCorrect = substitute.getIntent().getBooleanExtra("fromCorrect", substitute.fromCorrect);
    substitute.showAnimation = substitute.getIntent().getBooleanExtra("showAnimation", substitute.showAnimation);
  }
}
