/*
 * Fills an EditProblemActivity's route fields from its launching intent's extras, under the keys
 * text, type and imgUrl. A field keeps its current value when the intent has no extras bundle or
 * lacks that key.
 */
package com.orange.note.camera.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class EditProblemActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an EditProblemActivity; any other object makes this cast throw
    // ClassCastException.
    EditProblemActivity substitute = (EditProblemActivity)target;
    // Example: extras holding text "abc" and no type key set editText to "abc" and leave
    // problemType as it was.
    substitute.editText = substitute.getIntent().getExtras() == null ? substitute.editText : substitute.getIntent().getExtras().getString("text", substitute.editText);
    substitute.problemType = substitute.getIntent().getExtras() == null ? substitute.problemType : substitute.getIntent().getExtras().getString("type", substitute.problemType);
    substitute.imageUrl = substitute.getIntent().getExtras() == null ? substitute.imageUrl : substitute.getIntent().getExtras().getString("imgUrl", substitute.imageUrl);
  }
}
