/*
 * Reads the launching Intent's "studentId" int extra into StudentProblemFilterActivity.studentId,
 * keeping the field's current value when the extra is absent. A target of another class throws
 * ClassCastException.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentProblemFilterActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentProblemFilterActivity substitute = (StudentProblemFilterActivity) target;
    substitute.studentId = substitute.getIntent().getIntExtra("studentId", substitute.studentId);
  }
}
