/*
 * Copies the fragment's route arguments from its argument bundle into its annotated fields, using
 * one Bundle getter per field type, after fetching a SerializationService from ARouter.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ClassStatisticsScoreRankFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ClassStatisticsScoreRankFragment substitute = (ClassStatisticsScoreRankFragment)target;
    // getArguments() must be non-null here. A key missing from the bundle leaves null for the
    // string and the list, 0 for the ints and false for the booleans.
    substitute.chapterId = substitute.getArguments().getString("chapterId");
    substitute.classId = substitute.getArguments().getInt("classId");
    substitute.correctResultMode = substitute.getArguments().getInt("correctResultMode");
    substitute.scoreRankVOList = (java.util.ArrayList<com.orange.note.home.http.model.TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean>)substitute.getArguments().getSerializable("scoreRankVOList");
    substitute.hasRevise = substitute.getArguments().getBoolean("hasRevise");
    substitute.hasTimeCost = substitute.getArguments().getBoolean("hasTimeCost");
  }
}
