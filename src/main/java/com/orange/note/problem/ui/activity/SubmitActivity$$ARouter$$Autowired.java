/*
 * Injects launch extras into a SubmitActivity. inject casts the target, then copies the serialized
 * problemEntity, the canEdit flag and the knowledgeList string from its intent into the matching
 * fields. If the intent has no canEdit extra, canEdit keeps its current value.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.orange.note.common.http.model.ProblemEntity;

public class SubmitActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SubmitActivity substitute = (SubmitActivity)target;
    substitute.problemEntity = (ProblemEntity)substitute.getIntent().getSerializableExtra("problemEntity");
    substitute.canEdit = substitute.getIntent().getBooleanExtra("canEdit", substitute.canEdit);
    substitute.knowledgeList = substitute.getIntent().getStringExtra("knowledgeList");
  }
}
