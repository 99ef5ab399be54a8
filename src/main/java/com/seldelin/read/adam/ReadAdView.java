/*
 * A full-view ad panel that hosts a banner from SplashAdManager and lets the user swipe it away
 * sideways. Touches that start inside the banner's vertical band are left to the banner.
 * Elsewhere, a drag moves the panel with the finger, and a long enough drag or a lift after one
 * plays an exit animation; a plain tap ends the panel directly. Each exit path reports
 * onAdAction(0) to the listener set with setAdActionListener.
 */
package com.seldelin.read.adam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.missu.base.listener.SingleClickListener;
import com.missu.base.util.DeviceInfo;
import com.missu.base.util.ScreenUtil;
import com.seldelin.read.R;

public class ReadAdView extends RelativeLayout {
  protected int screenWidth;
  protected int screenHeight;
  private Context context;
  private RelativeLayout bannerLayout;
  private AdActionListener listener;
  private int bannerTop; //广告Y坐标
  private int bannerBottom; //广告底部Y坐标
  /**
   * Position of the last ACTION_DOWN in this view's coordinates; move and lift events measure
   * their horizontal offset from it.
   */
  private int downX, downY; //人为下滑的点
  /**
   * Time the last exit animation started. slideAd ignores calls within 1000 ms of it, so one
   * gesture cannot start several animations.
   */
  private long lastClickTime = 0;
  private ReadAdView adView; //广告视图

  public ReadAdView(Context context) {
    this(context, null);
  }
  public ReadAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public ReadAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initView();
  }

  private void initView() {
    adView = this;
    screenWidth = ScreenUtil.getScreenWidth(); //宽
    screenHeight = ScreenUtil.getScreenHeight(); //高
    inflateViews();
    setupBanner();
    setupClick();
  }

  /**
   * Type 0 plays ban_adam_read_next and any other value plays ban_adam_read_in. The listener is
   * notified only when the animation ends.
   */
  private void slideAd(int type){
    if(System.currentTimeMillis() - lastClickTime < 1000) {
      return;
    }
    lastClickTime = System.currentTimeMillis();
    Animation anim;
    if(type == 0){
      anim = AnimationUtils.loadAnimation(context, R.anim.ban_adam_read_next);
    } else {
      anim = AnimationUtils.loadAnimation(context, R.anim.ban_adam_read_in);
    }

    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        //清除动画
        adView.clearAnimation();
        if(listener != null){
          listener.onAdAction(0);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    adView.setAnimation(anim);
    adView.startAnimation(anim);
  }

  private void inflateViews(){
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.chap_free_adam_pop1, this);
    bannerLayout = findViewById(R.id.read_ban_adam);
  }

  private void setupBanner(){
    // Height is 36/64 of the screen width: on a 1080 px wide screen that is 1080*36/64 = 607 px
    // after integer division.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.screenWidth * 36 / 64);
    bannerLayout.setLayoutParams(layoutParams);
    // 加载banner广告
    SplashAdManager.getInstance().showBannerAd(bannerLayout, new SplashAdManager.AdCallback() {
      @Override
      public void onResult(String adName, String msg, int code) {
        // Only result code 7 closes the panel; all other banner results are ignored here.
        if(code == 7 && listener != null) {
          listener.onAdAction(0);
        }
      }
    });
  }

  private void setupClick(){
    bannerLayout.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        if(listener != null){
          listener.onAdAction(0);
        }
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    // The banner bounds are recomputed on every event, so layout changes since the last touch are
    // taken into account.
    bannerTop = (int)bannerLayout.getY();
    bannerBottom = bannerTop + bannerLayout.getHeight();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        //记录按下时的x y坐标
        downX = (int) event.getX();
        downY = (int) event.getY();
        //是否处理事件, Y范围内不做处理
        return downY <= bannerTop || downY >= bannerBottom;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        //当终止的x坐标大于开始的x坐标, 向右滑动
        int curX = (int) event.getX(); //移动到的新X坐标
        // Cancel is treated like a lift. Horizontal travel over 20 px either way slides the panel:
        // a down at x 100 and an up at 130 gives 30, so slideAd(0) runs; an up at 85 gives -15, so
        // the listener is called directly.
        if (curX - downX > 20) { //滑动超过 20px
          slideAd(0);
          return true;
        }else if(curX - downX < -20){
          slideAd(1);
          return true;
        }
        if(listener != null){
          listener.onAdAction(0);
        }
        return true;
      case MotionEvent.ACTION_MOVE: //处理滑动事件 左右平移
        curX = (int) event.getX(); //移动到的新X坐标
        // Below a quarter of the screen width (270 px on a 1080 px screen), the view is shifted by
        // the offset. At or past that width, the slide starts; the 1000 ms guard in slideAd keeps
        // repeated moves from restarting it.
        if(Math.abs(curX - downX) < screenWidth / 4){
          setTranslationX(getX() + (curX - downX));
          return true;
        }else{
          if (curX - downX > 0) {
            slideAd(0);
          }else if(curX - downX < 0){
            slideAd(1);
          }
        }
        return true;
    }

    return true;
  }

  public void setAdActionListener(AdActionListener listener) {
    this.listener = listener;
  }

  @Override
  public void setBackgroundResource(int resid) {
    // The background goes to the inflated layoutMain child rather than to this view itself.
    findViewById(R.id.layoutMain).setBackgroundResource(resid);
  }

  public interface  AdActionListener{
    void onAdAction(int action);
  }
}
