/*
 * Tracks activities through application lifecycle callbacks. Each activity is added on create and
 * removed on destroy, and the other four callbacks do nothing. getTopActivity reads the shared
 * static list from anywhere, once JZApp has registered a stack.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's activities that are not yet destroyed, newest last. */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    /**
     * Static so getTopActivity needs no instance. Every stack shares this one list, and the
     * constructor replaces it.
     */
    private static List<Activity> activities = new ArrayList<>();

    /** A new stack, registered by a new application, starts empty. */
    ActivityStack() {
        activities = new ArrayList<>();
    }

    public static Activity getTopActivity() {
        // Returns null on an empty list instead of throwing. Top means last created and not yet
        // destroyed, which need not be the visible activity, because start and resume are ignored.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // List.remove drops the first equal entry, so a destroyed activity can no longer be
        // returned as top.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
