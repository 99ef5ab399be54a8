/*
 * Shows ads from an ad SDK: a full-screen splash dialog and a native banner. showSplashDialog
 * builds a dialog that cannot be cancelled, sizes the ad area from GlobalData's screen size, and
 * hands the area to showAdByChannel. That method stores the callback and either requests the
 * splash ad or reports at once, and whichever result arrives closes the dialog. showBannerAd picks
 * one of two placement ids, and loadNativeAd loads a single native view into the given container,
 * replacing any earlier one.
 */
package com.seldelin.read.adam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.jy.SplashAd;
import com.android.jy.SplashAdListener;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.GlobalData;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;

import java.util.List;
import java.util.Random;

/**
 * Singleton that keeps one stored callback and one native ad view at a time. Each call to
 * showAdByChannel replaces the stored callback.
 */
public class SplashAdManager {

    private static SplashAdManager instance;
    private AdCallback adCallback;
    private NativeExpressAD nativeAd;
    private NativeExpressADView adView;
    private RelativeLayout bannerContainer;
    /**
     * Lazy creation without synchronization.
     */
    public static SplashAdManager getInstance() {
        if (instance == null)
            instance = new SplashAdManager();
        return instance;
    }

    /**
     * Lets a caller learn when the splash attempt ends; showSplashDialog uses it only to dismiss
     * its dialog.
     */
    public interface AdCallback {
        /**
         * Every result this class reports uses code -1024. Key and msg tell the events apart, and
         * key is null when no splash ad is attempted.
         */
        void onResult(String key, String msg, int code);
    }

    /**
     * Nothing happens, and no callback fires, when container is null. The container's context is
     * cast to Activity, so the container must belong to one; showSplashDialog inflates it from an
     * Activity.
     */
    private void showSplashAd(final RelativeLayout container) {
        // The work is posted to the main thread, so it runs after the caller returns. The
        // listeners read the adCallback field when each event fires, so a later showAdByChannel
        // call redirects the events of a splash ad already on screen.
        RhythmApp.postToMain(new Runnable() {
            @Override public void run() {
                if (container == null) return;
                final Context context = container.getContext();
                // The ad is created with the container's activity and shown inside the container
                // itself.
                new SplashAd((Activity) context, container, "YOUR_SPLASH_AD_ID", new SplashAdListener() {
                    @Override public void onAdClick() {
                        // Click, failure and show are each logged as analytics events. Dismissal
                        // only reaches the callback.
                        MobclickAgent.onEvent(context, "sy_splash_click");
                        adCallback.onResult("sy_splash", "click", -1024);
                    }

                    @Override public void onAdDismissed() {
                        if (adCallback != null) {
                            adCallback.onResult("sy_splash", "splashDidClosed", -1024);
                        }
                    }

                    @Override public void onAdFailed(int code, String msg) {
                        MobclickAgent.onEvent(context, "sy_splash_error");
                        if (adCallback != null) {
                            // The message joins the SDK text and code with no spaces: msg "x" with
                            // code 5 gives "onNoAD, msg =xcode =5".
                            adCallback.onResult("sy_splash", "onNoAD, msg =" + msg + "code =" + code, -1024);
                        }
                    }

                    @Override public void onAdShow() {
                        MobclickAgent.onEvent(context, "sy_splash_show");
                    }
                });
            }
        });
    }

