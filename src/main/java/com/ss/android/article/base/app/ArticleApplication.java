package com.ss.android.article.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ss.android.article.base.feature.app.image.AppImageLoader;

/**
 * The application class named in the manifest: it creates the app's one ArticleAppData.
 */
public class ArticleApplication extends Application {

    private static ArticleApplication sInst;

    public static ArticleApplication getInst() {
        return sInst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInst = this;
        final ArticleAppData appData = ArticleAppData.create(this);
        // the stored settings and account are read back, and the image cache is measured
        appData.init(this);
        appData.setImageLoader(new AppImageLoader(this));
        // The app data follows the screens: session, account and location refresh on resume.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                appData.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                appData.onActivityPaused(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // An added package may be a downloaded ad app: AppInstalledTask marks it installed.
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null) {
                    appData.onPackageAdded(context, intent.getData().getSchemeSpecificPart());
                }
            }
        }, packageAdded);
    }
}
