/*
 * A chapter-unlock panel that combines a native ad with three actions: a ticket area that opens
 * the VIP or login screen, a pay button and a reward-video button. Each action reports an integer
 * status through AdResultListener. The ticket, pay and ad-close actions send 0. The video button
 * sends 100 when it lacks the "video" tag, 201 when a reward video finishes and 200 for any other
 * video outcome. The native ad view is built at construction and casts the context, so the context
 * must be an Activity.
 */
package com.seldelin.read.adam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.missu.base.listener.SingleClickListener;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.activity.ActionVipActivity;
import com.seldelin.read.activity.LoginActivity;

public class ReadChapAdView extends RelativeLayout {
  private Context context;
  RelativeLayout ticketLayout;
  TextView payButton;
  TextView shareButton;
  RelativeLayout adContainer; // 广告容器
  private AdResultListener listener;
  SYNativeADView nativeAdView;

  public ReadChapAdView(Context context) {
    this(context, null);
  }
  public ReadChapAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public ReadChapAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initView();
  }

  private void initView() {
    findViews();
    loadNativeAd();
    setupClicks();
  }

  /**
   * 关联视图id
   */
  private void findViews(){
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.chap_free_adam_pop, this);
    payButton = (TextView) findViewById(R.id.adbtn_pay_chap);
    shareButton = (TextView) findViewById(R.id.adbtn_share);
    ticketLayout = (RelativeLayout) findViewById(R.id.adlay_dian_num);
    adContainer = (RelativeLayout) findViewById(R.id.adread_ban);
  }

  /**
   * 插入原生广告
   */
  private void loadNativeAd(){
    // The SYNativeADView constructor sets up its layout and loader at once; its dislike button is
    // mapped here to status 0.
    nativeAdView = new SYNativeADView((Activity)context, "23707");
    nativeAdView.setAdCloseListener(new AdResultListener() {
      @Override
      public void onAdResult(int status) {
        if(listener != null){
          listener.onAdResult(0);
        }
      }
    });
    adContainer.addView(nativeAdView);
  }

  private void setupClicks(){
    // 礼券支付按钮事件
    ticketLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 判断是否登录， 登录则打开VIP界面
        Intent intent;
        // Logged-in users go to the VIP screen with request code 2002 and others to login with
        // 2001 and a LOGIN_FROM extra. Status 0 is sent right after the screen starts, without
        // waiting for its result.
        if(LoginManager.isLoggedIn()){
          intent = new Intent(context, ActionVipActivity.class);
          ((Activity)context).startActivityForResult(intent, 2002);
        }else{
          intent = new Intent(context, LoginActivity.class);
          intent.putExtra("LOGIN_FROM", "READ_AD");
          ((Activity)context).startActivityForResult(intent, 2001);
        }
        if(listener != null){
          listener.onAdResult(0);
        }
      }
    });

    // 点击付费阅读
    payButton.setOnClickListener(new SingleClickListener(){
      @Override
      public void onSingleClick(View v) {
        if(listener != null){
          listener.onAdResult(0);
        }
      }
    });

    // 看激励视频
    shareButton.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        // The button's tag selects the mode: a tag reading "video" plays a reward video, and
        // anything else, including no tag, reports 100.
        if (shareButton.getTag() != null && "video".equals(shareButton.getTag().toString())) {
          AdManager.getInstance().playRewardVideo(context, new AdManager.RewardVideoListener() {
            @Override
            public void onRewardResult(String adName, String msg, int code) {
              // AdManager marks completion with the message "onVideoComplete". Close and error
              // messages lack it and yield 200, so if the library reports both completion and
              // close, the listener receives 201 and then 200.
              if (!TextUtils.isEmpty(msg) && msg.contains("onVideoComplete")) {
                if(listener != null){
                  listener.onAdResult(201); // 激励视频播放完成
                }
              } else {
                if(listener != null){
                  listener.onAdResult(200);
                }
              }
            }
          });
        } else {
          if(listener != null){
            listener.onAdResult(100);
          }
        }
      }
    });
  }

  public void setAdResultListener(AdResultListener listener) {
    this.listener = listener;
  }

  public interface AdResultListener{
    void onAdResult(int status);
  }
}
