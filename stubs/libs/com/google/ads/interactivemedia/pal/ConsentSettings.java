// Stand-in for PAL's ConsentSettings (play-services-pal is not served).
package com.google.ads.interactivemedia.pal;

public final class ConsentSettings {

    private ConsentSettings() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * The flag is dropped here, whereas PAL's builder keeps it.
         */
        public Builder allowStorage(Boolean allowStorage) {
            return this;
        }

        public ConsentSettings build() {
            return new ConsentSettings();
        }
    }
}
