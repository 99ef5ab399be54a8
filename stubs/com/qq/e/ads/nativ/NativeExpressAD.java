// Stand-in for the GDT ad SDK's native express ad loader (com.qq.e.ads.nativ.NativeExpressAD):
// loadAD loads nothing and reports "no ad" through onNoAD, later on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.listener = listener;
    }

    /** No ad is loaded, so there is no video to apply the option to. */
    public void setVideoOption(VideoOption option) {
    }

    /**
     * The SDK requests count ads and hands them to onADLoaded, or reports onNoAD; this stub
     * ignores count and always posts onNoAD to the main thread.
     */
    public void loadAD(int count) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.onNoAD(new AdError());
            }
        });
    }
}
