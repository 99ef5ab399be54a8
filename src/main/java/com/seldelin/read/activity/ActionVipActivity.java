/*
 * Shows the VIP purchase page in an X5WebView and hands its payment links to WeChat or Alipay. The
 * page URL is signed from the logged-in user's name and the current time. Navigation is
 * intercepted so that WeChat links open an external app or the WeChat SDK, and Alipay links go
 * through PayTask; other links reload with a Referer header. After a payment hand-off, a dialog
 * appears two seconds later. Its "done" button re-runs login and finishes with RESULT_OK, and its
 * "problem" button reloads the list. The showingError flag links onReceivedError,
 * onProgressChanged and the error-page click.
 */
package com.seldelin.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.listener.ViewClickListener;
import com.missu.base.manager.SettingsManager;
import com.missu.base.shopping.ui.X5WebView;
import com.missu.base.util.AppConfig;
import com.missu.base.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.MissUser;
import com.seldelin.read.service.Md5Util;
import com.seldelin.read.service.TimeManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionVipActivity extends BaseNoSwipActivity {

	private ImageView backButton;
	private BackListener   backListener = new BackListener();
	private TextView titleView;
	private ProgressBar progressBar;
	private X5WebView webView;
	private LinearLayout errorLayout;
	private boolean showingError = false;
	/**
	 * Sent as the Referer header when ordinary links are reloaded in shouldOverrideUrlLoading.
	 */
	private String baseUrl = "http://api.novelapp.example";
	/**
	 * Re-read from LoginManager before every reload, so a login change made meanwhile is used for
	 * the next signature.
	 */
	private MissUser user = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_action;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) this.findViewById(R.id.imgBack);
		titleView = (TextView) this.findViewById(R.id.tvActiontTitle);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		webView = (X5WebView) this.findViewById(R.id.webAction);
		errorLayout = (LinearLayout) this.findViewById(R.id.detail_webview_error);
	}

	@Override
	protected void initData() {
		titleView.setText("开通VIP");

		// Stays invisible until onProgressChanged reports 100 with no error showing; with no
		// logged-in user nothing loads and the page never appears.
		webView.setVisibility(View.INVISIBLE);

		user = LoginManager.getUser();
		if(user != null && !TextUtils.isEmpty(user.userName)) {
			try {
				String time = TimeManager.getInstance().getTime();
				// The unencoded parameters string and time go into md5Joined to form sign, while
				// the query carries parameters URL-encoded, so the string must be the same in both
				// places.
				String parameters = "{username:\""+user.userName+"\"}";
				String sign = Md5Util.md5Joined(parameters,time,"UTF-8");
				// The same signed viplist URL is rebuilt in five other places (Alipay failure, JS
				// alert, dialog problem button, error-page click, WeChat send failure); change
				// them together.
				webView.loadUrl("https://api2.novelapp.example//viplist.action?message=" + URLEncoder.encode(parameters, "UTF-8") + "&sign=" + sign+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(backListener);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				//html加载失败的时候显示定制的错误页面，隐藏webView组件
				if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
					showErrorView();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				return super.shouldOverrideUrlLoading(webView, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				if (url.contains("weixin://wap/pay")) {
					// Records "start" under "vip_pay" before the user leaves for the payment app.
					SettingsManager.getInstance().putString("vip_pay","start");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri contentUrl = Uri.parse(url);
					intent.setData(contentUrl);
					startActivity(intent);
					// The confirmation dialog shows after a 2000 ms delay, by which time the
					// external app has usually come to the front.
					showPayDialog();
					return true;
				}else if(url.contains("kfweixin")){
					payWeChat(url);
					return true;
				}else if (url.contains("alipay")) {
					SettingsManager.getInstance().putString("vip_pay","start");
					final PayTask alipay = new PayTask(ActionVipActivity.this);
					// payInterceptorWithUrl returns whether the SDK took over the URL; the result
					// callback posts to the main thread before touching the WebView.
					final boolean intercepted = alipay.payInterceptorWithUrl(url, true,new H5PayCallback() {
						@Override
						public void onPayResult(H5PayResultModel resultModel) {
							final String payResult = resultModel.getReturnUrl();
							RhythmApp.postToMain(new Runnable() {
								@Override
								public void run() {
									// A non-empty return URL counts as a finished flow: it is
									// loaded and the dialog follows. An empty one shows a failure
									// toast and reloads the VIP list.
									if(!TextUtils.isEmpty(payResult)) {
										view.loadUrl(payResult);
										showPayDialog();
									} else {
										ToastUtil.show("支付失败！");
										user = LoginManager.getUser();
										if(user != null && !TextUtils.isEmpty(user.userName)) {
											try {
												String time = TimeManager.getInstance().getTime();
												String parameters = "{username:\""+user.userName+"\"}";
												String sign = Md5Util.md5Joined(parameters,time,"UTF-8");
												webView.loadUrl("https://api2.novelapp.example//viplist.action?message=" + URLEncoder.encode(parameters, "UTF-8") + "&sign=" + sign+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									}
								}
							});
						}
					});
					// If the SDK did not take the URL, it loads as a normal page.
					if (!intercepted) {
						view.loadUrl(url);
					}
				} else if (!isFinishing()) {
					try {
						Map<String, String> extraHeaders = new HashMap<>();
						extraHeaders.put("Referer", baseUrl);
						view.loadUrl(url, extraHeaders);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (url.startsWith("http") || url.startsWith("https")) {
				} else {
					return true;
				}
				return true;
			}
		});

		//进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Page alerts are never shown. The alert is cancelled and the VIP list is
				// reloaded, and returning true tells the WebView the alert was handled.
				result.cancel();
				user = LoginManager.getUser();

				if(user != null && !TextUtils.isEmpty(user.userName)) {
					try {
						String time = TimeManager.getInstance().getTime();
						String parameters = "{username:\""+user.userName+"\"}";
						String sign = Md5Util.md5Joined(parameters,time,"UTF-8");
						webView.loadUrl("https://api2.novelapp.example//viplist.action?message=" + URLEncoder.encode(parameters, "UTF-8") + "&sign=" + sign+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Every progress step shows the bar and hides the page, so half-loaded content is
				// never visible.
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				// Example: progress 30 keeps the bar up and the page hidden. At 100 with
				// showingError false, the page is shown, the error layout hidden and the bar
				// hidden. At 100 after a load error, only the bar is hidden.
				if (newProgress == 100) {
					//加载失败时保持错误页面
					if (!showingError) {
						webView.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void showPayDialog(){
		RhythmApp.postToMainDelayed(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActionVipActivity.this.context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle("提示");
				// "Problem" only reloads the VIP list and keeps the activity open.
				builder.setNegativeButton("支付遇到问题", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						user = LoginManager.getUser();
						if(user != null && !TextUtils.isEmpty(user.userName)) {
							try {
								String time = TimeManager.getInstance().getTime();
								String parameters = "{username:\""+user.userName+"\"}";
								String sign = Md5Util.md5Joined(parameters,time,"UTF-8");
								webView.loadUrl("https://api2.novelapp.example//viplist.action?message=" + URLEncoder.encode(parameters, "UTF-8") + "&sign=" + sign+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				});
				builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The login callback sets RESULT_OK and finishes whatever loginType or
						// code it reports.
						LoginManager.login(new LoginManager.LoginCallback() {
							@Override
							public void onLoginResult(String loginType, int code) {
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				});
				builder.create().show();
			}
		},2000);
	}

	private void showErrorView() {
		// Stays true until the error layout is clicked, so the progress-100 event of the failed
		// load keeps the error page up.
		showingError = true;
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		//绑定错误页面的点击事件，
		errorLayout.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View view) {
				// Cleared before the reload so that its progress reaching 100 can show the page
				// again.
				showingError = false;

				user = LoginManager.getUser();
				if(user != null && !TextUtils.isEmpty(user.userName)) {
					try {
						String time = TimeManager.getInstance().getTime();
						String parameters = "{username:\""+user.userName+"\"}";
						String sign = Md5Util.md5Joined(parameters,time,"UTF-8");
						webView.loadUrl("https://api2.novelapp.example//viplist.action?message=" + URLEncoder.encode(parameters, "UTF-8") + "&sign=" + sign+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private class BackListener extends ViewClickListener {
		@Override
		public void onViewClick(View view) {
			// Only the back button is handled by this listener.
			if (view == backButton) {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void payWeChat(String url){
		try {
			// After URL-decoding, the text following the first 11 characters must be a JSON object
			// holding a "payInfo" object with the PayReq fields below.
			String urlDecode = URLDecoder.decode(url, "utf-8");
			String payInfo = urlDecode.substring(11, urlDecode.length());
			JSONObject jsonObject = new JSONObject(payInfo);
			// A missing key makes getString throw JSONException, which the outer catch only logs,
			// so a malformed link does nothing visible.
			JSONObject result = jsonObject.getJSONObject("payInfo");
			PayReq request = new PayReq();
			request.appId = result.getString("appid");
			request.partnerId = result.getString("partnerid");
			request.prepayId = result.getString("prepayid");
			request.packageValue = result.getString("package");
			request.nonceStr = result.getString("noncestr");
			request.timeStamp = result.getString("timestamp");
			request.sign = result.getString("sign");

			// The API is created and registered with the appId taken from the payload on every
			// call.
			IWXAPI api = WXAPIFactory.createWXAPI(this, request.appId, false);
			api.registerApp(request.appId);
			// sendReq returning true leads to the delayed confirmation dialog; false leads to a
			// failure toast and a reload of the VIP list.
			if (api.sendReq(request)) {
				showPayDialog();
			} else {
				ToastUtil.show("支付失败！");
				user = LoginManager.getUser();
				if(user != null && !TextUtils.isEmpty(user.userName)) {
					try {
						String time = TimeManager.getInstance().getTime();
						String parameters = "{username:\""+user.userName+"\"}";
						String sign = Md5Util.md5Joined(parameters,time,"UTF-8");
						webView.loadUrl("https://api2.novelapp.example//viplist.action?message=" + URLEncoder.encode(parameters, "UTF-8") + "&sign=" + sign+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
