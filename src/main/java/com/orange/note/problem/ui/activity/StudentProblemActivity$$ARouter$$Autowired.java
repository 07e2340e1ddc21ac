/*
 * Reads the launching Intent's "studentId" int extra and "studentName" string extra into
 * StudentProblemActivity. A missing studentId keeps the field's current value, 0 unless set
 * earlier, while a missing studentName becomes null.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentProblemActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentProblemActivity substitute = (StudentProblemActivity) target;
    substitute.studentId = substitute.getIntent().getIntExtra("studentId", substitute.studentId);
    substitute.studentName = substitute.getIntent().getStringExtra("studentName");
  }
}
