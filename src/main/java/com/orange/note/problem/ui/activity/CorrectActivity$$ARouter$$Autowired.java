/*
 * Copies four route extras of a CorrectActivity's launching intent into its fields: the review
 * plan id, list position, source and wrongBookId.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CorrectActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CorrectActivity substitute = (CorrectActivity)target;
    // The field's current value is passed as the default, so a missing extra keeps the
    // initializer: reviewPlanId and position stay 0, and source stays 1.
    substitute.reviewPlanId = substitute.getIntent().getLongExtra("REVIEW_PLAN_ID", substitute.reviewPlanId);
    substitute.position = substitute.getIntent().getIntExtra("POSITION", substitute.position);
    substitute.source = substitute.getIntent().getIntExtra("SOURCE", substitute.source);
    substitute.wrongBookId = substitute.getIntent().getStringExtra("CUOTIBEN_ID");
  }
}
