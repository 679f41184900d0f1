/*
 * Carries a user whose data changed. The tests expect it after the merge result event, and only
 * when rows were added.
 */
package com.lormevio.accounting.events;

import com.lormevio.accounting.db.User;

public class UserDataChangedEvent {
    private final User user;

    public UserDataChangedEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
