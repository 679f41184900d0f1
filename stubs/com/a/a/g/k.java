// Stand-in for ORMLite's QueryBuilder under its shrunk name.
package com.a.a.g;

import com.a.a.b.a_2;

import java.sql.SQLException;
import java.util.List;

public class k<T, ID> extends com.j256.ormlite.stmt.QueryBuilder<T, ID> {
    private final a_2<T, ID> dao;

    public k(a_2<T, ID> dao) {
        super(dao.b, dao.e, dao);
        this.dao = dao;
    }

    public t<T, ID> p() {
        return new t<>(where());
    }

    public String q() throws SQLException {
        return prepareStatementString();
    }

    public k<T, ID> f() {
        distinct();
        return this;
    }

    public k<T, ID> a(k<?, ?> joined) throws SQLException {
        join(joined);
        return this;
    }

    public k<T, ID> a(String localColumnName, String joinedColumnName, k<?, ?> joined) throws SQLException {
        join(localColumnName, joinedColumnName, joined);
        return this;
    }

    public k<T, ID> a(Long limit) {
        limit(limit);
        return this;
    }

    public k<T, ID> b(Long offset) throws SQLException {
        offset(offset);
        return this;
    }

    public T i() throws SQLException {
        return dao.a(new h<>(prepare()));
    }

    public List<T> g() throws SQLException {
        return dao.b(new h<>(prepare()));
    }
}
