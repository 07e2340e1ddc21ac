/*
 * Fills a RemarkActivity's remark field from the launch intent's "remark" string extra, leaving it
 * null when the extra is absent. This has to happen before initViews puts remark into the input.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class RemarkActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RemarkActivity substitute = (RemarkActivity)target;
    substitute.remark = substitute.getIntent().getStringExtra("remark");
  }
}
