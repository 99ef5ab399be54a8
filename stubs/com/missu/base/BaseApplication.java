/*
 * Stand-in for the base library's application class (com.missu.base, not published anywhere):
 * the app's Application extends it and hands it its database helper. At start it sets up
 * the image loader the app's lists use and reads the app's channel from the manifest's
 * "CHANNEL" meta-data.
 */
package com.missu.base;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.missu.base.listener.ActivityListener;
import com.missu.base.util.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        try {
            AppConfig.channel = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public abstract OrmLiteSqliteOpenHelper getDbHelper();

    public abstract void onActivityReady(Activity activityContext, ActivityListener listener);
}
