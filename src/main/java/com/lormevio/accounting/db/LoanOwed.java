/*
 * Maps bk_loan: a loan keyed by a string id, with a type, the other party's name, an optional
 * reminder and three fund ids kept as text. Only the key, type and party are readable from Java.
 * The remind link and the fund ids have no accessors.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_loan")
public class LoanOwed extends SyncEntity {
    @DatabaseField(columnName = "loanid", id = true)
    private String loanId;

    @DatabaseField(columnName = "itype")
    private int type;

    @DatabaseField(columnName = "lender")
    private String lenderOrBorrower;

    /**
     * Loaded with only the reminder's id set, like the other foreign fields here.
     */
    @DatabaseField(columnName = "cremindid", foreign = true)
    private Remind remind;

    /** Fund ids of the accounts the loan moves money between. */
    @DatabaseField(columnName = "ctargetfundid")
    private String targetFundId;

    /**
     * Like targetFundId, this and fundId are plain strings, so loading a loan never reads
     * bk_fund_info.
     */
    @DatabaseField(columnName = "cetarget")
    private String endTargetFundId;

    @DatabaseField(columnName = "cthefundid")
    private String fundId;

    public String getLoanId() {
        return loanId;
    }

    public void setLoanId(String loanId) {
        this.loanId = loanId;
    }

    public int getType() {
        return type;
    }

    public String getLenderOrBorrower() {
        return lenderOrBorrower;
    }
}
