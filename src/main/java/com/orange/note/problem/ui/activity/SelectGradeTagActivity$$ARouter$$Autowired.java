/*
 * Fills a SelectGradeTagActivity's gradeJson field from the launch intent's "gradeJson" string
 * extra, leaving it null when the extra is absent. initViews parses it, so this has to run first.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectGradeTagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectGradeTagActivity substitute = (SelectGradeTagActivity)target;
    substitute.gradeJson = substitute.getIntent().getStringExtra("gradeJson");
  }
}
