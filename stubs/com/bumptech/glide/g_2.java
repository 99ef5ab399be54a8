// Stand-in for Glide's entry point under an obfuscated name (kept as the callers spell it); it
// hands on to the real Glide 3.7.0: b(context) = Glide.with(context); on what that returns,
// a(url) = load, b() = pauseRequests, c() = resumeRequests; on a load, a(resId) = placeholder
// and a(imageView) = into.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class g_2 {

    public static Requests b(Context context) {
        return new Requests(Glide.with(context));
    }

    public static class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        public Load a(String url) {
            return new Load(manager.load(url));
        }

        public void b() {
            manager.pauseRequests();
        }

        public void c() {
            manager.resumeRequests();
        }
    }

    public static class Load {
        private final DrawableRequestBuilder<String> request;

        Load(DrawableRequestBuilder<String> request) {
            this.request = request;
        }

        public Load a(int placeholderResId) {
            request.placeholder(placeholderResId);
            return this;
        }

        public void a(ImageView view) {
            request.into(view);
        }
    }
}
