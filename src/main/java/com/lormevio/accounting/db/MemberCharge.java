/*
 * Links one Member to one UserCharge as a synced row of bk_member_charge, with an id SQLite
 * generates.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A member's share in a charge. */
@DatabaseTable(tableName = "bk_member_charge")
public class MemberCharge extends SyncEntity {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;

    /**
     * Foreign field: only the member's id is stored, in cmemberid.
     */
    @DatabaseField(columnName = "cmemberid", foreign = true)
    private Member member;

    @DatabaseField(columnName = "ichargeid", foreign = true)
    private UserCharge userCharge;
}
