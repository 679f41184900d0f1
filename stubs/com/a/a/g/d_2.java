// Stand-in for ORMLite's DeleteBuilder under its shrunk name.
package com.a.a.g;

import com.a.a.b.a_2;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

public class d_2<T, ID> extends DeleteBuilder<T, ID> {
    public d_2(a_2<T, ID> dao) {
        super(dao.b, dao.e, dao);
    }

    public t<T, ID> p() {
        return new t<>(where());
    }

    public int b() throws SQLException {
        return delete();
    }
}
