/*
 * Maps bk_books_type: a book's string key cbooksid and its name, which has a getter but no setter.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bk_books_type")
public class BooksType extends SyncEntity {
    @DatabaseField(columnName = "cbooksid", id = true)
    private String booksId;

    @DatabaseField(columnName = "cbooksname")
    private String name;

    public String getBooksId() {
        return booksId;
    }

    public void setBooksId(String booksId) {
        this.booksId = booksId;
    }

    public String getName() {
        return name;
    }
}
