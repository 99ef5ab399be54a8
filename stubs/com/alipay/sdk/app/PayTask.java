// Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app.PayTask). There is no payment
// service here: a payment URL is taken over and answered "unpaid" (result code 4000, no return
// page) on a worker thread, as the real SDK answers off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    private static final String UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    /**
     * Returns whether the URL was taken over as a payment; false leaves it to the caller's web
     * view.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        // Any non-empty URL is taken over here; the Alipay SDK takes over only its own payment
        // URLs.
        if (TextUtils.isEmpty(url) || callback == null) return false;
        new Thread(new Runnable() {
            @Override public void run() {
                callback.onPayResult(new H5PayResultModel(UNPAID, ""));
            }
        }, "PayTask").start();
        return true;
    }
}
