/*
 * A process-wide singleton that records activities in a stack. On exit it finishes every one that
 * is not already finishing, then empties the stack.
 */
package com.obvalio.apk_demo_15053441001;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/** 保存已创建的Activity，退出时全部关闭 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * The stack is created together with the instance, so getAppManager must run before
	 * addActivity or AppExit.
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 退出应用：关闭所有Activity(不调用System.exit) */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references, so the static stack no longer holds the finished
		// activities.
		activityStack.clear();
	}
}
