package com.shz.imagepicker.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.shz.imagepicker.imagepicker.model.GalleryPicker;
import com.shz.imagepicker.imagepicker.model.PickedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.callavia.android.AppTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class ImagePickerTest {

    @Test
    public void pickedContentComesBackAsSingleFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<PickedResult> picked = new AtomicReference<>();
        new ImagePicker.Builder("test.fileprovider", picked::set)
                .useGallery(true)
                .useCamera(true)
                .multipleSelection(false)
                .galleryPicker(GalleryPicker.NATIVE)
                .build()
                .launch(host);

        Intent pickerIntent = shadowOf(host).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());

        Uri uri = Uri.parse("content://test.images/1");
        byte[] content = "picked image bytes".getBytes(StandardCharsets.UTF_8);
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(uri));

        assertTrue(picked.get() instanceof PickedResult.Single);
        byte[] copied = Files.readAllBytes(((PickedResult.Single) picked.get()).getImage().getFile().toPath());
        assertEquals(new String(content, StandardCharsets.UTF_8), new String(copied, StandardCharsets.UTF_8));
        assertTrue(picker.isFinishing());
    }
}
