/*
 * Copies the fragment's launch arguments into its fields: the serialized entry under
 * "problemEntity" and the edit flag under "canEdit".
 */
package com.orange.note.problem.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ProblemDetailFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ProblemDetailFragment substitute = (ProblemDetailFragment)target;
    substitute.mProblemEntity = (com.orange.note.common.http.model.ProblemEntity)substitute.getArguments().getSerializable("problemEntity");
    // Bundle.getBoolean returns false for a missing key, so the field's initial true does not
    // survive an absent flag.
    substitute.canEdit = substitute.getArguments().getBoolean("canEdit");
  }
}