    /**
     * 加载广点通native广告
     *
     * @param container 广告容器
     * @param id        广告位id
     */
    private void loadNativeAd(final RelativeLayout container, String id) {
        // A null container returns before any request is made.
        if (container == null) return;
        final Context context = container.getContext();
        // Full width, with the height decided by the ad.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        nativeAd = new NativeExpressAD(context, adSize, "YOUR_GDT_APP_ID", id, new NativeExpressAD.NativeExpressADListener() {
            // When no ad is returned, the container and any earlier view are left as they were.
            @Override public void onNoAD(AdError adError) {
            }

            @Override public void onADLoaded(List<NativeExpressADView> list) {
                // Only one native view is kept. The previous one is destroyed before the new one
                // takes its place.
                if (adView != null) {
                    adView.destroy();
                }
                // The container is made visible only when an ad actually loads, so a missing ad
                // leaves it as the layout set it.
                if (container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                // loadAD(1) asks for a single ad, so only the first element is used.
                adView = list.get(0);
                // Existing children are cleared so that the new view is the container's only
                // child.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(adView);
                // render is called only after the view is attached to the container.
                adView.render();
            }

            @Override public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            // Closing empties the container but leaves it visible.
            @Override public void onADClosed(NativeExpressADView nativeExpressADView) {
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
            }

            @Override public void onADClicked(NativeExpressADView nativeExpressADView) {

            }
        });
        // Video autoplays only on Wi-Fi and always starts muted.
        nativeAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI, ALWAYS,NEVER
                .setAutoPlayMuted(true).build());
        nativeAd.loadAD(1);
    }

    /**
     * Picks an index at random, weighted by the first digit of each entry.
     */
    public int pickRandomIndex(String... params) {
        // Each non-empty entry must start with a digit 0-9; anything else throws
        // NumberFormatException. Null or empty entries weigh 0.
        int indexCount = params.length;
        int[] rates = new int[indexCount];
        int randomNum = 0;
        for (int i = 0; i < indexCount; i++) {
            if (!TextUtils.isEmpty(params[i])) {
                // Only the first character counts: "25" weighs 2, not 25.
                rates[i] = Integer.parseInt(params[i].substring(0, 1));
                randomNum = randomNum + rates[i];
            } else {
                rates[i] = 0;
            }
        }
        // Example: "3a", "", "1b" give rates {3,0,1} and randomNum 4, so random falls in 0..39.
        // Values 0..29 return 0, values 30..39 return 2, and index 1 is never picked. Scaling by
        // 10 keeps the same proportions.
        int random = (int) Math.floor(Math.random() * randomNum * 10);
        int i = 0;
        for (; i < rates.length; i++) {
            random -= (rates[i] * 10);
            if (random < 0) {
                return i;
            }
        }
        // Reached only when every weight is 0 or there are no entries. Then random is 0 and never
        // drops below 0, so the result is params.length, one past the last index.
        return i;
    }

    /**
     * Builds the dialog and shows it unless the activity is finishing. The ad is requested even
     * when the dialog was not shown.
     */
    public void showSplashDialog(final Activity activity) {
        // Neither the back key nor an outside touch closes it; only an ad result does.
        final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.view_splash, null);
        dialog.setContentView(v);

        final RelativeLayout layoutAd = (RelativeLayout) v.findViewById(R.id.layoutAd);
        // Example: a 1920-pixel screen gives 1920 * 297 / 368 = 1549 after integer division, plus
        // 1, so 1550.
        layoutAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GlobalData.screenHeight * 297 / 368 + 1));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // The window is sized to the full screen from GlobalData's cached size, not from the
        // layout.
        attributes.width = GlobalData.screenWidth;
        attributes.height = GlobalData.screenHeight;
        // Passes the changed attributes to the dialog so that the size and gravity take effect.
        dialog.onWindowAttributesChanged(attributes);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // Any result dismisses the dialog, whether click, close, failure or no ad channel.
        // Dismissal is posted to the main thread and skipped once the activity is finishing.
        showAdByChannel(layoutAd, new AdCallback() {
            @Override public void onResult(String key, String msg, int code) {
                RhythmApp.postToMain(new Runnable() {
                    @Override public void run() {
                        if (!activity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化横幅广告
     *
     * @param rlAd
     * @param callback 广告回调
     */
    public void showBannerAd(RelativeLayout rlAd, AdCallback callback) {
        bannerContainer = rlAd;
        // nextInt(2) + 1 is 1 or 2 with equal odds, so the two placement ids share requests evenly
        // and the empty default is never kept.
        int i = new Random().nextInt(2) + 1;
        String id = "";
        switch (i) {
            case 1:
                id = "YOUR_GDT_NATIVE_POS_ID_1";
                break;
            case 2:
                id = "YOUR_GDT_NATIVE_POS_ID_2";
                break;
        }
        loadNativeAd(rlAd, id);
    }

    /**
     * The splash ad is requested only when "ad_channel" is cached non-empty. Otherwise the
     * callback fires at once, on the calling thread, with a null key.
     */
    public void showAdByChannel(RelativeLayout container, AdCallback callback) {
        // Stored before the branch, so the splash listeners and the immediate report both use this
        // callback.
        adCallback = callback;
        String adChannel = SettingsManager.getInstance().getString("ad_channel");
        // These two values go to pickRandomIndex, so each must be empty or start with a digit;
        // otherwise parsing throws before the splash ad is requested.
        String gdt = SettingsManager.getInstance().getString("gdt_channel");
        String sy = SettingsManager.getInstance().getString("sy_channel");
        if (!TextUtils.isEmpty(adChannel)) {
            pickRandomIndex(gdt, sy);
            showSplashAd(container);
        } else {
            if (adCallback != null) {
                adCallback.onResult(null, "ad no control", -1024);
            }
        }
    }
}
