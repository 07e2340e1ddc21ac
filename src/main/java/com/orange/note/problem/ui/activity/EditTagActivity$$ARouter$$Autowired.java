/*
 * Fills an EditTagActivity's tagText and isCourse from its launching intent's "TAG" and "isCourse"
 * extras.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class EditTagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    EditTagActivity t = (EditTagActivity)target;
    // isCourse keeps its current value when the extra is absent.
    t.isCourse = t.getIntent().getBooleanExtra("isCourse",t.isCourse);
    t.tagText = t.getIntent().getStringExtra("TAG");
  }
}
