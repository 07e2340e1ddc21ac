/*
 * Copies the "studentJson" string extra of the launching Intent into
 * SelectStudentTagActivity.studentJson when inject is called with that activity. The field becomes
 * null if the extra is absent, and a target of another class throws ClassCastException.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectStudentTagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectStudentTagActivity substitute = (SelectStudentTagActivity) target;
    substitute.studentJson = substitute.getIntent().getStringExtra("studentJson");
  }
}
