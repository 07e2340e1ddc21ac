/*
 * Fills the target activity's username field from the launching intent's "username" string extra
 * when ARouter calls inject. The target must be a ModifyNameActivity, or the cast throws.
 */
package com.orange.note.mine.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ModifyNameActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifyNameActivity substitute = (ModifyNameActivity)target;
    substitute.username = substitute.getIntent().getStringExtra("username");
  }
}
