// Stand-in for shz ImagePicker's callback (the library is not served).
package com.shz.imagepicker.imagepicker;

import com.shz.imagepicker.imagepicker.model.PickedResult;

public interface ImagePickerCallback {
    void onImagePickerResult(PickedResult result);
}
