// Written by hand: no Android build runs here to make it.
package com.lormevio.accounting.tinker.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
