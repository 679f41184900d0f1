/*
 * Maps bk_user_credit. The key ccardid and the foreign fundAccount both name the card's fund
 * account, and remind links a reminder by its id.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A credit card's details; its id is the card account's fund id. */
@DatabaseTable(tableName = "bk_user_credit")
public class CreditExtra extends SyncEntity {
    @DatabaseField(columnName = "ccardid", id = true)
    private String creditId;

    @DatabaseField(columnName = "cfundid", foreign = true)
    private FundAccount fundAccount;

    /**
     * Loaded with only the reminder's id set. A row without cremindid leaves this null.
     */
    @DatabaseField(columnName = "cremindid", foreign = true)
    private Remind remind;

    public String getCreditId() {
        return creditId;
    }

    public FundAccount getFundAccount() {
        return fundAccount;
    }
}
