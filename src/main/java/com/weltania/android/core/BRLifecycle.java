/*
 * Fans every activity callback of the game's Application, plus the three callbacks the game's
 * activity passes on by hand, out to each added listener in the order they were added. All state
 * is static and shared by every channel in the process: register must run with a live activity
 * before callbacks arrive, and it also records the top activity, which onActivityResumed then
 * keeps current.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered on the game's Application, hands every activity callback to its listeners and keeps
 * the top activity. The game's activity hands it permission results, activity results and
 * configuration changes through {@link #getInstance()}.
 */
public class BRLifecycle implements BRLifecycleListener {

    /**
     * The one object registered with the Application, so callbacks reach the static listener list
     * whichever channel registered it.
     */
    private static final BRLifecycle instance = new BRLifecycle();
    /**
     * Copy-on-write lets a listener be added while a loop runs over a snapshot; listeners are
     * never removed, and one added twice hears every callback twice.
     */
    private static final List<BRLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private static Application application;
    /**
     * The last activity passed to register or resumed; nothing here resets it on pause, stop or
     * destroy.
     */
    private static Activity topActivity;

    public static BRLifecycle getInstance() {
        return instance;
    }

    /**
     * Takes activity as the top one, and registers once on its Application.
     */
    public static void register(Activity activity) {
        topActivity = activity;
        // Compared by reference: a later start from an activity of the same Application only
        // updates the top activity, while a new Application gets its own registration.
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static void addListener(BRLifecycleListener listener) {
        listeners.add(listener);
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (BRLifecycleListener l : listeners) l.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (BRLifecycleListener l : listeners) l.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set before the listeners run, so one asking for the top activity already gets the
        // resumed one.
        topActivity = activity;
        for (BRLifecycleListener l : listeners) l.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (BRLifecycleListener l : listeners) l.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (BRLifecycleListener l : listeners) l.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (BRLifecycleListener l : listeners) l.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (BRLifecycleListener l : listeners) l.onActivityDestroyed(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener l : listeners) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener l : listeners) l.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        for (BRLifecycleListener l : listeners) l.onConfiguration(newConfig);
    }
}
