// Stand-in for ORMLite's UpdateBuilder under its shrunk name.
package com.a.a.g;

import com.a.a.b.a_2;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class s<T, ID> extends UpdateBuilder<T, ID> {
    public s(a_2<T, ID> dao) {
        super(dao.b, dao.e, dao);
    }

    public s<T, ID> a(String columnName, Object value) throws SQLException {
        updateColumnValue(columnName, value);
        return this;
    }

    public t<T, ID> p() {
        return new t<>(where());
    }

    public int b() throws SQLException {
        return update();
    }

    public void c() {
        reset();
    }
}
