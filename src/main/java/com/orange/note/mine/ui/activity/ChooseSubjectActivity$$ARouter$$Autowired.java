/*
 * Copies ChooseSubjectActivity's launch-intent extras into its @Autowired fields when ARouter
 * injects it.
 */
package com.orange.note.mine.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChooseSubjectActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChooseSubjectActivity substitute = (ChooseSubjectActivity)target;
    // getStringExtra gives null when the extra is absent.
    substitute.subjectListJson = substitute.getIntent().getStringExtra("subjectList");
    // A missing extra keeps fromMine's current value, which is false unless it was set earlier.
    substitute.fromMine = substitute.getIntent().getBooleanExtra("fromMine", substitute.fromMine);
  }
}
