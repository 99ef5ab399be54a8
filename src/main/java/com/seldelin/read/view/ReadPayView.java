/*
 * Shows the per-chapter purchase panel on the reading page and carries out the purchase. The
 * constructor inflates the layout and caches the user from UserInfoHolder once. showPayInfo must
 * then be called for each chapter to fill in the price and balances and to install the pay
 * button's handler. On a logged-in click, tickets pay if they cover the price, otherwise coins pay
 * if they covered it when the panel was shown, otherwise ActionActivity opens. On a success code,
 * the order is stored through OrderDao, the balance is reduced locally and saved, and the
 * PurchaseListener is told; logged-out users are sent to login instead.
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
import com.missu.base.listener.ResponseCallback;
import com.missu.base.util.ToastUtil;
import com.seldelin.read.R;
import com.seldelin.read.activity.ActionActivity;
import com.seldelin.read.activity.LoginActivity;
import com.seldelin.read.user.UserInfoHolder;
import com.seldelin.read.db.OrderDao;
import com.seldelin.read.net.OrderApi;
import com.seldelin.read.model.ChapterModel;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.model.NovLibModel;
import com.seldelin.read.model.OrderModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页付费界面
 */

public class ReadPayView extends RelativeLayout{
	
	private Context context;
	/**
	 * Fetched only once at construction and never refreshed in showPayInfo, which reads this
	 * object's balance fields and decrements them.
	 */
	private MissUser currentUser;
	public ReadPayView(Context context) {
		this(context,null);
	}
	public ReadPayView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public ReadPayView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	private void initView(){
		bindViews();
		loadUser();
		initExtras();
	}
	
	private TextView chapterPriceText,ticketsText,coinsText,payButton;
	private void bindViews(){
		LayoutInflater.from(context).inflate(R.layout.chap_pay_pop, this);
		chapterPriceText = (TextView) findViewById(R.id.chap_num_tickets);
		ticketsText = (TextView) findViewById(R.id.tcikets_quan_num);
		coinsText = (TextView) findViewById(R.id.tickets_dian_num);
		payButton = (TextView) findViewById(R.id.btn_pay_chap);
	}
	
	/**
	 * 加载当前登陆使用用户
	 */
	private void loadUser(){
		currentUser = UserInfoHolder.getUser();
	}
	
	private void initExtras(){
		
	}
	
