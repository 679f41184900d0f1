/*
 * Maps bk_credit_repayment: a repayment keyed by a string id, tied to one card's details, with an
 * instalment count, an amount and an apply date. Everything except the key is read-only from Java.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_credit_repayment")
public class CreditRepayment extends SyncEntity {
    @DatabaseField(columnName = "crepaymentid", id = true)
    private String repaymentId;

    /**
     * Stored as the card's ccardid. The loaded CreditExtra has only its creditId set, because
     * foreignAutoRefresh is off.
     */
    @DatabaseField(columnName = "ccardid", foreign = true)
    private CreditExtra creditExtra;

    @DatabaseField(columnName = "iinstalmentcount")
    private int instalmentCount;

    @DatabaseField(columnName = "repaymentmoney")
    private double repaymentMoney;

    /**
     * Kept as text, such as "2026-01-05" in the tests, not as a Date.
     */
    @DatabaseField(columnName = "capplydate")
    private String applyDate;

    public String getRepaymentId() {
        return repaymentId;
    }

    public void setRepaymentId(String repaymentId) {
        this.repaymentId = repaymentId;
    }

    public CreditExtra getCreditExtra() {
        return creditExtra;
    }

    public int getInstalmentCount() {
        return instalmentCount;
    }

    public double getRepaymentMoney() {
        return repaymentMoney;
    }

    public String getApplyDate() {
        return applyDate;
    }
}
