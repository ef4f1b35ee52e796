// Stand-in for shz ImagePicker's PickedResult (the library is not served).
package com.shz.imagepicker.imagepicker.model;

public abstract class PickedResult {

    private PickedResult() {
    }

    public static final class Empty extends PickedResult {
    }

    public static final class Error extends PickedResult {
        private final Throwable throwable;

        public Error(Throwable throwable) {
            this.throwable = throwable;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }

    public static final class Single extends PickedResult {
        private final PickedImage image;

        public Single(PickedImage image) {
            this.image = image;
        }

        public PickedImage getImage() {
            return image;
        }
    }

    public static final class Multiple extends PickedResult {
    }
}
