/*
 * Runs a phone-number and SMS-code login screen. Sending a code disables the send button and, once
 * the code request answers, the main-thread handler drives a one-second countdown on that button.
 * Logging in validates the inputs, checks the code, logs in and saves the user, then syncUserData
 * fetches two task lists in sequence before the screen finishes with RESULT_OK. Labels on
 * smsHandler and state fields are shared between the click handler, the network callbacks and the
 * handler.
 */
package com.seldelin.read.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.listener.ResultCallback;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.listener.SortListCallback;
import com.missu.base.manager.SettingsManager;
import com.missu.base.util.AppConfig;
import com.missu.base.util.PhoneUtil;
import com.missu.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.service.UserApi;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.welfare.WelfareTask;

import java.util.List;

/**登录页面*/
public class LoginActivity extends BaseNoSwipActivity{

	/**
	 * Message "what" codes that smsHandler switches on: countdownMsg is a one-second tick,
	 * smsResultMsg is the code-request result.
	 */
	private final int countdownMsg = 1001;
	private final int smsResultMsg = 1002;
	private CheckBox noticeCheck;	//同意协议框
	private ImageView exitImage;	//退出登录
	private EditText phoneInput;	//手机号输入
	private EditText smsCodeInput;	//短信验证码输入
	private Button loginButton;
	private Button sendCodeButton;	//发送验证码
	/**
	 * Seconds left on the send button; reset to 60 on each send and counted down only by
	 * smsHandler.
	 */
	private int countdown = 60;
	/**
	 * Set from the "LOGIN_FROM" extra and may be null; it is only compared with "READ_AD".equals,
	 * which allows null.
	 */
	private String loginFrom = "";
	private MissUser user;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}
	
	@Override
	protected void initView() {
		exitImage = (ImageView) findViewById(R.id.imgExitLogin);
		phoneInput = (EditText) findViewById(R.id.etLoginName);
		smsCodeInput = (EditText) findViewById(R.id.etSmsCode);
		loginButton = (Button) findViewById(R.id.btnLogin);
		sendCodeButton = (Button) findViewById(R.id.btnSmdcode);
		
		noticeCheck = (CheckBox) findViewById(R.id.notice_check);
		Drawable d = getResources().getDrawable(R.drawable.checkbox);
		// setCompoundDrawables draws with the drawable's own bounds, so without this 40x40 box the
		// checkbox icon would have no size.
		d.setBounds(0, 0, 40, 40);
		noticeCheck.setCompoundDrawables(d, null, null, null);
		// The text is 15 characters, and 《 sits at index 7. The span from 8 to length-3 (12)
		// covers just 用户协议, without the brackets.
		SpannableString ss = new SpannableString("我已阅读并同意《用户协议》和《");
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, NoticeActivity.class);
				// NoticeType 0 opens the user agreement; the second span passes 1 for the privacy
				// policy.
				intent.putExtra("NoticeType", 0);
				context.startActivity(intent);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
			}
        }, 8, ss.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeCheck.setText(ss);
		
		// Span 0 to length-1 (8) covers the policy name and leaves the closing 》 unlinked.
		ss = new SpannableString("用户隐私保护政策》");
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, NoticeActivity.class);
				intent.putExtra("NoticeType", 1);
				context.startActivity(intent);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
			}
        }, 0, ss.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeCheck.append(ss);
		// Without LinkMovementMethod the ClickableSpans would draw in blue but never receive taps.
		noticeCheck.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void initData() {
		loginFrom = getIntent().getStringExtra("LOGIN_FROM");
	}

	@Override
	protected void initListener() {
		loginButton.setOnClickListener(clickListener);
		sendCodeButton.setOnClickListener(clickListener);
		exitImage.setOnClickListener(clickListener);
	}
	
	private ClickHandler clickListener = new ClickHandler();
	private class ClickHandler extends SingleClickListener{
		@Override
		public void onSingleClick(View v) {
			if(v == exitImage) {
				onBackPressed();
				return;
			}
			String strMsg = null;
			if(v==sendCodeButton) {
				String phone = phoneInput.getText().toString();
				if(!TextUtils.isEmpty(phone)) {
					if(PhoneUtil.isPhoneNumber(phone)) {
						countdown = 60;
						// The button stays disabled until the countdown in smsHandler reaches
						// zero, so repeat taps cannot send a second request meanwhile.
						sendCodeButton.setEnabled(false);
						smsCodeInput.requestFocus();
						UserApi.requestVerifyCode(phone, new ResultCallback() {
							@Override
							public void onResult(Object data) {
								String code = data.toString();
								// The result is handed to smsHandler so that the button is updated
								// on the main thread.
								Message msg = smsHandler.obtainMessage();
								msg.what = smsResultMsg;
								msg.obj = code;
								smsHandler.sendMessage(msg);
							}
						});
						return;
					}else {
						strMsg = "请输入正确手机号";
					}
				}else {
					strMsg = "请输入手机号";
				}
			}else if(v==loginButton) {
				String mobile = phoneInput.getText().toString();
				String smsCode = smsCodeInput.getText().toString();
				// Checks run in order (phone empty, phone format, code blank after trim, agreement
				// ticked), and only the first failure is shown.
				if(TextUtils.isEmpty(mobile)) {
					strMsg = "请输入手机号";
				}else if(!PhoneUtil.isPhoneNumber(mobile)) {
					strMsg = "请输入正确手机号";
				}else if(TextUtils.isEmpty(smsCode.trim())) {
					strMsg = "请输入短信验证码";
				}else if(noticeCheck.isChecked()) {
					final String imei = AppConfig.imei;
					String sex = LoginManager.getUser().sex;
					// The code check needs a sex value, and "1" is sent when the saved user has
					// none.
					if(TextUtils.isEmpty(sex))
						sex = "1";
					final String phone = mobile;
					UserApi.checkVerifyCode(sex, phone, smsCode, imei, new ResultCallback() {
						@Override
						public void onResult(Object data) {
							// Only the exact reply "success!" counts as a valid code; any other
							// reply shows the wrong-code toast.
							if(data.toString().equals("success!")) {
								UserApi.login(phone, imei, "mobile", new ResultCallback() {
									@Override
									public void onResult(Object data) {
										try {
											// A reply that is not a MissUser throws here and is
											// reported as a login failure, before anything is
											// saved.
											MissUser u = (MissUser) data;
											LoginManager.setLoginType("phone");
											LoginManager.saveUser(u);
											// An ad-reading login by a non-VIP user ("0") also
											// opens ActionVipActivity, while the sync below still
											// runs.
											if(("READ_AD").equals(loginFrom) && "0".equals(u.isVip)) {
												Intent i=new Intent(context, ActionVipActivity.class);
												context.startActivity(i);
											}
											syncUserData();
										} catch (Exception e) {
											ToastUtil.show("登录失败！");
										}
									}
								});
							}else {
								ToastUtil.show("验证码错误");
							}
						}
					});
					return;
				}else {
					strMsg = "请阅读《用户协议》和《用户隐私保护政策》";
				}
			}else {
				return;
			}
			ToastUtil.show(strMsg);
		}
	}
	
	/**
	 * Fetches new-user tasks, then normal tasks inside the first callback, counting entries whose
	 * isReceived is "1". If 2 new tasks and 3 normal tasks are received, NewTaskNum becomes "2"
	 * and getTaskNum becomes "5". Each value is stored only when its list is non-empty, and the
	 * screen closes with RESULT_OK after the second list arrives.
	 */
	private void syncUserData() {
		user = LoginManager.getUser();
		taskCount = 0;
		showProgress("正在更新用户数据...");
		UserApi.getNewUserTasks(user.userName, new SortListCallback() {
			@Override
			public void onResult(List list) {
				if(list.size()>0) {
					int finishNum = 0;
					for(int i=0; i<list.size(); i++) {
						WelfareTask task = (WelfareTask) list.get(i);
						if(task.isReceived.equals("1")) {
							finishNum ++;
							taskCount ++;
						}
					}
					SettingsManager.getInstance().putString("NewTaskNum", finishNum+"");
				}
				
				UserApi.getNormalTasks(user.userName, new SortListCallback() {
					@Override
					public void onResult(List list) {
						if(list.size()>0) {
							for(int i=0; i<list.size(); i++) {
								WelfareTask task = (WelfareTask) list.get(i);
								if(task.isReceived.equals("1")) {
									taskCount ++;
								}
							}
							SettingsManager.getInstance().putString("getTaskNum", taskCount+""); 
						}
						dismissProgress();
						LoginActivity.this.setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}
	
	/**
	 * Kept as a field so that both nested callbacks can add to the same count.
	 */
	int taskCount = 0;
	
	private Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case countdownMsg:
					// The result message shows "60s", each tick decrements and reposts, and the
					// tick after "0s" restores the label and re-enables the button, about 61
					// seconds later.
					if(countdown<=0) {
						sendCodeButton.setText("获取验证码");
						sendCodeButton.setEnabled(true);
					}else {
						countdown--;
						sendCodeButton.setText(countdown+"s");
						smsHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
					}
					break;
				case smsResultMsg:
					String strValue = msg.obj.toString();
					// A reply that is not 4 characters long is shown as a send failure, but the
					// countdown below still starts.
					if(strValue.length()!=4) {
						ToastUtil.show("短信验证码发送失败，请稍后再试");
					}
					sendCodeButton.setEnabled(false);
					sendCodeButton.setText(countdown+"s");
					smsHandler.sendEmptyMessageDelayed(countdownMsg, 1000);
					break;
			}
		}
	};
	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so they cannot touch the button after the screen is gone.
		smsHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
