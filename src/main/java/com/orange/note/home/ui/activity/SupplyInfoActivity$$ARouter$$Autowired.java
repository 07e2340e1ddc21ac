/*
 * Copies the subjectList string extra from a SupplyInfoActivity's launch intent into its
 * subjectList field when inject is called; a missing extra makes the field null.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SupplyInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SupplyInfoActivity substitute = (SupplyInfoActivity)target;
    substitute.subjectList = substitute.getIntent().getStringExtra("subjectList");
  }
}
