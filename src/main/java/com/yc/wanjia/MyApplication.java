/*
 * Sets up the app process: it publishes itself through a static field, installs MultiDex and
 * initialises MMKV storage before any activity runs. A count of started activities that have not
 * yet stopped sets GlobalVariable.IS_APP_RUNNING_BACKGROUND whenever the count moves between 0 and
 * 1.
 */
package com.yc.wanjia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.tencent.mmkv.MMKV;
import com.yc.wanjia.utils.GlobalVariable;

public class MyApplication extends MultiDexApplication {

	/**当前应用对象*/
	public static MyApplication context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity starts; getContext returns null only if called before onCreate.
		context = this;
		MMKV.initialize(this);
		registerActivityLifecycleCallbacks();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed here, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Counts activities that have started but not stopped. When screen A opens B, B's onStart
	 * raises the count to 2 before A's onStop lowers it to 1, so it never reaches 0 and no
	 * background switch is reported.
	 */
	private int count = 0;
	/**
	 * APP生命周期
	 */
	private void registerActivityLifecycleCallbacks() {
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.d("registerActivity","onActivityCreated  创建 ="+activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.d("registerActivity","onActivityStarted  Started ="+activity);
				// A start that finds the count at 0 means the app is coming back to the
				// foreground.
				if(count == 0){
					Log.d("registerActivity", "切换到前台");
					GlobalVariable.IS_APP_RUNNING_BACKGROUND = false;
				}
				count = count + 1;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.d("registerActivity","onActivityResumed  Resumed ="+activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.d("registerActivity","onActivityPaused  Paused ="+activity);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.d("registerActivity","onActivityStopped  Stopped ="+activity);
				count = count - 1;
				if(count == 0){
					Log.d("registerActivity", "切换到后台");
					GlobalVariable.IS_APP_RUNNING_BACKGROUND = true;
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				Log.d("registerActivity","onActivitySaveInstanceState ="+activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.d("registerActivity","onActivityDestroyed ="+activity);
			}

		});
	}
}
