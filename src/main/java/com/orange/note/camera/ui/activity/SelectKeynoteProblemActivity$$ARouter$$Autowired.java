/*
 * Fills a SelectKeynoteProblemActivity's keyProblems and filterParams fields from the launching
 * intent's extras, using the field names themselves as keys. A field keeps its existing value when
 * there is no extras bundle or its key is absent.
 */
package com.orange.note.camera.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectKeynoteProblemActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectKeynoteProblemActivity substitute = (SelectKeynoteProblemActivity)target;
    // An extra stored under one of these keys with a non-string type, or as null, counts as absent
    // for getString, so the field is left unchanged.
    substitute.keyProblems = substitute.getIntent().getExtras() == null ? substitute.keyProblems : substitute.getIntent().getExtras().getString("keyProblems", substitute.keyProblems);
    substitute.filterParams = substitute.getIntent().getExtras() == null ? substitute.filterParams : substitute.getIntent().getExtras().getString("filterParams", substitute.filterParams);
  }
}
