/*
 * Stand-in for the SDK core's lifecycle service (not in this project): follows the app's
 * activities (registering with the current application when it first sees it) and answers the
 * last one created or resumed that is still alive.
 */
package com.bytedance.ttgame.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService;

import java.lang.ref.WeakReference;

public class Proxy__LifecycleService implements ILifecycleService, Application.ActivityLifecycleCallbacks {
    private volatile WeakReference<Activity> main = new WeakReference<>(null);
    private Application registeredOn;

    public Proxy__LifecycleService() {
        follow();
    }

    /** Follows the current application's activities (a new one is set going in each test). */
    public synchronized void follow() {
        Application app = (Application) ModuleManager.INSTANCE.getAppContext().getApplicationContext();
        if (app != registeredOn) {
            app.registerActivityLifecycleCallbacks(this);
            registeredOn = app;
        }
    }

    @Override
    public WeakReference<Activity> getMainActivity() {
        follow();
        return main;
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) { main = new WeakReference<>(activity); }
    @Override public void onActivityResumed(Activity activity) { main = new WeakReference<>(activity); }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (main.get() == activity) {
            main = new WeakReference<>(null);
        }
    }
}
