// Stand-in for shz ImagePicker (the library is not served): picks one image through the system's content picker.
package com.shz.imagepicker.imagepicker;

import android.content.Context;
import android.content.Intent;

import com.shz.imagepicker.imagepicker.model.GalleryPicker;

/**
 * Only the gallery is offered, one image at a time; the authority (for camera files) goes unused.
 */
public final class ImagePicker {
    private final ImagePickerCallback callback;

    private ImagePicker(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void launch(Context context) {
        ImagePickerActivity.callback = callback;
        context.startActivity(new Intent(context, ImagePickerActivity.class));
    }

    public static final class Builder {
        private final ImagePickerCallback callback;

        public Builder(String authority, ImagePickerCallback callback) {
            this.callback = callback;
        }

        public Builder useGallery(boolean useGallery) {
            return this;
        }

        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder multipleSelection(boolean multipleSelection) {
            return this;
        }

        public Builder galleryPicker(GalleryPicker galleryPicker) {
            return this;
        }

        public ImagePicker build() {
            return new ImagePicker(callback);
        }
    }
}
