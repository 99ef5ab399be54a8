/*
 * Hosts a coin top-up page in an X5WebView and drives payments started from that page. For a
 * logged-in user, the page is loaded with a signed query: a {username:"..."} message, its
 * Md5Util.md5Joined sign over message and time, the time itself, the app name and the package
 * name. The same signed load is rebuilt after every failed or abandoned payment so the user lands
 * back on the list. The URL-loading hook sends WeChat and Alipay links to their SDKs or the
 * system, and loads every other link with a Referer header. After a payment starts, a delayed
 * dialog asks the user to confirm completion, which triggers a re-login and closes the screen with
 * RESULT_OK.
 */
package com.seldelin.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.activity.BaseNoSwipActivity;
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
import com.seldelin.read.service.Md5Util;
import com.seldelin.read.service.TimeManager;
import com.seldelin.read.model.MissUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionActivity extends BaseNoSwipActivity {
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private X5WebView webView;
    private LinearLayout errorLayout;
    /**
     * Set while the network error layout is shown, so that a page reaching 100% progress does not
     * bring the web view back over it; cleared when the user taps to retry.
     */
    private boolean payPending = false;
    /**
     * It is re-read from LoginManager before every signed reload, so a login change made since the
     * last load is used.
     */
    private MissUser currentUser = null;
    private ActionClickHandler clickHandler = new ActionClickHandler();
    /**
     * Sent as the Referer header on ordinary page loads in shouldOverrideUrlLoading.
     */
    private String refererUrl="http://api.bookapp.example";

    private void launchWechatPay(String url) {
        try {
            String decodeUrl = URLDecoder.decode(url, "utf-8");
            // skip the 11-character scheme prefix in front of the JSON payload
            String strJson = decodeUrl.substring(11, decodeUrl.length());
            // The decoded remainder must be a JSON object holding a payInfo object. A missing key
            // makes getJSONObject or getString throw, which the outer catch only logs, so the page
            // stays as it was.
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject payInfo = jsonObject.getJSONObject("payInfo");

            PayReq request = new PayReq();
            request.appId = payInfo.getString("appid");
            request.partnerId = payInfo.getString("partnerid");
            request.prepayId = payInfo.getString("prepayid");
            request.packageValue = payInfo.getString("package");
            request.nonceStr = payInfo.getString("noncestr");
            request.timeStamp = payInfo.getString("timestamp");
            request.sign = payInfo.getString("sign");

            // The API handle is created and registered with the appid taken from the payment
            // payload itself, not from app configuration.
            final IWXAPI api = WXAPIFactory.createWXAPI(ActionActivity.this,
                    request.appId, false);
            api.registerApp(request.appId);

            // sendReq returning true means the request was handed to WeChat, not that payment
            // succeeded, so the user is asked to confirm in the delayed dialog.
            if (api.sendReq(request)) {
                showPaymentDialog();
            } else {
                ToastUtil.showToast("支付失败！");
                // On a failed hand-off, the signed coin-list page is reloaded; a missing user or
                // empty user name skips the reload and leaves the current page.
                currentUser = LoginManager.getUser();
                if (currentUser != null && !TextUtils.isEmpty(currentUser.userName)) {
                    try {
                        String time = TimeManager.getInstance().getTime();
                        String jsonObj = "{username:\"" + currentUser.userName + "\"}";
                        String md5= Md5Util.md5Joined(jsonObj, time, "UTF-8");
                        webView.loadUrl("https://api2.bookapp.example//coinslist.action?message=" + URLEncoder.encode(jsonObj, "UTF-8")
                            +"&sign="+md5+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It hides the web view and shows the error layout. Setting payPending first stops
     * onProgressChanged from re-showing the web view if a load finishes meanwhile.
     */
    private void showErrorView(){
        payPending=true;
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The retry listener is set again on each call, replacing the previous one, and it reloads
        // only when a user with a name is logged in.
        errorLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                payPending=false;
                currentUser = LoginManager.getUser();
                if (currentUser != null && !TextUtils.isEmpty(currentUser.userName)) {
                    try {
                        String time = TimeManager.getInstance().getTime();
                        String jsonObj = "{username:\"" + currentUser.userName + "\"}";
                        String md5 = Md5Util.md5Joined(jsonObj, time, "UTF-8");
                        webView.loadUrl("https://api2.bookapp.example//coinslist.action?message=" + URLEncoder.encode(jsonObj, "UTF-8")
                                + "&sign=" + md5 + "&time=" + time + "&app_name=" + AppConfig.appName + "&package_name=" + AppConfig.packageName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * The dialog is built 2000 ms after the call, which gives the external payment app time to
     * come to the front first.
     */
    private void showPaymentDialog(){
        RhythmApp.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle("提示");
                // "Problem with payment" keeps the screen open and reloads the signed coin list so
                // the user can try again.
                builder.setNegativeButton("支付遇到问题", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        currentUser = LoginManager.getUser();
                        if (currentUser != null && !TextUtils.isEmpty(currentUser.userName)) {
                            try {
                                String time = TimeManager.getInstance().getTime();
                                String jsonObj = "{username:\"" + currentUser.userName + "\"}";
                                String md5 = Md5Util.md5Joined(jsonObj, time, "UTF-8");
                                webView.loadUrl("https://api2.bookapp.example//coinslist.action?message=" + URLEncoder.encode(jsonObj, "UTF-8")
                                        + "&sign=" + md5 + "&time=" + time + "&app_name=" + AppConfig.appName + "&package_name=" + AppConfig.packageName);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                builder.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // "Payment complete" runs LoginManager.login first. RESULT_OK is set and
                        // the screen finishes in its callback whatever loginType or code it
                        // reports.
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
        },2000L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action;
    }

    @Override
    protected void initView() {
        backButton=(ImageView)findViewById(R.id.imgBack);
        titleView=(TextView)findViewById(R.id.tvActiontTitle);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        webView=(X5WebView)findViewById(R.id.webAction);
        errorLayout=(LinearLayout)findViewById(R.id.detail_webview_error);
    }

    @Override
    protected void initData() {
        titleView.setText("书币充值");
        // The web view starts invisible and is shown only by onProgressChanged at 100%. If nobody
        // is logged in, no URL is loaded and the page area stays blank.
        webView.setVisibility(View.INVISIBLE);

        currentUser = LoginManager.getUser();
        if(currentUser!=null&& !TextUtils.isEmpty(currentUser.userName)) {
            try {
                String time=TimeManager.getInstance().getTime();
                String jsonObj="{username:\""+currentUser.userName+"\"}";
                // The sign covers the raw JSON and the time. Only the message is URL-encoded;
                // sign, time, app_name and package_name are appended as they are.
                String md5= Md5Util.md5Joined(jsonObj, time, "UTF-8");
                webView.loadUrl("https://api2.bookapp.example//coinslist.action?message="+ URLEncoder.encode(jsonObj,"UTF-8")
                    +"&sign="+md5+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(clickHandler);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only connection, host-lookup and timeout errors switch to the retry layout;
                // other error codes leave whatever the web view shows.
                if(errorCode==WebViewClient.ERROR_CONNECT||errorCode==WebViewClient.ERROR_HOST_LOOKUP
                        ||errorCode==WebViewClient.ERROR_TIMEOUT){
                    showErrorView();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://wap/pay")) {
                    SettingsManager.getInstance().putString("vip_pay","start");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    showPaymentDialog();
                    return true;
                } else if(url.contains("kfweixin")){
                    launchWechatPay(url);
                    return true;
                }
                else if (url.contains("alipay")) {
                    SettingsManager.getInstance().putString("vip_pay","start");
                    final PayTask payTask= new PayTask(ActionActivity.this);
                    // payInterceptorWithUrl returns false when the SDK does not take the URL as a
                    // payment. In that case the URL is loaded in the view as a normal page, and
                    // the callback result is not used.
                    boolean result=payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel obj) {
                            final String requestResult=obj.getReturnUrl();
                            // The pay result is posted to the main thread. A non-empty return URL
                            // is loaded and followed by the confirmation dialog; an empty one
                            // counts as failure and reloads the coin list.
                            RhythmApp.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if(!TextUtils.isEmpty(requestResult)) {
                                        view.loadUrl(requestResult);
                                        showPaymentDialog();
                                    }else{
                                        ToastUtil.showToast("支付失败！");
                                        currentUser = LoginManager.getUser();
                                        if(currentUser!=null&& !TextUtils.isEmpty(currentUser.userName)) {
                                            try {
                                                String time=TimeManager.getInstance().getTime();
                                                String jsonObj="{username:\""+currentUser.userName+"\"}";
                                                String md5=Md5Util.md5Joined(jsonObj, time, "UTF-8");
                                                webView.loadUrl("https://api2.bookapp.example//coinslist.action?message="+URLEncoder.encode(jsonObj,"UTF-8")
                                                        +"&sign="+md5+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                    if (!result) {
                        view.loadUrl(url);
                    }
                }else{
                    // Links that are not payments get the Referer header. If the activity is
                    // finishing, nothing is loaded, but the method still returns true, so the web
                    // view does not load the URL itself either.
                    if(!isFinishing()) {
                        try {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", refererUrl);
                            view.loadUrl(url, extraHeaders);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                if (!url.startsWith("http") && !url.startsWith("https")) {

                }

                // Every path returns true, so the web view never navigates on its own; every load
                // goes through the branches above.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Page alerts are cancelled without showing any dialog, and the coin-list page is
                // reloaded in their place. Returning true tells the web view the alert has been
                // handled.
                result.cancel();
                currentUser = LoginManager.getUser();
                if(currentUser!=null&& !TextUtils.isEmpty(currentUser.userName)) {
                    try {
                        String time=TimeManager.getInstance().getTime();
                        String jsonObj="{username:\""+currentUser.userName+"\"}";
                        String md5= Md5Util.md5Joined(jsonObj, time, "UTF-8");
                        webView.loadUrl("https://api2.bookapp.example//coinslist.action?message="+URLEncoder.encode(jsonObj,"UTF-8")
                                +"&sign="+md5+"&time="+time+"&app_name="+AppConfig.appName+"&package_name="+AppConfig.packageName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Each progress step shows the bar and hides the page. At 40, for example, the bar
                // reads 40 and the page is hidden; at 100 the bar hides, and the page and error
                // layout swap only if no error is pending.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                if (newProgress == 100) {
                    if(!payPending) {
                        webView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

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

    /**
     * Only the back button is wired to this handler; any other view passed in is ignored.
     */
    private class ActionClickHandler extends SingleClickListener{
        @Override
        public void onSingleClick(View v) {
            if(v==backButton){
                onBackPressed();
            }
        }
    }
}
