/*
 * Copies three arguments of a ProblemTagFragment into its fields by key when ARouter injection
 * runs, so getArguments() must be non-null by then. getBoolean yields false when "canEdit" is
 * absent, and the knowledge list is cast from a Serializable without a type check.
 */
package com.orange.note.problem.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.problem.http.model.KnowledgeModel;

import java.util.ArrayList;

public class ProblemTagFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ProblemTagFragment substitute = (ProblemTagFragment)target;
    substitute.problemId = substitute.getArguments().getString("problemId");
    substitute.canEdit = substitute.getArguments().getBoolean("canEdit");
    substitute.knowledgeModelList = (ArrayList<KnowledgeModel>) substitute.getArguments().getSerializable("knowledgeModelList");
  }
}
