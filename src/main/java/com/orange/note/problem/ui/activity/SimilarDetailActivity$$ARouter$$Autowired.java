/*
 * Copies the "problemEntity" Serializable extra of the launching Intent into
 * SimilarDetailActivity.problemEntity, casting it to SimilarQuestionEntity. The field is null when
 * the extra is absent, and an extra of another type fails the cast.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.http.model.SimilarQuestionEntity;

public class SimilarDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SimilarDetailActivity substitute = (SimilarDetailActivity) target;
    substitute.problemEntity = (SimilarQuestionEntity) substitute.getIntent().getSerializableExtra("problemEntity");
  }
}
