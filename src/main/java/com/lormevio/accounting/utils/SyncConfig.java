/*
 * Holds a process-wide sync switch that starts on. Being static, a change outlives the test that
 * made it.
 */
package com.lormevio.accounting.utils;

public class SyncConfig {
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SyncConfig.enabled = enabled;
    }
}
