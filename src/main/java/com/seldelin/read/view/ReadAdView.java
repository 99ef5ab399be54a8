/*
 * Inflates the reading page's free-chapter ad panel and hands its banner container to the
 * AdManager singleton. The constructor does all the wiring through init. The view swallows its own
 * clicks, and the balance text opens the VIP page, or the login page for a logged-out user. The
 * pay button reports index 0 to the AdIndexListener once one is set, and the owner calls
 * releaseAds and hideBanner on the same singleton.
 */
package com.seldelin.read.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.missu.base.listener.OnSingleClickListener;
import com.seldelin.read.R;
import com.seldelin.read.ad.AdManager;
import com.seldelin.read.activity.ActionVipActivity;
import com.seldelin.read.activity.LoginActivity;
import com.seldelin.read.user.UserInfoHolder;

/**
 * 阅读页广告信息显示界面
 */

public class ReadAdView extends RelativeLayout{
	private Context context;
	/**
	 * Callback for the pay button; this view only ever passes index 0.
	 */
	public interface AdIndexListener{
		public void onIndexSelected(int index);
	}
	/**
	 * Stays null until setAdListener is called, and pay clicks are ignored while it is null.
	 */
	private AdIndexListener adListener;
	public ReadAdView(Context context) {
		this(context,null);
	}
	public ReadAdView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public ReadAdView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * The order matters: bindViews inflates the layout and fills the fields that showBanner and
	 * setListeners then dereference.
	 */
	private void init(){
		bindViews();
		showBanner();
		setListeners();
	}
	
	private TextView ticketsText,payButton;
	private RelativeLayout adBanner;
	private void bindViews(){
		LayoutInflater.from(context).inflate(R.layout.chap_free_adam_pop, this);
		ticketsText = (TextView) findViewById(R.id.tickets_dian_num_adam);
		payButton = (TextView) findViewById(R.id.btn_pay_chap_adam);
		adBanner = (RelativeLayout) findViewById(R.id.read_ban_adam);
	}
	
	/**
	 * 获取广告banner，并显示在adBanner视图中
	 */
	private void showBanner(){
		AdManager.getInstance().showBanner(adBanner);
	}
	
	/**
	 * 处理页面中的事件响应
	 */
	private void setListeners(){
		//拦截点击，不向下层传递
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		//已登录跳转会员页，未登录跳转登录页
		ticketsText.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Both branches cast the context to Activity, so this view must be created with an
				// Activity context. Request codes 2002 and 2001 let the host's onActivityResult
				// tell which screen returned.
				if(UserInfoHolder.isLoggedIn()){
					Intent intent = new Intent(context, ActionVipActivity.class);
					((Activity)context).startActivityForResult(intent, 2002);		
				}else{
					Intent intent = new Intent(context, LoginActivity.class);
					// This is the same LOGIN_FROM value that ReadPayView sends from its logged-out
					// branch.
					intent.putExtra("LOGIN_FROM", "READ_AD");
					((Activity)context).startActivityForResult(intent, 2001);
				}
			}
		});
		
		//通知监听器
		payButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if(adListener != null){
					adListener.onIndexSelected(0);
				}
			}
		});
	}
	
	/**
	 * 释放广告资源
	 */
	public void releaseAds(){
		// Unlike showBanner and hideBanner, this call passes no view, only the singleton.
		AdManager.getInstance().release();
	}
	
	/**
	 * 设置按钮点击事件响应的监听器
	 * @param listener
	 */
	public void setAdListener(AdIndexListener listener){
		adListener = listener;
	}
	
	/**
	 * 隐藏bannerAd
	 */
	public void hideBanner(){
		AdManager.getInstance().hideBanner(adBanner);
	}
}
