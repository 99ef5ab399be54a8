// Stand-in for the GDT ad SDK's native ad size (com.qq.e.ads.nativ.ADSize). No ad is ever
// loaded, so the size is not kept.
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    /**
     * Width and height are dropped here; the SDK's ADSize keeps them.
     */
    public ADSize(int width, int height) {
    }
}
