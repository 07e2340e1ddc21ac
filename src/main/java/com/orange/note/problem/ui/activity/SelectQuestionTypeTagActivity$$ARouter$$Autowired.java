/*
 * Copies the questionTypeJson string extra of the target's launch intent into the same-named field
 * of a SelectQuestionTypeTagActivity; if the extra is absent, the field is left null.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class SelectQuestionTypeTagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a SelectQuestionTypeTagActivity, or this cast throws ClassCastException.
    SelectQuestionTypeTagActivity substitute = (SelectQuestionTypeTagActivity)target;
    substitute.questionTypeJson = substitute.getIntent().getStringExtra("questionTypeJson");
  }
}
