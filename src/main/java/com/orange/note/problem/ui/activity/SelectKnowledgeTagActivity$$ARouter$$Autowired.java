/*
 * Copies the knowledgeJson and selectedString string extras of the target's launch intent into the
 * same-named fields of a SelectKnowledgeTagActivity; when an extra is absent, getStringExtra
 * returns null and that field is left null.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class SelectKnowledgeTagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a SelectKnowledgeTagActivity, or this cast throws ClassCastException.
    SelectKnowledgeTagActivity substitute = (SelectKnowledgeTagActivity)target;
    substitute.knowledgeJson = substitute.getIntent().getStringExtra("knowledgeJson");
    substitute.selectedString = substitute.getIntent().getStringExtra("selectedString");
  }
}
