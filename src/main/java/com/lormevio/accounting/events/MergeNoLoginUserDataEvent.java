/*
 * Carries whether a merge of pre-login device data succeeded. The merge screen toasts the outcome
 * and closes when it arrives.
 */
package com.lormevio.accounting.events;

public class MergeNoLoginUserDataEvent {
    private final boolean success;

    public MergeNoLoginUserDataEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
