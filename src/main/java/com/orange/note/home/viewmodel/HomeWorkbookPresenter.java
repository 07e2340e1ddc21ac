/*
 * Serves workbook views. It loads home page books, a book's detail and class totals, echoes a
 * flag, loads a node tree with parent links, and exports a paper to a local file. Most methods
 * subscribe to a ChapterWorkBookService or HomeApi request, register it with addSubscription, and
 * post each item or error as a Result2 into one public LiveData. loadNodeTree instead returns its
 * Observable for the caller to subscribe. exportPaper chains the export request and a download,
 * and writes the body to disk before posting the file path.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.arch.StickinessFixLiveData;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.home.api2.ChapterWorkBookService;
import com.orange.note.home.api2.FileDownloadService;
import com.orange.note.home.api2.HomeApi;
import com.orange.note.home.http.model.BookDetailModel;
import com.orange.note.home.http.model.ExportPaperModel;
import com.orange.note.home.http.model.HomePageBooksModel;
import com.orange.note.home.http.model.PublicWorkBookListModel;
import com.orange.note.home.http.model.TotalClassModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeWorkbookPresenter extends BaseViewModel {

    public MutableLiveData<Result2<TotalClassModel>> totalClass = new MutableLiveData<>();
    /**
     * flagResult and exportResult are StickinessFixLiveData, the rest plain MutableLiveData. Both
     * are typed as MutableLiveData, so callers post to and observe them the same way.
     */
    public MutableLiveData<Result2<Boolean>> flagResult = new StickinessFixLiveData<>();
    public MutableLiveData<Result2<String>> exportResult = new StickinessFixLiveData<>();

    public MutableLiveData<Result2<HomePageBooksModel>> homePageBooks = new MutableLiveData<>();
    public MutableLiveData<Result2<BookDetailModel>> bookDetail = new MutableLiveData<>();

    // Returns the decoded last path segment of the url, reduced to a plain file name.
    private static String fileNameOf(String url) throws UnsupportedEncodingException {
        // lastIndexOf returns -1 when there is no '/', so then the whole url is taken. Decoding
        // happens after the cut, so an escaped %2F or %5C turns into a real separator only now,
        // and '+' turns into a space.
        String name = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1), "UTF-8");
        // Anything up to the last '/' or backslash that decoding produced is dropped: the segment
        // "b%2F..%5Cx.pdf" decodes to "b/..\x.pdf" and ends as "x.pdf". With neither separator
        // present, max(-1, -1) + 1 is 0 and the name stays whole.
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // "." and ".." would name the folder itself or its parent, so they are refused. The
        // exception thrown inside exportPaper's map reaches its subscriber as a failure.
        if (".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Invalid file name in url: " + url);
        }
        return name;
    }

    // Walks the node tree and stores each node's parent id on it.
    private void setParentIds(PublicWorkBookListModel.SubNodeListBean bean, String parentId) {
        // Null nodes are skipped. The recursion goes one call deeper per level of the tree.
        if (bean == null) {
            return;
        }
        // Each reached node gets its parent's id. For root A with child B and grandchild C,
        // A.parentId is the null that loadNodeTree passes, B's is A's id and C's is B's id.
        bean.parentId = parentId;
        if (CollectionUtils.isCollectionEmpty(bean.subNodeList)) {
            return;
        }
        for (PublicWorkBookListModel.SubNodeListBean subNodeListBean : bean.subNodeList) {
            if (subNodeListBean == null) {
                continue;
            }
            setParentIds(subNodeListBean, bean.id);
        }
    }

    public void checkFlag(Boolean flag) {
        // No request is made. The given flag, null included, is posted as a success at once on the
        // calling thread.
        addSubscription(
                Observable.just(flag)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean flag) {
                                flagResult.postValue(Result2.success(flag));
                            }

                            @Override
                            public void onError(Throwable e) {
                                flagResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    // Requests the exported paper, then downloads it into a local file and emits its path.
    public void exportPaper(int classId, Set<String> deleteSet) {
        // deleteSet goes to the export request unchanged. observeOn hands the export result to the
        // io scheduler, so the flatMap and the download request start off the main thread.
        addSubscription(
                new ChapterWorkBookService().exportChapterPaper(classId, deleteSet)
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<ExportPaperModel, Observable<String>>() {
                            @Override
                            public Observable<String> call(ExportPaperModel paperModel) {
                                return new FileDownloadService().downloadFile(paperModel.url)
                                        .map(new Func1<ResponseBody, String>() {
                                            @Override
                                            public String call(ResponseBody responseBody) {
                                                try {
                                                    // fileNameOf runs before recreateFile, so an invalid
                                                    // name throws before any file is touched, and the
                                                    // chain ends in onError.
                                                    File file = FileUtils.recreateFile(fileNameOf(paperModel.url));

                                                    // The path is returned only after the body stream
                                                    // has been handed to saveStreamToFile.
                                                    FileUtils.saveStreamToFile(responseBody.byteStream(), file.getAbsolutePath());
                                                    return file.getAbsolutePath();
                                                } catch (UnsupportedEncodingException e) {
                                                }
                                                return null;
                                            }
                                        });
                            }
                        })
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onNext(String s) {
                                exportResult.postValue(Result2.success(s));
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors from the export request, the download or fileNameOf all
                                // end up here as a single failure.
                                exportResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadBookDetail(Integer bookId) {
        addSubscription(
                new ChapterWorkBookService().getWorkBookDetail(bookId)
                        .subscribe(new Subscriber<BookDetailModel>() {
                            @Override
                            public void onNext(BookDetailModel bookDetailModel) {
                                bookDetail.postValue(Result2.success(bookDetailModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                bookDetail.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void loadTotalClass(int classId) {
        addSubscription(
                new ChapterWorkBookService().getWorkBookClassStatistics(classId)
                        .subscribe(new Subscriber<TotalClassModel>() {
                            @Override
                            public void onNext(TotalClassModel totalClassModel) {
                                totalClass.postValue(Result2.success(totalClassModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                totalClass.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public Observable<PublicWorkBookListModel> loadNodeTree(int classId, String subjectId, int bookId) {
        // Parent ids are set in doOnNext, before the caller's subscriber sees the model, and only
        // once a caller subscribes. nodeList must be non-null, because the loop reads it without a
        // check.
        return new ChapterWorkBookService().getPublicWorkBookList(classId, subjectId, bookId)
                .doOnNext(new Action1<PublicWorkBookListModel>() {
                    @Override
                    public void call(PublicWorkBookListModel publicWorkBookListModel) {
                        for (PublicWorkBookListModel.SubNodeListBean bean : publicWorkBookListModel.nodeList) {
                            setParentIds(bean, null);
                        }
                    }
                });
    }

    public void loadHomeBooks(String subjectId, String yearId) {
        addSubscription(
                new HomeApi().getHomePageBooks(1, 1, subjectId, yearId)
                        .subscribe(new Subscriber<HomePageBooksModel>() {
                            @Override
                            public void onNext(HomePageBooksModel o) {
                                homePageBooks.postValue(Result2.success(o));
                            }

                            @Override
                            public void onError(Throwable e) {
                                homePageBooks.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }


}
