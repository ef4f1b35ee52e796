// Stand-in for shz ImagePicker's GalleryPicker (the library is not served).
package com.shz.imagepicker.imagepicker.model;

public enum GalleryPicker {
    NATIVE
}
