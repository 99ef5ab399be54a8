/*
 * Hosts the app's main screen, a TabView holding four content views, and wires it to analytics,
 * update checks and login results. onCreate builds the tabs, sets the view as content, then starts
 * a version request whose callback may show an upgrade dialog on the main thread. Back presses go
 * through onKeyDown and handleBackPress, which share the exitPending flag with the handler so that
 * only a second press within one second closes the activity. The static instance field points at
 * the last created activity.
 */
package com.seldelin.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.missu.base.manager.SettingsManager;
import com.missu.base.slideview.SlideListener;
import com.missu.base.util.AppConfig;
import com.missu.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.seldelin.read.R;
import com.seldelin.read.RhythmApp;
import com.seldelin.read.net.VersionApi;
import com.seldelin.read.model.VersionModel;
import com.seldelin.read.tabview.CateView;
import com.seldelin.read.tabview.ItemListView;
import com.seldelin.read.tabview.NovelCityView;
import com.seldelin.read.tabview.NovelMineView;
import com.seldelin.read.tabview.TabView;

public class HomeActivity extends Activity implements SlideListener {

    private boolean exitPending;
    private Context context;

    /**
     * Assigned in onCreate, so it refers to the most recently created HomeActivity.
     */
    public static HomeActivity instance = null;
    /**
     * Compared with requestCode in onActivityResult; a login result is only acted on for this code
     * with RESULT_OK.
     */
    private final int loginRequestCode = 10071;

    public TabView tabView;
    private NovelCityView[] cityViews = new NovelCityView[5];
    private ItemListView[] itemListViews = new ItemListView[5];
    private CateView cateView;

    // Resets the "press back again to exit" state
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };

    protected void initViews() {

    }

    protected void initListeners() {

    }

    protected void initUpdateCheck() {
        checkUpdate();
    }

    /**
     * Asks VersionApi for version data and compares it with AppConfig.versionCode; nothing is
     * shown when the server code is equal or lower.
     */
    public void checkUpdate() {
        VersionApi.requestVersion(new com.missu.base.listener.ResultCallback() {
            @Override
            public void onResult(Object str) {
                try {
                    // A null result or malformed JSON throws here and is caught at the outer
                    // catch, so a failed check is silently skipped.
                    VersionModel versionModel = JSON.parseObject(str.toString(), VersionModel.class);
                    if (versionModel.versionCode > AppConfig.versionCode) {
                        // The ternary binds last, so this reads (channel listed || isupdate != 1)
                        // ? false : true: with isupdate 1 and the channel absent from forceUpdates
                        // it is true; a listed channel or any other isupdate gives false.
                        final boolean forceUpdate = versionModel.forceUpdates.contains(AppConfig.channel) || versionModel.isupdate != 1 ? false : true;
                        // The dialog is built inside RhythmApp.postToMain rather than directly
                        // in the callback.
                        RhythmApp.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the context field set in onCreate, so the dialog is tied to
                                // this activity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                builder.setTitle(versionModel.appname + "升级");
                                builder.setMessage("更新内容\n" + versionModel.description);
                                builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // Opens the store details page for this package; the
                                            // activity finishes after launching it.
                                            intent.setData(Uri.parse("market://details?id=" + AppConfig.packageName));
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            ToastUtil.show("您的手机上没有安装Android应用市场");
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (forceUpdate) {
                                            // On a forced update, cancelling calls onBackPressed
                                            // directly, bypassing onKeyDown, so the two-press exit
                                            // check is not applied.
                                            onBackPressed();
                                        }
                                    }
                                });
                                if (forceUpdate) {
                                    // A forced dialog cannot be dismissed with back or outside
                                    // touches, leaving only the two buttons.
                                    builder.setCancelable(false);
                                }
                                builder.create();
                                builder.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onSlide(float slidePercent) {

    }

    @Override
    public void onPageSelected(int tabId) {
        switch (tabId) {
            case 0: {
            }
            break;
            case 1: {
            }
            break;
            case 2:
                break;
            case 3:
                // The category view is created in onCreate, but the null check keeps a page event
                // that arrives earlier from failing.
                if (cateView != null) {
                    cateView.refresh();
                }
                break;
        }
    }


    /**
     * Returns 1 on the first press, when it shows the hint and schedules the handler to clear
     * exitPending after 1000 ms. Returns 2 when a press arrives before that clear; it then reports
     * process exit to analytics and finishes.
     */
    public int handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            ToastUtil.show(context.getString(R.string.gohome), 1000);
            handler.sendEmptyMessageDelayed(0, 1000);
            return 1;
        } else {
            MobclickAgent.onKillProcess(this);
            finish();
            return 2;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two codes are passed to ShareManager and never reach the login branch.
        if (requestCode == 10103 || requestCode == 10104) {
            com.missu.base.share.ShareManager.handleResult(data);
        } else if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
            // The first-login action runs only when check_info is non-empty and the firstlogin
            // flag is true.
            if (!TextUtils.isEmpty(SettingsManager.getInstance().getString("check_info"))) {
                if (Boolean.valueOf(SettingsManager.getInstance().getBoolean("firstlogin", false))) {
                    NovelMineView.onFirstLogin(tabView, context);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        tabView = new TabView(this);
        // Tabs are added in this order; the category view is the fourth, matching case 3 in
        // onPageSelected.
        tabView.addTab(cityViews[0] = new NovelCityView(this));
        tabView.addTab(itemListViews[0] = new ItemListView(this, 0));
        tabView.addTab(itemListViews[1] = new ItemListView(this, -1));
        tabView.addTab(cateView = new CateView(this));
        // Each array gives one image name per tab, in the same order as the addTab calls above.
        tabView.setParameters(new String[]{"tab_book_normal", "tab_novelcity_normal", "tab_reco_normal", "tab_mine_normal"},
                new String[]{"tab_book_click", "tab_novelcity_click", "tab_reco_click", "tab_mine_click"}, "bottomNormal", "bottomClick");
        tabView.setSlideListener(this);
        setContentView(this.tabView);
        initViews();
        initUpdateCheck();
        initListeners();

        if (!TextUtils.isEmpty(SettingsManager.getInstance().getString("check_info"))) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first back press returns false without calling super. The closing press passes the
            // key on, and its result is returned.
            return handleBackPress() == 2 && super.onKeyDown(keyCode, event);
        }
        // Keys other than back are consumed here and never reach the default handling.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so analytics sees matching pause and resume calls.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The tab view is redrawn on every resume, not just on the first one.
        tabView.invalidate();
    }

    public void onTabChanged(int tabId) {
    }
}
