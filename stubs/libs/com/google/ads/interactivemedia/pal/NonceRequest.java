// Stand-in for PAL's NonceRequest (play-services-pal is not served).
package com.google.ads.interactivemedia.pal;

public final class NonceRequest {

    private NonceRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * Each setter here drops its value, so build() gives an empty request; PAL's builder keeps
         * these values for the nonce.
         */
        public Builder descriptionURL(String descriptionURL) {
            return this;
        }

        public Builder iconsSupported(Boolean iconsSupported) {
            return this;
        }

        public Builder playerType(String playerType) {
            return this;
        }

        public Builder playerVersion(String playerVersion) {
            return this;
        }

        public Builder sessionId(String sessionId) {
            return this;
        }

        public Builder videoPlayerHeight(Integer videoPlayerHeight) {
            return this;
        }

        public Builder videoPlayerWidth(Integer videoPlayerWidth) {
            return this;
        }

        public Builder willAdAutoPlay(Boolean willAdAutoPlay) {
            return this;
        }

        public Builder willAdPlayMuted(Boolean willAdPlayMuted) {
            return this;
        }

        public NonceRequest build() {
            return new NonceRequest();
        }
    }
}
