/*
 * Maps a bk_user_bill row, which ties a bill type to a books type with a display order and a
 * state, as a synced entity.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_user_bill")
public class UserBill extends SyncEntity {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;

    @DatabaseField(columnName = "cbillid", foreign = true)
    private BillType billType;

    @DatabaseField(columnName = "cbooksid", foreign = true)
    private BooksType booksType;

    @DatabaseField(columnName = "iorder")
    private int order;

    @DatabaseField(columnName = "istate")
    private int state;

    /**
     * Foreign fields: ORMLite fills the returned objects from the stored ids, with only the id set
     * unless they are refreshed.
     */
    public BillType getBillType() {
        return billType;
    }

    public BooksType getBooksType() {
        return booksType;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setState(int state) {
        this.state = state;
    }
}
