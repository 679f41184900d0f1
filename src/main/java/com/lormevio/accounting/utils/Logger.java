/*
 * Sends debug output to android.util.Log under one tag fixed at construction.
 */
package com.lormevio.accounting.utils;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void d(String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }
}
