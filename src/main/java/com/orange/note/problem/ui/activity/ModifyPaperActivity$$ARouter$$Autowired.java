/*
 * Fills a ModifyPaperActivity's paperId from the launching intent's "paperId" string extra.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ModifyPaperActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifyPaperActivity t = (ModifyPaperActivity)target;
    t.paperId = t.getIntent().getStringExtra("paperId");
  }
}
