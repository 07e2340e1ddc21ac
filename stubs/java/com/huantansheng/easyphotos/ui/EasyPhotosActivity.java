// Stand-in for EasyPhotos' album screen (EasyPhotos 3.1.5, not served): a transparent relay that asks the
// system's picture picker and hands the chosen pictures back as EasyPhotos does (RESULT_PHOTOS, a Photo list).
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    /** The extra with the most pictures that may be chosen. */
    public static final String EXTRA_COUNT = "count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int count = getIntent().getIntExtra(EXTRA_COUNT, 1);
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (resultCode != RESULT_OK || uris.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Photo> photos = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(uris.size(), getIntent().getIntExtra(EXTRA_COUNT, 1)))) {
            photos.add(new Photo(uri.getLastPathSegment(), uri, "file".equals(uri.getScheme()) ? uri.getPath() : null));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        finish();
    }
}
