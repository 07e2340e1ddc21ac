/*
 * Backs an exam-class screen: each load method hands RequestExtensionsKt.subscribeToLiveData a
 * supplier of an Rx chain plus the LiveData that receives its Result2, and downloadCourseware
 * chains an export-URL request into a file download saved locally. The two tab fields are set by
 * postPrimaryTab and postSecondaryTab with no request. Calls share no state; a repeated call's
 * result overwrites the earlier value in the same LiveData.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.RequestExtensionsKt;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.home.api2.AcademicService;
import com.orange.note.home.api2.FileDownloadService;
import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExamClassAcademicModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;

public class ExamClassViewModel extends BaseViewModel {
    public MutableLiveData<Result2<File>> coursewareFile = new MutableLiveData<>();
    public MutableLiveData<Result2<ExamClassAcademicModel>> examAcademic = new MutableLiveData<>();
    public MutableLiveData<Result2<List<CompareDimensionModel>>> compareDimensions = new MutableLiveData<>();
    public MutableLiveData<Result2<ClassCompareDetailVOListModel>> classCompareDetail = new MutableLiveData<>();


    // 一级tab选项
    public MutableLiveData<Result2<ExamClassAcademicModel.TabVOSBean>> primaryTab = new MutableLiveData<>();

    // 二级tab选项
    public MutableLiveData<Result2<ExamClassAcademicModel.TabVOSBean>> secondaryTab = new MutableLiveData<>();

    /**
     * Two requests run in sequence: getExportUrl yields a model whose url is downloaded, and the
     * body is saved under the name fileNameFromUrl derives. The File returned by saveStreamToFile
     * is what reaches coursewareFile. observeOn(Schedulers.io()) moves the map and flatMap, and so
     * the start of the download, onto the io scheduler.
     */
    public void downloadCourseware(int classId, int coursewareId) {
        RequestExtensionsKt.subscribeToLiveData(this, coursewareFile, () -> new AcademicService().getExportUrl(classId, coursewareId).observeOn(Schedulers.io())
                .map(model -> model.url).flatMap(url -> {
                    return new FileDownloadService().downloadFile(url).map(resp -> {
                        try {
                            File file = FileUtils.recreateFile(fileNameFromUrl(url));
                            return FileUtils.saveStreamToFile(resp.byteStream(), file.getAbsolutePath());
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                    });
                }));
    }

    /**
     * Takes the text after the last '/', or the whole url if there is none, URL-decodes it as
     * UTF-8 and keeps only File.getName(), so separators that appear after decoding are dropped:
     * 'a%2Fb.pdf' yields 'b.pdf', 'report%20v1.pdf' yields 'report v1.pdf'.
     */
    private static String fileNameFromUrl(String url) throws UnsupportedEncodingException {
        String name = new File(URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1), "UTF-8")).getName();
        // '.' and '..' refer to directories, not files; the unchecked exception is not caught by
        // the caller's catch and ends the chain through onError.
        if (".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return name;
    }

    public void loadClassCompareDetail(String dimension, int coursewareId) {
        RequestExtensionsKt.subscribeToLiveData(this, classCompareDetail, () -> new AcademicService().getClassCompareDetails(dimension, coursewareId));
    }

    /**
     * Before the list reaches compareDimensions, every entry whose value equals
     * classComparisonType gets current = true and the rest keep the current they arrived with.
     * Objects.equals lets a null type match entries with a null value; a null or empty list passes
     * through unchanged.
     */
    public void loadCompareDimensions(int coursewareId, String classComparisonType) {
        RequestExtensionsKt.subscribeToLiveData(this, compareDimensions, () ->
                new AcademicService().getCompareDimensions(coursewareId).doOnNext(list -> {
                    if (!CollectionUtils.isCollectionEmpty(list)) {
                        for (CompareDimensionModel bean : list) {
                            if (Objects.equals(bean.value, classComparisonType)) {
                                bean.current = true;
                            }
                        }
                    }
                }));
    }

    public void loadExamClassAcademic(int classId, int coursewareId) {
        RequestExtensionsKt.subscribeToLiveData(this, examAcademic, () -> new AcademicService().getExamClassAcademic(classId, coursewareId));
    }

    /**
     * postValue works from any thread; several posts before the main thread runs deliver only the
     * latest.
     */
    public void postPrimaryTab(ExamClassAcademicModel.TabVOSBean bean) {
        primaryTab.postValue(Result2.success(bean));
    }

    public void postSecondaryTab(ExamClassAcademicModel.TabVOSBean bean) {
        secondaryTab.postValue(Result2.success(bean));
    }
}
