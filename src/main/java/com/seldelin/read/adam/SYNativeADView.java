/*
 * Shows a single native ad from the third-party library. setData inflates the layout, wires the
 * dislike button and creates a loader for the given position ID. When items arrive, the first one
 * fills the title, description, first image and logo. Only the Activity-and-ID constructor calls
 * setData; the three standard view constructors leave the view empty until setData is called.
 */
package com.seldelin.read.adam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jy.JImage;
import com.android.jy.NativeAd;
import com.android.jy.NativeAdItem;
import com.android.jy.NativeAdListener;
import com.androidquery.AQuery;
import com.missu.base.listener.SingleClickListener;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;

import java.util.List;

public class SYNativeADView extends RelativeLayout {
  private Context context;
  private AQuery aQuery;
  private NativeAd nativeAd;
  private Activity activity;
  private String adPosId;
  private ReadChapAdView.AdResultListener closeListener;

  public SYNativeADView(Activity activity, String adId) {
    super(activity);
    setData(activity, adId);
  }

  public SYNativeADView(Context context) {
    this(context, null);
  }
  public SYNativeADView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public SYNativeADView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void setupViews(){
    LayoutInflater.from(context).inflate(R.layout.view_inter2, this);
    // 拦截点击，不做处理
    this.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
      }
    });
    (findViewById(R.id.img_native_dislike)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // closeListener is used without a null check, so setAdCloseListener must be called before
        // the dislike button can be tapped; ReadChapAdView sets it right after construction.
        closeListener.onAdResult(0);
      }
    });
  }


  /**
   * 原生广告单一
   */
  private void bindAd(NativeAdItem item){
    aQuery = new AQuery(context);

    //设置标题
    ((TextView)findViewById(R.id.tv_native_ad_title)).setText(item.getTitle());
    ((TextView)findViewById(R.id.tv_native_ad_desc)).setText(item.getDescription());

    List<JImage> images = item.getImageList();
    // layoutAd is made visible only when the first image exists and is valid. Title, description
    // and logo are set and the container is registered either way.
    if(null != images && !images.isEmpty()){
      JImage img = images.get(0);
      if(null!=img && img.isValid()){
        aQuery.id(findViewById(R.id.iv_native_image)).image(img.getUrl());
        findViewById(R.id.layoutAd).setVisibility(View.VISIBLE);
      }
    }
    ImageView imageView = (ImageView) findViewById(R.id.logo);
    Bitmap bitmap = item.getAdLogo();
    if(bitmap != null){
      imageView.setVisibility(VISIBLE);
      imageView.setImageBitmap(bitmap);
    }else{
      imageView.setVisibility(GONE);
    }
    // Registers the layoutAd container with the item, so taps on it reach the library, which
    // reports them through onAdClick.
    item.registerViewForInteraction((RelativeLayout) findViewById(R.id.layoutAd));
  }

  /**
   * 加载原生广告
   */
  private void loadNativeAd() {
    //原生广告监听器
    nativeAd = new NativeAd(activity, adPosId, new NativeAdListener() {
      @Override
      public void onAdClick(View view, NativeAdItem nativeAdItem) {
        //原生广告点击上报
        MobclickAgent.onEvent(activity,"sy_read_na_vip_click");
      }

      @Override
      public void onAdFailed(int status, String reason) {
        //原生广告加载失败上报
        MobclickAgent.onEvent(activity,"sy_read_na_vip_error");
        System.out.println(reason);
      }

      @Override
      public void onAdShow(NativeAdItem nativeAdItem) {
        //原生广告展示上报
        MobclickAgent.onEvent(activity,"sy_read_na_vip_show");
      }

      @Override
      public void onNativeLoad(List<NativeAdItem> items) {
        if (items != null && items.size() > 0) {
          NativeAdItem nativeAdItem = items.get(0);
          bindAd(nativeAdItem);
        }
      }
    });
  }

  public void setAdCloseListener(ReadChapAdView.AdResultListener listener){
    closeListener = listener;
  }

  /**
   * The order matters: context must be set before setupViews inflates with it, and activity and
   * adPosId must be set before loadNativeAd uses them.
   */
  public void setData(Activity activity, String adId){
    this.activity = activity;
    context = activity;
    adPosId = adId;
    setupViews();
    loadNativeAd();
  }
}