	/**
	 * 展示支付界面信息
	 */
	public void showPayInfo(final ChapterModel chapter, final NovLibModel novel, final PurchaseListener listener){
		// Drops any handler from an earlier call before the new one is installed at the end of
		// either branch.
		payButton.setOnClickListener(null);
		chapterPriceText.setText("本章节需要" + chapter.saleprice + "书券/书币");
		if(UserInfoHolder.isLoggedIn()){
			ticketsText.setText("书券余额：" + currentUser.tickets);
			coinsText.setText("书币余额：" + currentUser.coins);
			// Balances and price are numeric strings. Example: with price 30, tickets 10 and coins
			// 50, coinsEnough is true and the label is 购买. With tickets 10 and coins 20, both
			// checks fail, and the label depends on whether paytimes is "0".
			boolean coinsEnough = Integer.parseInt(currentUser.coins) >= Integer.parseInt(chapter.saleprice);
			if (Integer.parseInt(currentUser.tickets) < Integer.parseInt(chapter.saleprice) && !coinsEnough) {
				if ("0".equals(currentUser.paytimes)) {
					payButton.setText("首充书币翻倍");
				} else {
					payButton.setText("充值并购买");
				}
			} else {
				payButton.setText("购买");
			}
			// Coin sufficiency is fixed here at display time, while the tickets check in the
			// handler is made again against the current balance on every click.
			final boolean payWithCoins = coinsEnough;
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tickets take priority: they are spent whenever they cover the price, even
					// when coins would too.
					if (Integer.parseInt(currentUser.tickets) >= Integer.parseInt(chapter.saleprice)) {
						// 如果书券够支付，书券购买
						OrderApi.buyWithTickets(currentUser.userName,
								chapter.saleprice, chapter.chapterId, novel.articleName + chapter.chapterName,
								new ResponseCallback() {

							@Override
							public void onResponse(Object response) {
								try {
									JSONObject jeb = new JSONObject(
											response.toString());
									String code = jeb.getString("code");
									if (code.equals("0")) {
										Map<String, Object> map = new HashMap<String, Object>();
										OrderModel order = new OrderModel();
										// The order ID joins user name and chapter ID, e.g. user
										// "u1" and chapter "123" give "u1_123". The same ID is
										// also put in the map passed to OrderDao.save, so a repeat
										// purchase of that chapter by that user produces the same
										// ID.
										order.orderID = currentUser.userName +"_"+chapter.chapterId;
										order.userName =currentUser.userName;
										order.articleId =novel.articleId;
										order.chapterId = chapter.chapterId;
										map.put("orderID", order.orderID);
										OrderDao.save(order, map);
										
										// The balance is reduced locally by the price rather than
										// read back from the response, then persisted. For
										// example, 40 tickets and price 30 store "10".
										currentUser.tickets = "" + (Integer.parseInt(currentUser.tickets) - Integer.parseInt(chapter.saleprice));
										UserInfoHolder.saveUser(currentUser);
										if(listener != null)
											listener.onPurchaseSuccess(0);
									} else {
										// Any code other than "0" counts as failure, and nothing
										// is saved or deducted.
										ToastUtil.show("购买失败！");
									}
								} catch (JSONException e) {
									// A response that is not JSON or has no code field ends up
									// here and is shown as the same failure.
									e.printStackTrace();
									ToastUtil.show("购买失败！");
								}
							}
						});
					} else if (payWithCoins) {
						OrderApi.buyWithCoins(currentUser.userName,
								chapter.saleprice, chapter.chapterId, novel.articleName + chapter.chapterName,
								new ResponseCallback() {
							@Override
							public void onResponse(Object response) {
								try {
									JSONObject jeb = new JSONObject(
											response.toString());
									String code = jeb.getString("code");
									if (code.equals("0")) {
										Map<String, Object> map = new HashMap<String, Object>();
										OrderModel order = new OrderModel();
										order.orderID = currentUser.userName +"_"+chapter.chapterId;
										order.userName =currentUser.userName;
										order.articleId =novel.articleId;
										order.chapterId = chapter.chapterId;
										map.put("orderID", order.orderID);
										OrderDao.save(order, map);
										// This follows the same flow as the tickets branch, but
										// the price is deducted from coins instead.
										currentUser.coins = "" + (Integer.parseInt(currentUser.coins) - Integer.parseInt(chapter.saleprice));
										UserInfoHolder.saveUser(currentUser);
										if(listener != null)
											listener.onPurchaseSuccess(0);
									} else {
										ToastUtil.show("购买失败！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.show("购买失败！");
								}
							}
						});
					} else {
						// Neither balance covers the price, so ActionActivity opens with request
						// code 2002 and the purchase itself is not attempted.
						Intent intent = new Intent(context, ActionActivity.class);
						((Activity)context).startActivityForResult(intent, 2002);
					}
				}
			});
		}else{
			// Logged-out users see no balances, and the button leads to login, tagged the same way
			// as in ReadAdView.
			ticketsText.setText("新用户注册送5天全库免费畅读");
			coinsText.setText("");
			payButton.setText("登录/注册");
			payButton.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("LOGIN_FROM", "READ_AD");
					((Activity)context).startActivityForResult(intent, 2001);		
				}
			});
		}
	}
	
	/**
	 * The listener receives 0 after every successful purchase, whether it was paid with tickets or
	 * coins.
	 */
	public interface PurchaseListener{
		public void onPurchaseSuccess(int code);
	}
}
