/*
 * Wraps a third-party ad library in one shared instance, reports each ad event to an analytics
 * service and returns outcomes through two small callback interfaces. Native ads can be loaded on
 * demand, with a new loader on each call. They can also be prepared once by preloadNativeAd and
 * then fetched again and again through loadNativeAd. Banners follow the same create-then-reload
 * pattern: showBanner, then reloadBanner. Most requests depend on stored settings: a non-empty
 * "ad_channel" string and a "sy_channel" string whose first digit is above zero. Reward videos are
 * built and loaded fresh on each play request.
 */
package com.seldelin.read.adam;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.jy.BannerAd;
import com.android.jy.BannerAdListener;
import com.android.jy.NativeAd;
import com.android.jy.NativeAdItem;
import com.android.jy.NativeAdListener;
import com.android.jy.RewardAdInteractionListener;
import com.android.jy.RewardVideoAd;
import com.missu.base.manager.SettingsManager;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.account.LoginManager;

import java.util.List;

public class AdManager {
  private static AdManager instance; // 广告单例
  private int adState = 0; // 广告状态
  /**
   * Set only by preloadNativeAd and reused by loadNativeAd; it stays null until a preload runs
   * with a channel digit above zero.
   */
  private NativeAd nativeAd; // 原生广告
  /**
   * Holds the most recent banner created by showBanner, so reloadBanner can request a new ad into
   * the same layout.
   */
  private BannerAd bannerAd; // Banner广告

  /**
   * 单例模式
   * @return 创建广告控制类
   */
  public static AdManager getInstance(){
    // The first call creates the instance and later calls return it, so nativeAd and bannerAd
    // persist across every caller of the manager.
    if(instance == null){
      instance = new AdManager();
    }
    return instance;
  }

