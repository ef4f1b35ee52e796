// Part of the shz ImagePicker stand-in: a headless activity that runs the system's content picker.
package com.shz.imagepicker.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.shz.imagepicker.imagepicker.model.PickedImage;
import com.shz.imagepicker.imagepicker.model.PickedResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the chosen content to a file in the cache dir and hands it to the callback set by
 * ImagePicker.launch.
 */
public class ImagePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    static ImagePickerCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is still open; starting it again would stack a second one.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PickedResult result;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            result = new PickedResult.Empty();
        } else {
            try {
                result = new PickedResult.Single(new PickedImage(copyToCache(data.getData())));
            } catch (Exception e) {
                result = new PickedResult.Error(e);
            }
        }
        ImagePickerCallback pending = callback;
        callback = null;
        finish();
        if (pending != null) {
            pending.onImagePickerResult(result);
        }
    }

    private File copyToCache(Uri uri) throws Exception {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = File.createTempFile("picked", extension == null ? null : "." + extension, getCacheDir());
        // A stream loop rather than java.nio.file, which needs API 26.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
