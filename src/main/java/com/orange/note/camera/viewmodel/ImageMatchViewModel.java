/*
 * Matches a photographed problem image on the server and exposes the outcome to the UI. preLoad
 * and loadImage build the same chain: the file at the model's handRemovingUrl and an
 * ImageCompressor lead into ImageMatchRepository.matchImage, after which missing imgUrl and answer
 * fields are filled, the result and original images are rotated when the reported angle is near a
 * right or straight angle, and the match is paired with the updated model. preLoad keeps the
 * outcome in cache keyed by the model, while loadImage posts a cached outcome to matchResult or
 * runs the chain itself and posts the result. A handler taking a Throwable builds a fallback match
 * with OCR hidden.
 */
package com.orange.note.camera.viewmodel;

import android.text.TextUtils;

import androidx.core.o.j_2;
import androidx.lifecycle.MutableLiveData;

import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.camera.http.model.ImageModel;
import com.orange.note.camera.match.repository.ImageMatchRepository;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.ImageCompressor;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.OpenCvUtil;

import g.d.a.h_2;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import q.g_2;
import q.n_2;
import q.s.b_2;
import q.s.p_2;
import q.x.c_2;

public class ImageMatchViewModel extends BaseViewModel {

    /**
     * Receives loadImage's outcome, copied from cache or from a fresh request; postValue is used
     * so it can be set from the chain's callbacks off the main thread.
     */
    public MutableLiveData<Result2<j_2<ImageMatchModel, ImageModel>>> matchResult = new MutableLiveData<>();


