/*
 * Application subclass that starts JPush in debug mode when the process starts and keeps a static
 * reference to itself. It also tracks registered activities so exit can finish all of them. It
 * installs itself as the default uncaught exception handler, which kills the process.
 */
package com.galdera.drivingcoach.Utils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application implements
		Thread.UncaughtExceptionHandler {
	private static final String TAG = "JPush";
	public static MyApplication instance;
	public static String token = "";
	public static String userid = "";
	public static String userName = "";
	public static String locationName = "";

	public LocationClient mLocationClient;
	public List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Returns the object assigned in onCreate; if called before onCreate, it builds a new instance
	 * instead.
	 */
	public static MyApplication getInstance() {
		if (instance == null)
			instance = new MyApplication();
		return instance;
	}

	public void addActivity(Activity act) {
		activityList.add(act);
	}

	/**
	 * Finishes each activity registered through addActivity, then ends the VM with status 0.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		instance = this;
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	public void closeApp() {
		int nPid = android.os.Process.myPid();
		android.os.Process.killProcess(nPid);
	}

	/**
	 * Any uncaught exception on any thread kills this process at once; ex is not logged.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
