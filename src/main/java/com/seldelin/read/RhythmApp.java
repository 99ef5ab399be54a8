/*
 * Application subclass that starts up the app. onCreate publishes this object as instance, then
 * initAppConfig does the setup: it sets the global storage paths and version fields, initialises
 * preferences, the cloud and analytics libraries, and registers activity lifecycle callbacks. The
 * callbacks share activityCount and lastLeaveTime, and nothing else changes them. With these two
 * values they decide when the splash ad dialog shows as the app returns from background.
 */
package com.seldelin.read;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;

import com.android.jy.SDKManager;
import com.avos.avoscloud.AVOSCloud;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.missu.base.BaseApplication;
import com.missu.base.listener.ActivityListener;
import com.missu.base.manager.SettingsManager;
import com.missu.base.manager.support.StoragePaths;
import com.missu.base.manager.support.StorageUtil;
import com.missu.base.util.AppConfig;
import com.missu.base.util.GlobalData;
import com.umeng.commonsdk.UMConfigure;
import com.seldelin.read.adam.SplashAdManager;
import com.seldelin.read.db.DbHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目的Application类
 */

public class RhythmApp extends BaseApplication {

    public static RhythmApp instance;
    /**
     * Created when the class is initialised, so posted runnables run on the looper of the thread
     * that first loads this class; both postToMain methods share it.
     */
    private static Handler handler = new Handler();

    @Override
    public OrmLiteSqliteOpenHelper getDbHelper() {
        return DbHelp.getHelper(this);
    }

    public static void postToMain(Runnable action) {
        handler.post(action);
    }

    public static void postToMainDelayed(Runnable action, long delay) {
        handler.postDelayed(action, delay);
    }

    private int activityCount = 0;          // Activity 的数量。
    private long lastLeaveTime = 0;         // 上次离开app 的时间。

    private void initSettings(){
        // Must run before initLayoutStyle, which reaches the store through
        // SettingsManager.getInstance().
        SettingsManager.init(instance, getPackageName() + "_preference", MODE_MULTI_PROCESS);
        initLayoutStyle();
        initNightMode();
    }

    private void initLayoutStyle(){
        // Written on every start, so the layout style preference is always true after launch
        // whatever was stored before.
        SettingsManager.getInstance().putBoolean("layoutStyle", true);
    }

    private void initNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void onActivityReady(Activity activityContext, ActivityListener listener) {

    }

    public void initAppConfig() {
        // Paths come first because GlobalData.init and the settings steps run after them; book,
        // epub and chm folders share one cache root, while StoragePaths.cachePath is the app's
        // internal cache directory instead.
        AppConfig.cachePath = StorageUtil.getStoragePath(instance) + "/cache";
        AppConfig.bookPath = AppConfig.cachePath + "/book/";
        StoragePaths.rootPath =  AppConfig.cachePath;
        StoragePaths.bookPath = StoragePaths.rootPath + "/book/";
        StoragePaths.epubPath = StoragePaths.rootPath + "/epub";
        StoragePaths.chmPath = StoragePaths.rootPath + "/chm";
        StoragePaths.collectPath = StorageUtil.getStoragePath(instance) + "/collect";
        StoragePaths.cachePath = instance.getCacheDir().getPath();
        GlobalData.init(instance);

        initSettings();

        try {
            // If the lookup fails the exception is only printed, the four AppConfig fields keep
            // their previous values, and startup goes on.
            PackageInfo pinfo = instance.getPackageManager().getPackageInfo(getPackageName(), 0);
            AppConfig.versionName = pinfo.versionName;
            AppConfig.versionCode = pinfo.versionCode;
            AppConfig.packageName = pinfo.packageName;
            AppConfig.appName = instance.getResources().getString(R.string.app_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AVOSCloud.initialize(instance, "YOUR_APP_ID", "YOUR_APP_KEY");
        UMConfigure.init(this, 1, "");

        // Activity 切换时接入
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                String className = activity.getClass().getSimpleName();
                Long curTime = System.currentTimeMillis();
                // Paired with the decrement in onActivityStopped, a count of 1 here means the
                // first activity became visible after all had stopped.
                activityCount ++;
                // Example: leaving at time T stores T; returning at T+45000 ms passes 45000 >
                // 30000 and shows the dialog, T+20000 ms does not.
                if ( activityCount == 1 // 从后台切换到前台
                        && !"SplashActivity".equals(className) // 不在Splash Activity
                        && lastLeaveTime > 0 // Application创建，第一个Activity创建时不显示Splash
                        && curTime - lastLeaveTime > 30000) { // 半分钟内从后台切换不显示开屏广告。
                    SplashAdManager.getInstance().showSplashDialog(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount --;
                if (activityCount == 0) {
                    // Stored only when the last visible activity stops, marking when the app went
                    // to background.
                    lastLeaveTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initAppConfig, which reads instance throughout.
        RhythmApp.instance = this;

        initAppConfig();
        Map<String, String> map  = new HashMap<>();
        map.put("channelApi",  "test_100");
        map.put("appId",  "YOUR_SDK_APP_ID");

        SDKManager.getInstance().init(this, map);
    }
}
