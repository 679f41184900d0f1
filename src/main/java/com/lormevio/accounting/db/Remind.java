/*
 * Maps bk_user_remind: a reminder with a string key, a type and a name. Only the key can be set
 * from Java.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_remind")
public class Remind extends SyncEntity {
    @DatabaseField(columnName = "cremindid", id = true)
    private String remindId;

    @DatabaseField(columnName = "itype")
    private int type;

    @DatabaseField(columnName = "cremindname")
    private String name;

    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
