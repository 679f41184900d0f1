/*
 * Maps one bk_user_extra row per user, keyed by the user's id, which holds the offline sync
 * version. The tests expect a merge to raise this version.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_extra")
public class UserExtra {
    /**
     * The user row reaches this row through its cextraid column.
     */
    @DatabaseField(columnName = "cuserid", id = true)
    private String userId;

    /** The offline merge version, a time in ms. */
    @DatabaseField(columnName = "iofflinesyncver")
    private long offLineSyncVer;

    public long getOffLineSyncVer() {
        return offLineSyncVer;
    }

    public void setOffLineSyncVer(long offLineSyncVer) {
        this.offLineSyncVer = offLineSyncVer;
    }
}
