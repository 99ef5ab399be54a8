/*
 * Shows a banner in a given LinearLayout from one of two ad sources: the Tencent banner SDK or the
 * library that AdManager also uses. It chooses between them through
 * SplashAdManager.pickRandomIndex, using two cached channel settings. The created banner is kept
 * in a field, so refreshBanner can reload it instead of building a new one. Dismissals and load
 * failures of the library banner are forwarded to an optional AdMessageListener set through
 * setAdListener.
 */
package com.seldelin.read.adam;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.jy.BannerAd;
import com.android.jy.BannerAdListener;
import com.missu.base.listener.AdMessageListener;
import com.missu.base.manager.CacheManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

public class BannerAdLoader {
  private BannerAd bannerAd;
  private BannerView bannerView;
  private AdMessageListener listener;

  private void loadTencentBanner(final LinearLayout layout) {
    if (layout == null) {
      return;
    }
    Context context = layout.getContext();
    // 1. 实例化BannerView
    bannerView = new BannerView((Activity) context, ADSize.BANNER, "", "");
    bannerView.setRefresh(30);
    // 2. 设置BannerADListener，监听广告状态
    bannerView.setADListener(new AbstractBannerADListener() {
      @Override
      public void onADReceiv() {
        Log.i("AD_DEMO", "ONBannerReceive");
        // The layout is cleared before the view is added, so repeated receipts never stack
        // banners. On onNoAD it is left empty.
        layout.removeAllViews();
        layout.addView(bannerView);
      }

      @Override
      public void onNoAD(AdError error) {
        Log.i("AD_DEMO", "BannerNoAD，eCode=" + error.getErrorCode());
        layout.removeAllViews();
      }
    });
    // 3. 调用loadAD方法，加载广告。
    bannerView.loadAD();
  }

  // 展示Banner广告方法
  public void loadBanner(final LinearLayout layout, String posSyId){
    String channelId = CacheManager.getInstance().getString("ad_channel");
    String tencentId = CacheManager.getInstance().getString("gdt_channel");
    String sunyueId = CacheManager.getInstance().getString("sy_channel");
    // Without an "ad_channel" setting the layout is hidden and cleared. Otherwise index 0 picks
    // the Tencent banner and any other index picks the library banner.
    if(!TextUtils.isEmpty(channelId)) {
      int channelIdx = SplashAdManager.getInstance().pickRandomIndex(tencentId, sunyueId);
      if(channelIdx == 0) {
        loadTencentBanner(layout);
      }else{
        loadSyBanner(layout, posSyId);
      }
    } else {
      layout.setVisibility(View.GONE);
      layout.removeAllViews();
    }
  }

  public void setAdListener(AdMessageListener l){
    listener = l;
  }

  /**
   * Creates and configures the banner but makes no loadAd call itself; refreshBanner makes that
   * call once bannerAd is set.
   */
  public void loadSyBanner(final LinearLayout layout, String adId){
    bannerAd = new BannerAd((Activity)layout.getContext(), layout, adId, new BannerAdListener() {
      @Override
      public void onAdDismissed() {
        if(listener != null){
          listener.onMessage("");
        }
      }

      @Override
      public void onAdClick() {
        //banner点击上报
        MobclickAgent.onEvent(layout.getContext(),"sy_city_ban_click");
      }

      @Override
      public void onAdShow() {
        //banner展示上报
        MobclickAgent.onEvent(layout.getContext(),"sy_city_ban_show");
      }

      @Override
      public void onAdFailed(int status, String reason) {
        //banner加载失败上报
        MobclickAgent.onEvent(layout.getContext(),"sy_city_ban_error");
        if(listener != null){
          listener.onMessage(reason);
        }
      }
    });
    //设置刷新时间
    bannerAd.setRefresh( 30);
  }

  /**
   * Checks the Tencent view first, then the library banner, and otherwise builds one through
   * loadBanner. Once a banner exists, the source is not picked again.
   */
  public void refreshBanner(LinearLayout layout, String adId){
    if(bannerView != null){
      bannerView.loadAD();
    } else if(bannerAd != null) {
      bannerAd.loadAd();
    } else {
      loadBanner(layout, adId);
    }
  }
}
