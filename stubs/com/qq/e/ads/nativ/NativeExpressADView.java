// Stand-in for the GDT ad SDK's native express ad view (com.qq.e.ads.nativ.NativeExpressADView).
// The stand-in NativeExpressAD never makes one, as no ad is ever loaded.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * Does nothing here; the SDK's render reports onRenderSuccess or onRenderFail.
     */
    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
