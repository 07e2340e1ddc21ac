/*
 * Returns the raw body for a URL through FileDownloadApi without ResponseTransformer, so callers
 * read the bytes themselves.
 */
package com.orange.note.home.api2;

import com.orange.note.home.api.FileDownloadApi;
import com.orange.note.net.ServiceFactory;

public class FileDownloadService {
    public rx.Observable<okhttp3.ResponseBody> downloadFile(String url){
        return ServiceFactory.create(FileDownloadApi.class).downloadFile(url);
    }
}