    /**
     * Written only by preLoad's callbacks and read only by loadImage, so it is wrapped as a
     * synchronized map; lookups depend on ImageModel's equals and hashCode, and a stored failure
     * counts as a hit.
     */
    public Map<ImageModel, Result2<j_2<ImageMatchModel, ImageModel>>> cache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Runs the same matching steps as loadImage but only stores the outcome in cache; nothing is
     * posted to matchResult, so a caller sees it only by calling loadImage later with an equal
     * model.
     */
    public void preLoad(ImageModel model) {
        h_2.o("liming preLoad = " + model.handRemovingUrl);
        addSubscription(g_2.Q2(new File(model.handRemovingUrl))
                .r0(new ImageCompressor())
                .g2(new p_2<File, g_2<j_2<ImageMatchModel, ImageModel>>>() {
                    @Override
                    public g_2<j_2<ImageMatchModel, ImageModel>> h(File file) {
                        h_2.o("liming preLoad request  1  = " +file.getAbsolutePath());
                        return new ImageMatchRepository()
                                .matchImage(file)
                                .i6(15, TimeUnit.SECONDS)
                                .M3(c_2.e())
                                .Q1(new b_2<ImageMatchModel>() {
                                    @Override
                                    public void h(ImageMatchModel matchModel) {
                                        // Each entry gets the response's imgUrl so it can be shown
                                        // with its image. The OCR entry and the list items get
                                        // the gray placeholder answer only when their answer is
                                        // empty.
                                        ImageMatchModel.ProblemMatchOcrModel problemMatchOcrVO = matchModel.problemMatchOcrVO;
                                        if (problemMatchOcrVO != null) {
                                            problemMatchOcrVO.imgUrl = matchModel.imgUrl;
                                            if (TextUtils.isEmpty(problemMatchOcrVO.answer)) {
                                                problemMatchOcrVO.answer = "<font color='gray'>无文本答案，可点击编辑</font>";
                                            }
                                        }

                                        // A null or empty item list is skipped; items are changed
                                        // in place, so the same ImageMatchModel carries these
                                        // values into the rotation step.
                                        if (!CollectionUtils.isCollectionEmpty(matchModel.problemMatchItemList)) {
                                            List<ImageMatchModel.ProblemMatchModel> problemMatchItemList = matchModel.problemMatchItemList;
                                            for (int i = 0; i < problemMatchItemList.size(); i++) {
                                                ImageMatchModel.ProblemMatchModel item = problemMatchItemList.get(i);
                                                item.imgUrl = matchModel.imgUrl;
                                                if (TextUtils.isEmpty(item.answer)) {
                                                    item.answer = "<font color='gray'>无文本答案，可点击编辑</font>";
                                                }
                                            }
                                        }
                                    }})
                                .g3(new p_2<ImageMatchModel, j_2<ImageMatchModel, ImageModel>>() {
                                    @Override
                                    public j_2<ImageMatchModel, ImageModel> h(ImageMatchModel matchModel) {
                                        // The angle snaps to 90, 180, -90 or -180 only when it
                                        // lies strictly within 10 degrees of that value, giving
                                        // four windows that do not overlap: 85 gives 90, -175
                                        // gives -180, while 45, 3 or 350 give 0 and mean no
                                        // rotation.
                                        float angle = matchModel.angle;
                                        int degreeValue = 0;
                                        if (Math.abs(angle - 90) < 10) {
                                            degreeValue = 90;
                                        } else if (Math.abs(angle - 180) < 10) {
                                            degreeValue = 180;
                                        } else if (Math.abs(angle + 90) < 10) {
                                            degreeValue = -90;
                                        } else if (Math.abs(angle + 180) < 10) {
                                            degreeValue = -180;
                                        }
                                        String newHandRemovingUrl;
                                        String newOriginUrl;
                                        // Rotation writes two new .jpg files, one from the file
                                        // matched and one from the model's original, and points
                                        // the OCR entry and every item at the rotated result
                                        // image, replacing the server imgUrl set earlier.
                                        if (Math.abs(degreeValue) > 0) {
                                            //旋转
                                            File handRemovingFile = FileUtils.newImageFileWithPostfix(".jpg");
                                            File originFile = FileUtils.newImageFileWithPostfix(".jpg");
                                            newHandRemovingUrl = handRemovingFile.getAbsolutePath();
                                            newOriginUrl = originFile.getAbsolutePath();
                                            // 旋转结果图
                                            OpenCvUtil.rotateImageFile(file.getAbsolutePath(),
                                                    newHandRemovingUrl, degreeValue);
                                            // 原图
                                            OpenCvUtil.rotateImageFile(model.originUrl,
                                                    newOriginUrl, degreeValue);
                                            if (matchModel.problemMatchOcrVO != null) {
                                                matchModel.problemMatchOcrVO.imgUrl = newHandRemovingUrl;
                                            }
                                            if (!CollectionUtils.isCollectionEmpty(matchModel.problemMatchItemList)) {
                                                for (ImageMatchModel.ProblemMatchModel matchOcrModel : matchModel.problemMatchItemList) {
                                                    matchOcrModel.imgUrl = newHandRemovingUrl;
                                                }
                                            }
                                        } else {
                                            // With no rotation the model takes the path of the
                                            // file this callback received and keeps its original
                                            // image path.
                                            newHandRemovingUrl = file.getAbsolutePath();
                                            newOriginUrl = model.originUrl;
                                        }
                                        // The passed-in model is changed in place and the same
                                        // object is paired with the match, so anyone holding it
                                        // sees the new paths.
                                        model.handRemovingUrl = newHandRemovingUrl;
                                        model.originUrl = newOriginUrl;
                                        h_2.o("liming preLoad request 2 = " + newHandRemovingUrl);
                                        return new j_2<>(matchModel, model);
                                    }
                                })
                                .Z3(new p_2<Throwable, g_2<? extends j_2<ImageMatchModel, ImageModel>>>() {
                                    @Override
                                    public g_2<? extends j_2<ImageMatchModel, ImageModel>> h(Throwable throwable) {

                                        // The fallback has imgUrl set to the file given to this
                                        // request, an empty OCR entry marked showOCR false and no
                                        // item list, and it is paired with the model as it stands,
                                        // so the UI receives a success pair with no match data.
                                        ImageMatchModel matchModel = new ImageMatchModel();
                                        matchModel.imgUrl = file.getAbsolutePath();
                                        matchModel.problemMatchOcrVO = new ImageMatchModel.ProblemMatchOcrModel();
                                        matchModel.problemMatchOcrVO.showOCR = false;
                                        return g_2.Q2(new j_2<>(
                                                matchModel, model
                                        ));
                                    }
                                });
                    }
                })
                .v5(new n_2<j_2<ImageMatchModel, ImageModel>>() {
                    @Override
                    public void b() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure is stored like a success, so a later loadImage for the same
                        // model posts this failure rather than trying again.
                        cache.put(model, Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(j_2<ImageMatchModel, ImageModel> imageMatchHandRemovingModelJ_2) {
                        // The key is the model object passed to preLoad, which by now carries the
                        // rewritten paths.
                        cache.put(model, Result2.success(imageMatchHandRemovingModelJ_2));
                    }
                })
        );
    }

    /**
     * Posts the cached outcome when preLoad has stored one for an equal model; otherwise it
     * repeats the preLoad chain and posts the result to matchResult without adding it to cache.
     */
    public void loadImage(ImageModel model) {
        // A model whose preLoad is still in flight, or was never preloaded, has no entry yet and
        // takes the uncached path, so the same image can be matched twice.
        if (cache.get(model) != null) {
            h_2.o("liming cache = " + model.handRemovingUrl);
            // The stored Result2 is posted as is, whether it holds a success or a failure.
            matchResult.postValue(cache.get(model));
        } else {
            h_2.o("liming no-cache = " + model.handRemovingUrl);
            addSubscription(g_2.Q2(new File(model.handRemovingUrl))
                    .r0(new ImageCompressor())
                    .g2(new p_2<File, g_2<j_2<ImageMatchModel, ImageModel>>>() {
                        @Override
                        public g_2<j_2<ImageMatchModel, ImageModel>> h(File file) {
                            h_2.o("liming match handRemovingFilePath 1 = " +file.getAbsolutePath());
                            // These steps mirror preLoad's chain, and the two copies must change
                            // together so that cached and fresh outcomes stay alike.
                            return new ImageMatchRepository()
                                    .matchImage(file)
                                    .i6(15, TimeUnit.SECONDS)
                                    .M3(c_2.e())
                                    .Q1(new b_2<ImageMatchModel>() {
                                        @Override
                                        public void h(ImageMatchModel matchModel) {
                                            // As in preLoad, the OCR entry and each item receive
                                            // the response imgUrl, and the gray placeholder when
                                            // their answer is empty.
                                            ImageMatchModel.ProblemMatchOcrModel problemMatchOcrVO = matchModel.problemMatchOcrVO;
                                            if (problemMatchOcrVO != null) {
                                                problemMatchOcrVO.imgUrl = matchModel.imgUrl;
                                                if (TextUtils.isEmpty(problemMatchOcrVO.answer)) {
                                                    problemMatchOcrVO.answer = "<font color='gray'>无文本答案，可点击编辑</font>";
                                                }
                                            }

                                            if (!CollectionUtils.isCollectionEmpty(matchModel.problemMatchItemList)) {
                                                for (ImageMatchModel.ProblemMatchModel matchOcrModel : matchModel.problemMatchItemList) {
                                                    matchOcrModel.imgUrl = matchModel.imgUrl;
                                                    if (TextUtils.isEmpty(matchOcrModel.answer)) {
                                                        matchOcrModel.answer = "<font color='gray'>无文本答案，可点击编辑</font>";
                                                    }
                                                }
                                            }
                                        }})
                                    .g3(new p_2<ImageMatchModel, j_2<ImageMatchModel, ImageModel>>() {
                                        @Override
                                        public j_2<ImageMatchModel, ImageModel> h(ImageMatchModel matchModel) {
                                            // Same snapping as in preLoad: -92 gives -90 and 178
                                            // gives 180, while anything outside the four 20-degree
                                            // windows gives 0.
                                            float angle = matchModel.angle;
                                            int degreeValue = 0;
                                            if (Math.abs(angle - 90) < 10) {
                                                degreeValue = 90;
                                            } else if (Math.abs(angle - 180) < 10) {
                                                degreeValue = 180;
                                            } else if (Math.abs(angle + 90) < 10) {
                                                degreeValue = -90;
                                            } else if (Math.abs(angle + 180) < 10) {
                                                degreeValue = -180;
                                            }
                                            String newHandRemovingUrl;
                                            String newOriginUrl;
                                            // When a rotation is chosen, both images are written
                                            // to new .jpg files and every entry is pointed at the
                                            // rotated result image.
                                            if (Math.abs(degreeValue) > 0) {
                                                //旋转
                                                File handRemovingFile = FileUtils.newImageFileWithPostfix(".jpg");
                                                File originFile = FileUtils.newImageFileWithPostfix(".jpg");
                                                newHandRemovingUrl = handRemovingFile.getAbsolutePath();
                                                newOriginUrl = originFile.getAbsolutePath();
                                                // 旋转结果图
                                                OpenCvUtil.rotateImageFile(file.getAbsolutePath(),
                                                        newHandRemovingUrl, degreeValue);
                                                // 原图
                                                OpenCvUtil.rotateImageFile(model.originUrl,
                                                        newOriginUrl, degreeValue);
                                                if (matchModel.problemMatchOcrVO != null) {
                                                    matchModel.problemMatchOcrVO.imgUrl = newHandRemovingUrl;
                                                }
                                                if (!CollectionUtils.isCollectionEmpty(matchModel.problemMatchItemList)) {
                                                    for (ImageMatchModel.ProblemMatchModel matchOcrModel : matchModel.problemMatchItemList) {
                                                        matchOcrModel.imgUrl = newHandRemovingUrl;
                                                    }
                                                }
                                            } else {
                                                newHandRemovingUrl = file.getAbsolutePath();
                                                newOriginUrl = model.originUrl;
                                            }
                                            h_2.o("liming match handRemovingFilePath 2 = " +newHandRemovingUrl);
                                            // The caller's model is rewritten in place before it
                                            // is paired with the match.
                                            model.handRemovingUrl = newHandRemovingUrl;
                                            model.originUrl = newOriginUrl;
                                            return new j_2<>(matchModel, model);
                                        }
                                    })
                                    .Z3(new p_2<Throwable, g_2<? extends j_2<ImageMatchModel, ImageModel>>>() {
                                        @Override
                                        public g_2<? extends j_2<ImageMatchModel, ImageModel>> h(Throwable throwable) {

                                            // Same fallback as in preLoad: the image from this
                                            // request with OCR hidden and no items.
                                            ImageMatchModel matchModel = new ImageMatchModel();
                                            matchModel.imgUrl = file.getAbsolutePath();
                                            matchModel.problemMatchOcrVO = new ImageMatchModel.ProblemMatchOcrModel();
                                            matchModel.problemMatchOcrVO.showOCR = false;
                                            return g_2.Q2(new j_2<>(
                                                    matchModel, model
                                            ));
                                        }
                                    });
                        }
                    })
                    .v5(new n_2<j_2<ImageMatchModel, ImageModel>>() {
                        @Override
                        public void b() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Unlike preLoad, outcomes go straight to matchResult and cache is
                            // left untouched, so another call for the same model runs the request
                            // again.
                            matchResult.postValue(Result2.failure(throwable));
                        }

                        @Override
                        public void onNext(j_2<ImageMatchModel, ImageModel> imageMatchHandRemovingModelJ_2) {
                            // The posted pair holds the match and the same model object whose
                            // paths were just updated.
                            matchResult.postValue(Result2.success(imageMatchHandRemovingModelJ_2));
                        }
                    }));
        }
    }

}
