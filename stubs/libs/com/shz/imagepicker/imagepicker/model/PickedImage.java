// Stand-in for shz ImagePicker's PickedImage (the library is not served).
package com.shz.imagepicker.imagepicker.model;

import java.io.File;

public final class PickedImage {
    private final File file;

    public PickedImage(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
