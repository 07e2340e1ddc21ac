/*
 * Drives image matching for a photo: deep processing splits it into sorted, numbered boxes with
 * local image paths, then each box is cropped and matched, while separate LiveData objects report
 * box results, finished box IDs and an overall finish flag. Two companion maps are shared by every
 * instance: deepProcessCache by file path and imageMatchCache by the MD5 of a box's toString().
 * loadDeepProcess checks deepProcessCache, then DeepProcessManager, and only then calls the API.
 */
package com.orange.note.camera.viewmodel

import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.BoxModel
import com.orange.note.camera.http.model.DeepProcessModel
import com.orange.note.camera.http.model.ImageMatchModel
import com.orange.note.camera.match.repository.DeepProcessApi
import com.orange.note.camera.match.repository.ImageMatchRepository
import com.orange.note.camera.match.repository.ImageUploadRepository
import com.orange.note.camera.picture.BoxSorter
import com.orange.note.camera.upload.DeepProcessManager
import com.orange.note.camera.upload.IdGenerator
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.StickinessFixLiveData
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.Md5Util
import com.orange.note.common.util.StringUtils2
import java.io.File
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.schedulers.Schedulers

class ImageMatchViewModel : BaseViewModel() {
    companion object {
        val imageMatchCache: MutableMap<String, ImageMatchModel> = LinkedHashMap();
        /**
         * Wrapped in Collections.synchronizedMap, unlike imageMatchCache, since it is written
         * inside the io-thread doOnNext.
         */
        val deepProcessCache: MutableMap<String, Result2<DeepProcessModel>> =
                Collections.synchronizedMap(LinkedHashMap());
    }

    val deepProcessLiveData = MutableLiveData<Result2<DeepProcessModel>>();
    var imageMatchLiveData = MutableLiveData<Result2<ImageMatchModel>>();
    val finishBoxIdLiveData = MutableLiveData<Result2<HashSet<Long>>>();
    val finishFlagLiveData = StickinessFixLiveData<Result2<Boolean>>();
    val boxLiveData = MutableLiveData<Result2<Pair<Int, BoxModel>>>();
    /**
     * Only appended to, so duplicate IDs from repeated addBoxIds calls are kept.
     */
    val boxIds = ArrayList<Int>();
    val finishBoxIdSet: HashSet<Long> = HashSet();

    /**
     * The same mutable set is emitted each time, after boxId is added in doOnNext; a repeated
     * boxId leaves the set unchanged but still emits.
     */
    fun markBoxFinished(boxId: Long) {
        subscribeToLiveData(finishBoxIdLiveData) {
            Observable.just(finishBoxIdSet).doOnNext {
                finishBoxIdSet.add(boxId);
            }
        }
    }

    fun addBoxIds(list: List<Int>?) {
        if (list != null) {
            boxIds.addAll(list);
        }
    }

    fun notifyFinished() {
        subscribeToLiveData(finishFlagLiveData) {
            Observable.just(true);
        }
    }

    fun loadDeepProcess(filePath: String) {
        // Whatever Result2 is cached for this path is reposted without a new request.
        if (deepProcessCache.containsKey(filePath)) {
            deepProcessLiveData.postValue(deepProcessCache[filePath])
            return;
        }
        val deepProcessManager = DeepProcessManager;
        if (deepProcessManager.hasResult(filePath)) {
            // The callback copies a later-arriving result into deepProcessCache, so the next call
            // for this path takes the first branch.
            deepProcessManager.putLiveDataWithCallback(filePath, deepProcessLiveData) {
                deepProcessCache[filePath] = it;
            }
            // If a result is already waiting it is posted and cached now; if null, the LiveData
            // stays registered with the manager.
            val result = deepProcessManager.removeResult(filePath);
            if (result != null) {
                deepProcessManager.removeLiveData(filePath);
                deepProcessLiveData.postValue(result);
                deepProcessCache[filePath] = result;
            }
            return;
        }

        subscribeToLiveData(deepProcessLiveData) {
            val deepProcessApi = DeepProcessApi()
            // On API error the fallback model points both URLs at the local file and has no
            // boxList, which the next step replaces with an empty list.
            deepProcessApi.processFile(File(filePath)).onErrorResumeNext {
                DeepProcessModel().let { model ->
                    model.dewarpImgUrl = filePath
                    model.handClearImgUrl = filePath
                    Observable.just(model)
                }
            }.observeOn(Schedulers.io()).doOnNext {model ->
                if (model != null) {
                    if (model.boxList == null) {
                        model.boxList = ArrayList();
                    }
                }
                // 按照一定的顺序排列框
                if (model?.boxList != null) {
                    // IDs are given after sorting, so they follow the sorted order: base 100 and
                    // three boxes give 100, 101, 102.
                    val base = IdGenerator.nextId();
                    model.boxList = BoxSorter.sortBoxes(model.boxList);
                    model.boxList.forEachIndexed {i, box -> box.id = base + i};
                }

                // 如果深度处理之后返回的是一个远程的url地址
                if (StringUtils2.isHttpUrl(model?.handClearImgUrl)) {
                    val f = FileUtils.newImageFile();
                    f.writeBytes(URL(model?.handClearImgUrl).readBytes());
                    model?.localHandClearImgPath = f.absolutePath;
                } else {
                    model?.localHandClearImgPath = model?.handClearImgUrl;
                }

                if (StringUtils2.isHttpUrl(model?.dewarpImgUrl)) {
                    val f = FileUtils.newImageFile();
                    f.writeBytes(URL(model?.dewarpImgUrl).readBytes());
                    model?.localDewarpImgPath = f.absolutePath;
                } else {
                    model?.localDewarpImgPath = model?.dewarpImgUrl;
                }
                // Cached only after the downloads, so a cache hit already carries local paths.
                deepProcessCache[filePath] = Result2.success(model)
            }
        }
    }

    fun postBoxResult(index: Int, box: BoxModel) {
        boxLiveData.postValue(Result2.success(Pair.create(index, box)));
    }

    fun loadImageMatch(filePath: String, item: BoxModel) {
        subscribeToLiveData(imageMatchLiveData) {
            // Same key as loadMatch stores under, so a box with an identical toString() is served
            // from the cache.
            val key = Md5Util.md5(item.toString());
            val cachedModel = imageMatchCache[key];
            if (cachedModel != null) {
                Observable.just(cachedModel);
            } else {
                val file = BitmapUtils.cropImageToFile(filePath, item.leftTop.x, item.leftTop.y,
                        item.rightBottom.x, item.rightBottom.y);
                Observable.just(file).flatMap { loadMatch(item, it) };
            }
        }
    }

    private fun loadMatch(item: BoxModel, file: File): Observable<ImageMatchModel> {
        // If matching fails or emits nothing within 15 seconds, the crop is uploaded instead and
        // the result carries only imgUrl.
        return ImageMatchRepository().matchImage(file).timeout(15, TimeUnit.SECONDS).onErrorResumeNext {
            ImageUploadRepository().uploadImage(file).map { imgUrl ->
                ImageMatchModel().apply { this.imgUrl = imgUrl; }
            }
        }.doOnNext {
            it.md5 = Md5Util.md5(item.toString());
            // Fallback upload results are cached too, so that box is not matched again later.
            imageMatchCache[it.md5] = it;
        };
    }
}
