// Stand-in for the GDT ad SDK's video settings (com.qq.e.ads.cfg.VideoOption). No ad is ever
// loaded, so no video plays and the settings are not kept.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static final class AutoPlayPolicy {
        public static final int WIFI = 0;

        private AutoPlayPolicy() {
        }
    }

    public static class Builder {
        /**
         * Ignored here, as is the muted flag; the SDK's builder keeps both in the option it
         * builds.
         */
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
