/*
 * Keeps a process-wide stack of activities, so that code such as DriverApp.exit can finish them
 * all, or finish every open instance of one class. Activities must call addActivity and
 * removeActivity themselves, and the stack keeps a reference to each activity until it is removed
 * or finished from here.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        // The iterator's remove lets entries be dropped mid-loop without a
        // ConcurrentModificationException. The class must match exactly, so instances of
        // subclasses are not finished.
        for (Iterator<Activity> it = activityStack.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // Pops newest first, and each activity leaves the stack before it is finished.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
