/*
 * Maps bk_user outside SyncEntity, so it carries none of the synced columns. registered tells an
 * account from the device's user.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user")
public class User {
    @DatabaseField(columnName = "cuserid", id = true)
    private String userId;

    @DatabaseField(columnName = "iregistered")
    private boolean registered;

    /**
     * foreignAutoRefresh makes each user query also load its UserExtra, so getUserExtra() has the
     * offline version without a separate read.
     */
    @DatabaseField(columnName = "cextraid", foreign = true, foreignAutoRefresh = true)
    private UserExtra userExtra;

    public String getUserId() {
        return userId;
    }

    public boolean isUserRegistered() {
        return registered;
    }

    public UserExtra getUserExtra() {
        return userExtra;
    }
}
