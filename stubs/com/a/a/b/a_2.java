// Stand-in for ORMLite's BaseDaoImpl under its shrunk name. It extends BaseDaoImpl only so that
// ORMLite's TableInfo, StatementExecutor and builders accept it; its work runs on the executor,
// table info and connection source that its own b() sets up.
package com.a.a.b;

import com.a.a.d.i;
import com.a.a.g.d_2;
import com.a.a.g.h;
import com.a.a.g.k;
import com.a.a.g.q;
import com.a.a.g.s;
import com.a.a.h.c_2;
import com.a.a.i.b_2;
import com.a.a.i.e_2;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class a_2<T, ID> extends BaseDaoImpl<T, ID> implements g<T, ID> {
    protected q<T, ID> a;
    public DatabaseType b;
    protected final Class<T> c;
    protected b_2<T> d;
    public e_2<T, ID> e;
    protected final c_2 f;

    private interface Work<R> {
        R run(DatabaseConnection connection) throws SQLException;
    }

    public a_2(c_2 connectionSource, b_2<T> tableConfig) throws SQLException {
        this(connectionSource, tableConfig.getDataClass(), tableConfig);
    }

    public a_2(c_2 connectionSource, Class<T> dataClass) throws SQLException {
        this(connectionSource, dataClass, null);
    }

    private a_2(c_2 connectionSource, Class<T> dataClass, b_2<T> tableConfig) throws SQLException {
        super(dataClass);
        this.f = connectionSource;
        this.c = dataClass;
        this.d = tableConfig;
        b();
    }

    /** ORMLite's initialize(). */
    public void b() throws SQLException {
        b = f.b();
        if (d == null) {
            e = new e_2<>(f, this, c);
        } else {
            d.a(f);
            e = new e_2<>(b, this, d);
        }
        a = new q<>(b, e, this);
        for (i fieldType : e.c()) {
            fieldType.a(f, c);
        }
    }

    /** ORMLite's checkForInitialized(). */
    protected void a() {
        if (a == null) {
            throw new IllegalStateException("you must call initialize() before you can use the dao");
        }
    }

    /**
     * Each call through here takes a read-write connection, even for the reads that ORMLite's
     * BaseDaoImpl runs on a read-only connection.
     */
    private <R> R run(Work<R> work) throws SQLException {
        a();
        DatabaseConnection connection = f.getReadWriteConnection(e.getTableName());
        try {
            return work.run(connection);
        } finally {
            f.releaseConnection(connection);
        }
    }

    public T a(final h<T> preparedQuery) throws SQLException {
        return run(connection -> a.queryForFirst(connection, preparedQuery.query, null));
    }

    public List<T> b(h<T> preparedQuery) throws SQLException {
        a();
        return a.query(f, preparedQuery.query, null);
    }

    public e_2<T, ID> x() {
        return e;
    }

    public Class<T> k() {
        return c;
    }

    @Override
    public k<T, ID> d() {
        return new k<>(this);
    }

    @Override
    public s<T, ID> e() {
        return new s<>(this);
    }

    @Override
    public d_2<T, ID> f() {
        return new d_2<>(this);
    }

    @Override
    public long b(String sql, String... args) throws SQLException {
        return run(connection -> a.queryForLong(connection, sql, args));
    }

    @Override
    public int e(T data) throws SQLException {
        // Null data and BaseDaoEnabled objects get no special handling here, unlike BaseDaoImpl,
        // which returns 0 for null; no object cache is passed on.
        return run(connection -> a.create(connection, data, null));
    }

    @Override
    public int h(T data) throws SQLException {
        return run(connection -> a.update(connection, data, null));
    }

    @Override
    public int k(ID id) throws SQLException {
        return run(connection -> a.deleteById(connection, id, null));
    }

    @Override
    public int a(Collection<T> datas) throws SQLException {
        // A null or empty collection goes straight to the executor, unlike BaseDaoImpl, which
        // returns 0 for it.
        return run(connection -> a.deleteObjects(connection, datas, null));
    }

    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
        return run(connection -> a.update(connection, preparedUpdate));
    }

    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
        return run(connection -> a.delete(connection, preparedDelete));
    }
}
