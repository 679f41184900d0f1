/*
 * Maps bk_fund_info: a fund account with a string key, a parent and an account name. Only the key
 * can be set from Java.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_fund_info")
public class FundAccount extends SyncEntity {
    @DatabaseField(columnName = "cfundid", id = true)
    private String fundId;

    /**
     * Plain text rather than a foreign field, so loading an account loads no other row.
     */
    @DatabaseField(columnName = "cparent")
    private String parent;

    @DatabaseField(columnName = "cacctname")
    private String accountName;

    public String getFundId() {
        return fundId;
    }

    public void setFundId(String fundId) {
        this.fundId = fundId;
    }

    public String getParent() {
        return parent;
    }

    public String getAccountName() {
        return accountName;
    }
}
