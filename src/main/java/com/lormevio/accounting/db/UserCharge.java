package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A charge (bill record) of a user, in a book, of a bill type, from a fund account. */
@DatabaseTable(tableName = "bk_user_charge")
public class UserCharge extends SyncEntity {
    @DatabaseField(columnName = "ichargeid", id = true)
    private String chargeId;

    @DatabaseField(columnName = "cbooksid", foreign = true)
    private BooksType booksType;

    @DatabaseField(columnName = "ibillid", foreign = true)
    private BillType billType;

    @DatabaseField(columnName = "ifunsid", foreign = true)
    private FundAccount fundAccount;

    /** The config, loan or repayment this charge belongs to, by its type. */
    @DatabaseField(columnName = "cid")
    private String typeId;

    /** 1 config, 2 loan, 3 repayment. */
    @DatabaseField(columnName = "ichargetype")
    private int type;

    /** The bill's day. */
    @DatabaseField(columnName = "cbilldate")
    private String date;

    public String getChargeId() {
        return chargeId;
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
