/*
 * Maps a row of bk_charge_period_config to fields through ORMLite annotations, and inherits the
 * owner, write time, version and operation columns from SyncEntity. Only configId, memberIds and
 * date can be set from Java. billType, money and type are read-only here, and booksId and fundId
 * have no accessors at all.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A periodic charge: it books a charge of its bill type on its date. */
@DatabaseTable(tableName = "bk_charge_period_config")
public class AutoConfig extends SyncEntity {
    /**
     * The key is a caller-chosen string with no generation, so it must be set before an insert.
     */
    @DatabaseField(columnName = "iconfigid", id = true)
    private String configId;

    /**
     * Stored as the bill type's id in ibillid. Without foreignAutoRefresh, a loaded config holds a
     * BillType with only its id set.
     */
    @DatabaseField(columnName = "ibillid", foreign = true)
    private BillType billType;

    @DatabaseField(columnName = "cbooksid")
    private String booksId;

    @DatabaseField(columnName = "ifunsid")
    private String fundId;

    @DatabaseField(columnName = "imoney")
    private double money;

    @DatabaseField(columnName = "itype")
    private int type;

    /** The member ids in one text. */
    @DatabaseField(columnName = "cmemberids")
    private String memberIds;

    /** The next date it books a charge. */
    @DatabaseField(columnName = "cbilldate")
    private Date date;

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public BillType getBillType() {
        return billType;
    }

    public double getMoney() {
        return money;
    }

    public int getType() {
        return type;
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