  /**
   * Builds a new reward video object on each play and casts the context to an Activity, so callers
   * must pass an Activity. Completion, close and error all report the same code, so callers tell
   * them apart by the message: "onVideoComplete" on completion, an empty string on close, and text
   * starting with "onError" on failure.
   */
  private void loadRewardVideo(final Context context, final RewardVideoListener listener){
    RewardVideoAd rewardVideoAd = new RewardVideoAd((Activity)context, "23713", new RewardAdInteractionListener() {
      @Override
      public void onVideoComplete() {
        //视频完播上报
        MobclickAgent.onEvent(context,"sy_video_over");
        if(listener != null){
          listener.onRewardResult("sy_video", "onVideoComplete", -1024);
        }
      }

      @Override
      public void onAdClose() {
        //视频关闭上报
        MobclickAgent.onEvent(context,"sy_video_close");
        if(listener != null){
          listener.onRewardResult("sy_video", "", -1024);
        }
      }

      @Override
      public void onAdVideoBarClick() {
        //视频下载上报
        MobclickAgent.onEvent(context,"sy_video_down");
      }

      @Override
      public void onAdShow() {
        MobclickAgent.onEvent(context,"sy_video_show");
      }

      @Override
      public void onError(int status, String reason) {
        if(listener != null){
          listener.onRewardResult("sy_video", "onError, msg =" + reason + "code =" + status, -1024);
        }
      }

      // Reward verification, load and cache events are received but ignored; only completion,
      // close and error reach the listener.
      @Override
      public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
      }

      @Override
      public void onRewardVideoAdLoad() {
      }

      @Override
      public void onRewardVideoCached() {
      }
    });
    rewardVideoAd.loadAd();
  }

  /**
   * Reuses the loader from preloadNativeAd, so results go to the listener given at preload time;
   * if no preload has set nativeAd, nothing happens.
   */
  public void loadNativeAd(int count){
    if(nativeAd != null){
      nativeAd.loadAd(count);
    }
  }

  /**
   * 加载原生广告
   */
  public void loadNativeAds(final Activity activity, String adPosId, int count, final NativeAdLoadListener listener) {
    // The first character of the stored channel string is parsed as a digit: for "3..." adChannel
    // becomes 3 and ads are requested, for "0..." it stays 0. A non-digit first character makes
    // parseInt throw NumberFormatException.
    String chId = SettingsManager.getInstance().getString("sy_channel");
    int adChannel = 0;
    if(!TextUtils.isEmpty(chId)){
      adChannel = Integer.parseInt(chId.substring(0, 1));
    }

    String toChId = SettingsManager.getInstance().getString("ad_channel");
    // Both settings must pass; in every other case the listener receives null instead of a list,
    // the same signal that onAdFailed sends.
    if(!TextUtils.isEmpty(toChId)) {
      if(adChannel > 0){
        // A local loader per call, never stored, so these requests do not replace the preloaded
        // nativeAd.
        NativeAd loader = new NativeAd(activity, adPosId, new NativeAdListener() {
          @Override
          public void onAdClick(View view, NativeAdItem nativeAdItem) {
            //原生广告点击上报
            MobclickAgent.onEvent(activity,"sy_native_click");
          }

          @Override
          public void onAdFailed(int status, String reason) {
            //原生广告加载失败上报
            MobclickAgent.onEvent(activity,"sy_native_error");
            if(listener != null){
              listener.onNativeAdsLoaded(null);
            }
          }

          @Override
          public void onAdShow(NativeAdItem nativeAdItem) {
            //原生广告展示上报
            MobclickAgent.onEvent(activity,"sy_native_show");
          }

          @Override
          public void onNativeLoad(List<NativeAdItem> items) {
            if(listener != null){
              listener.onNativeAdsLoaded(items);
            }
          }
        });
        loader.loadAd(count);
      } else {
        if(listener != null){
          listener.onNativeAdsLoaded(null);
        }
      }
    } else {
      if(listener != null){
        listener.onNativeAdsLoaded(null);
      }
    }
  }

  /**
   * Only creates and stores the loader and makes no load request, so loadNativeAd must be called
   * afterwards. Unlike loadNativeAds, it ignores the "ad_channel" setting and never calls the
   * listener when ads are unavailable.
   */
  public void preloadNativeAd(final Activity activity, String adPosId, final NativeAdLoadListener listener){
    String chId = SettingsManager.getInstance().getString("sy_channel");
    int adChannel = 0;
    if(!TextUtils.isEmpty(chId)){
      adChannel = Integer.parseInt(chId.substring(0, 1));
    }
    //原生广告监听器
    if (adChannel > 0) {
      nativeAd = new NativeAd(activity, adPosId, new NativeAdListener() {
        @Override
        public void onAdClick(View view, NativeAdItem nativeAdItem) {
          //原生广告点击上报
          MobclickAgent.onEvent(activity,"sy_read_native_click");
        }

        @Override
        public void onAdFailed(int status, String reason) {
          //原生广告加载失败上报
          MobclickAgent.onEvent(activity,"sy_read_native_error");
          System.out.println(reason);
        }

        @Override
        public void onAdShow(NativeAdItem nativeAdItem) {
          //原生广告展示上报
          MobclickAgent.onEvent(activity,"sy_read_native_show");
        }

        @Override
        public void onNativeLoad(List<NativeAdItem> items) {
          // Null or empty results are dropped without a callback. The listener is required here,
          // because it is called without a null check.
          if (items != null && items.size() > 0) {
            listener.onNativeAdsLoaded(items);
          }
        }
      });
    }
  }

  /**
   * 播放激励视频(看激励视频回调)
   */
  public void playRewardVideo(final Context context, final RewardVideoListener listener){
    // Delegates to loadRewardVideo, so each play creates and loads a fresh reward video ad.
    loadRewardVideo(context, listener);
  }

  /**
   * 显示Banner视图
   * @param layout 视图
   */
  public void showBanner(RelativeLayout layout, RewardVideoListener listener){
    // A banner needs the "ad_channel" setting and a user whose isVip is not "1"; otherwise nothing
    // is created and the listener is never called.
    String toChId = SettingsManager.getInstance().getString("ad_channel");
    if(!TextUtils.isEmpty(toChId)) {
      // 非VIP会员显示
      if (!"1".equals(LoginManager.getUser().isVip)) {
        // Banner,添加监听事件
        final RewardVideoListener newListener = listener;
        final RelativeLayout newLayout = layout;
        // The layout's context is cast to Activity, so the layout must live in an Activity. This
        // replaces any earlier bannerAd reference.
        bannerAd = new BannerAd((Activity)layout.getContext(), layout, "23711", new BannerAdListener() {
          @Override
          public void onAdDismissed() {
            if(newListener != null){
              newListener.onRewardResult("sy_banner", "onAdDismissed", -1024);
            }
          }

          @Override
          public void onAdClick() {
            //banner点击上报
            MobclickAgent.onEvent(newLayout.getContext(), "sy_read_ban_click");
          }

          @Override
          public void onAdShow() {
            //banner展示上报
            MobclickAgent.onEvent(newLayout.getContext(), "sy_read_ban_show");
            // Showing reports an empty message, dismissal reports "onAdDismissed" and failure
            // reports the reason followed by the status.
            if(newListener != null){
              newListener.onRewardResult("sy_banner", "", -1024);
            }
          }

          @Override
          public void onAdFailed(int status, String reason) {
            //banner加载失败上报
            MobclickAgent.onEvent(newLayout.getContext(), "sy_read_ban_error");
            if(newListener != null){
              newListener.onRewardResult("sy_banner", reason + "code =" + status, -1024);
            }
          }
        });
        //设置刷新时间
        bannerAd.setRefresh( 30);
        //加载广告
        bannerAd.loadAd();
      }
    }
  }

  /**
   * Has an effect only after showBanner has created a banner.
   */
  public void reloadBanner(){
    if(bannerAd != null){
      bannerAd.loadAd();
    }
  }

  // 原生广告监听
  public interface NativeAdLoadListener {
    void onNativeAdsLoaded(List<NativeAdItem> list);
  }

  public interface RewardVideoListener {
    void onRewardResult(String adName, String msg, int code);
  }

}
