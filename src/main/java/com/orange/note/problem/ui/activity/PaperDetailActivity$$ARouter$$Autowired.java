/*
 * Copies a PaperDetailActivity's launch extras onto its public fields under the keys "paperId",
 * "paperName" and "position". inject has to run before the activity reads those fields.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PaperDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PaperDetailActivity substitute = (PaperDetailActivity)target;
    // The field's current value is the fallback, so a missing "paperId" leaves it unchanged and a
    // missing "position" keeps its initial -1. "paperName" has no fallback and becomes null.
    substitute.paperId = substitute.getIntent().getIntExtra("paperId", substitute.paperId);
    substitute.paperName = substitute.getIntent().getStringExtra("paperName");
    substitute.position = substitute.getIntent().getIntExtra("position", substitute.position);
  }
}
