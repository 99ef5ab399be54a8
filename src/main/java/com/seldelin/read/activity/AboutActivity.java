/*
 * Shows the app's about screen: the installed version name, a row that checks for updates, a row
 * that opens a QQ chat, and a row that opens the notice settings screen. The back button, the
 * version rows and the QQ row share one AboutClickHandler, which branches on which view was
 * clicked. For an update check, the progress overlay is shown and VersionApi is called. The reply
 * is parsed into a VersionModel, then handed to the main thread, which hides the overlay and
 * either offers an upgrade dialog or reports that the app is current.
 */
package com.seldelin.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.missu.base.listener.ResultCallback;
import com.missu.base.listener.SingleClickListener;
import com.missu.base.activity.BaseNoSwipActivity;
import com.missu.base.util.AppConfig;
import com.missu.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.net.VersionApi;
import com.seldelin.read.model.VersionModel;

/**
 * 应用设置
 */
public class AboutActivity extends BaseNoSwipActivity{
    private ImageView backButton;

    private LinearLayout checkVersionLayout;
    private LinearLayout versionLayout;
    private LinearLayout qqLayout;
    private LinearLayout noticeLayout;

    private RelativeLayout progressLayout;

    private TextView versionNameView;
    /**
     * One listener instance is shared by several rows, so onSingleClick must compare the clicked
     * view against the fields that initView filled in.
     */
    private AboutClickHandler clickHandler = new AboutClickHandler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        backButton = (ImageView)findViewById(R.id.imgBack);
        checkVersionLayout = (LinearLayout)findViewById(R.id.layoutCheckVersion);
        versionLayout = (LinearLayout)findViewById(R.id.layoutVersion);
        qqLayout = (LinearLayout)findViewById(R.id.layoutQQ);
        progressLayout = (RelativeLayout)findViewById(R.id.layoutProgress);
        noticeLayout = (LinearLayout) findViewById(R.id.lay_notice_set);
        versionNameView = (TextView)findViewById(R.id.versionName);
    }

    @Override
    protected void initData() {
        // The stored version name gets a "V" prefix, so a versionName of 2.3 shows as V2.3.
        versionNameView.setText("V"+AppConfig.versionName);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(clickHandler);
        checkVersionLayout.setOnClickListener(clickHandler);
        versionLayout.setOnClickListener(clickHandler);
        qqLayout.setOnClickListener(clickHandler);
        // NoticeType 1 is passed as an extra and read by NoticeActivity; this screen gives it no
        // other meaning.
        noticeLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(context, NoticeActivity.class);
                intent.putExtra("NoticeType", 1);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Umeng onPause and onResume calls are made in pairs so that the statistics library
        // can time how long this page is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * It extends SingleClickListener, so every click routed here goes through onSingleClick rather
     * than onClick.
     */
    private class AboutClickHandler extends SingleClickListener {
        @Override
        public void onSingleClick(View v) {
            if(v == backButton) {
                onBackPressed();
            }else if(v == checkVersionLayout) {

            }else if(v == versionLayout) {
                // The progress overlay stays visible until either the main-thread runnable or the
                // catch block hides it.
                showViews(progressLayout);
                VersionApi.requestVersion(new ResultCallback() {
                    @Override
                   public void onResult(Object obj) {
                       try {
                           // If the reply is null, obj.toString() throws, and so does the
                           // null-model check below; both land in the catch, which hides the
                           // overlay and shows the failure toast.
                           final VersionModel model = JSON.parseObject(obj.toString(), VersionModel.class);
                           if (model == null)
                               throw new IllegalStateException("no version in the reply");
                           // The dialog and the view changes are posted to the main thread because
                           // onResult is not assumed to run there.
                           RhythmApp.postToMain(new Runnable() {
                               @Override
                               public void run() {
                                   hideViews(new View[]{progressLayout});
                                   // The upgrade dialog appears only when the remote code is
                                   // strictly greater: remote 12 against installed 11 shows it,
                                   // while 11 against 11 falls through to the "already latest"
                                   // toast.
                                   if (model.versionCode > AppConfig.versionCode) {
                                       AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                       builder.setTitle(model.appname + "升级");
                                       builder.setMessage("更新内容\n" + model.description);
                                       builder.setPositiveButton("升级",
                                               new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       if (!TextUtils.isEmpty(model.loadUrl)) {
                                                           VersionApi.download(model.loadUrl);
                                                       } else {
                                                           try {
                                                               Intent intent = new Intent(Intent.ACTION_VIEW);
                                                               intent.setData(Uri.parse("market://details?id=" + AppConfig.packageName));
                                                               startActivity(intent);
                                                               finish();
                                                           } catch (Exception e) {
                                                               ToastUtil.showToast("您的手机上没有安装Android应用市场");
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   }

                                               });
                                       builder.setNegativeButton("取消",
                                               new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.dismiss();
                                                   }
                                               });
                                       // With setCancelable(true) the dialog can also be dismissed
                                       // with the back key or by tapping outside it, not just with
                                       // the cancel button.
                                       builder.setCancelable(true);
                                       builder.create().show();
                                   } else {
                                       ToastUtil.showToast(context.getString(R.string.app_name) + ":当前已经是最新版本");

                                   }
                               }
                           });

                       } catch (Exception e) {
                           e.printStackTrace();
                           hideViews(new View[]{progressLayout});
                           ToastUtil.showToast("检查更新失败，请稍后再试");
                       }
                   }
                });

            }else if(v == qqLayout) {

                // The chat link uses the mqqwpa scheme; without an app that handles it,
                // startActivity throws and the user is told to install QQ.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showToast("请先安装QQ！", Toast.LENGTH_SHORT);
                }


            }
        }
    }
}
