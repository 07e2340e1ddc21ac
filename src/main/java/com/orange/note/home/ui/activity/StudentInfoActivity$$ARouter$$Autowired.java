/*
 * Copies launch extras into a StudentInfoActivity when inject is called with it: studentId is read
 * as an int extra and studentName as a string extra, each under its field's name.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentInfoActivity substitute = (StudentInfoActivity)target;
    // A missing studentId extra leaves the field at its current value, while a missing studentName
    // extra makes it null.
    substitute.studentId = substitute.getIntent().getIntExtra("studentId", substitute.studentId);
    substitute.studentName = substitute.getIntent().getStringExtra("studentName");
  }
}
