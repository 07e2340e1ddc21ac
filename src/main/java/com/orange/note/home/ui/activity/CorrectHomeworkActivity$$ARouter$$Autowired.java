/*
 * Copies the route's extras into a CorrectHomeworkActivity when ARouter injects it: taskRecordId
 * as an int, studentName and scoreValue as strings. A missing key leaves the field as it was, so
 * the field initialisers act as defaults.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CorrectHomeworkActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CorrectHomeworkActivity substitute = (CorrectHomeworkActivity)target;
    substitute.taskRecordId = substitute.getIntent().getIntExtra("taskRecordId", substitute.taskRecordId);
    // getExtras() is null for an intent with no extras, so the string fields are read only after
    // that check.
    substitute.studentName = substitute.getIntent().getExtras() == null ? substitute.studentName : substitute.getIntent().getExtras().getString("studentName", substitute.studentName);
    substitute.scoreValue = substitute.getIntent().getExtras() == null ? substitute.scoreValue : substitute.getIntent().getExtras().getString("scoreValue", substitute.scoreValue);
  }
}
