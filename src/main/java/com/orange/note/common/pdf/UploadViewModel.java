/*
 * Uploads a single file as is, or turns a list of picked photos into uploaded files, and publishes
 * each outcome into a LiveData field through subscribeToLiveData. In the list path, the lambda
 * passed to g3 runs once for each photo. It decodes the image from photo.b, rotates it by the
 * angle that getImageRotation reports, scales down anything over 3000 pixels on a side, and writes
 * the result to a new JPEG file. Each file is then passed to ImageUploader.uploadImage, and the
 * collected outcome lands in multiUploadResult. uploadFile skips all of this processing and
 * reports to singleUploadResult.
 */
package com.orange.note.common.pdf;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.RequestExtensionsKt;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.http.model.UploadFileModel;
import com.orange.note.common.repository.ImageUploader;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.GalleryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadViewModel extends BaseViewModel {
    // 存放独立上传后的结果
    public MutableLiveData<Result2<UploadFileModel>> singleUploadResult = new MutableLiveData<>();

    // 存放多图上传后的结果
    public MutableLiveData<Result2<List<UploadFileModel>>> multiUploadResult = new MutableLiveData<>();

    public void uploadPhotos(ArrayList<Photo> resultPhotos) {
        RequestExtensionsKt.subscribeToLiveData(this, multiUploadResult, () -> q.g_2.z2(resultPhotos)
                .M3(q.x.c_2.e())
                .g3(photo -> {
                    // Decode failures are swallowed, so the null check below turns both a thrown
                    // decode error and a null bitmap into one RuntimeException for this photo.
                    Bitmap image = null;
                    try {
                        image = BitmapUtils.decodeUri(photo.b);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (image == null) {
                        throw new RuntimeException("图片不存在");
                    }
                    //先查看图片角度
                    int rotation = GalleryUtils.getImageRotation(photo.b);
                    // A rotation of 0 skips rotateBitmap, so an upright photo keeps its decoded
                    // bitmap unchanged.
                    if (rotation != 0) {
                        image = BitmapUtils.rotateBitmap(image, rotation);
                    }

                    //如果太大直接进行压缩
                    if (image.getWidth() > 3000 || image.getHeight() > 3000) {
                        // Only images with a side strictly over 3000 pixels reach limitBitmapSize:
                        // 4000x2000 does, 3000x3000 does not.
                        image = BitmapUtils.limitBitmapSize(image, 3000);
                    }
                    // Every photo gets a fresh file, and that saved copy, not the source at
                    // photo.b, is what the next stage uploads.
                    File file = FileUtils.newImageFileWithPostfix(".jpg");
                    BitmapUtils.saveBitmap(image, file.getAbsolutePath());
                    return file;
                })
                // Observable 转成 Observable list
                .e1(file -> new ImageUploader().uploadImage(file))
                .z6());
    }

    public void uploadFile(File file) {
        // The file goes to ImageUploader with no decoding, rotation or size limit, unlike the
        // photo path above.
        RequestExtensionsKt.subscribeToLiveData(this, singleUploadResult, () -> new ImageUploader().uploadImage(file));
    }
}
