/*
 * Copies the "courseType" string extra of an AddTagActivity's launching intent into its courseType
 * field, after looking up ARouter's SerializationService.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AddTagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AddTagActivity substitute = (AddTagActivity)target;
    // getStringExtra yields null when the extra is absent, so courseType stays null in that case.
    substitute.courseType = substitute.getIntent().getStringExtra("courseType");
  }
}
