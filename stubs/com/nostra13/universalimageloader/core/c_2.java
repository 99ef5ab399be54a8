// Stand-in for Universal Image Loader's display options under an obfuscated name (kept as the
// caller spells it); it hands on to the real UIL 1.9.5 DisplayImageOptions: c_2.a is its
// builder, b(resId) = the image shown while loading, for an empty URI and on failure,
// b(boolean) = cacheInMemory, d(boolean) = cacheOnDisk, a() = build.
package com.nostra13.universalimageloader.core;

public class c_2 {

    private final DisplayImageOptions options;

    private c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a b(int imageResId) {
            builder.showImageOnLoading(imageResId).showImageForEmptyUri(imageResId).showImageOnFail(imageResId);
            return this;
        }

        public a b(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a d(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
