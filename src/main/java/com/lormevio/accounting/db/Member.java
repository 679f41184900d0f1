/*
 * Maps one bk_member row: a string key and a name, which has a getter but no setter.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_member")
public class Member extends SyncEntity {
    @DatabaseField(columnName = "cmemberid", id = true)
    private String memberId;

    @DatabaseField(columnName = "cname")
    private String name;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }
}
