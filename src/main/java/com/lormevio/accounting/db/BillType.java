package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A bill type: system types have short ids (under 10 characters), a user's own have icustom 1. */
@DatabaseTable(tableName = "bk_bill_type")
public class BillType extends SyncEntity {
    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "icustom")
    private int custom;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
