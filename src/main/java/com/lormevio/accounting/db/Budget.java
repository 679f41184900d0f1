/*
 * Maps bk_user_budget so a table is created for it: the string key ibid plus the synced columns,
 * with no accessors.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_budget")
public class Budget extends SyncEntity {
    @DatabaseField(columnName = "ibid", id = true)
    private String budgetId;
}
