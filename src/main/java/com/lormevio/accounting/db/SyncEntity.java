package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * The columns that every synced table has: the owner, the write time (ms), the sync version, and
 * the operation type (2 means deleted).
 */
public abstract class SyncEntity {
    @DatabaseField(columnName = "cuserid", foreign = true)
    private User user;

    @DatabaseField(columnName = "cwritedate", dataType = DataType.DATE_LONG)
    private Date writeDate;

    @DatabaseField(columnName = "iversion")
    private long version;

    @DatabaseField(columnName = "operatortype")
    private int operationType;

    public void setUser(User user) {
        this.user = user;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
}
