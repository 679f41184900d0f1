/*
 * Keeps one ORMLite open helper per application context over accounting.db. getInstance builds or
 * reuses it, onCreate makes a table for each class in TABLES when the file is new, and the typed
 * getters hand out one a_2 per entity class from a lock-guarded map. The constructor swaps the
 * connection source for a c_2, so getConnectionSource and every cached a_2 share it. Callers take
 * getInstance(context) and then either use a getter here or pass getConnectionSource() to
 * DaoManager.
 */
package com.lormevio.accounting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.a.a.b.a_2;
import com.a.a.b.g;
import com.a.a.h.c_2;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** The app's database: one helper for the application, with one DAO a table, made once. */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Every entity that onCreate turns into a table, in this order. An entity left out of this
     * array gets no table on a new database.
     */
    private static final Class[] TABLES = new Class[]{
            User.class, UserExtra.class, UserCharge.class, BooksType.class, BillType.class,
            UserBill.class, FundAccount.class, CreditExtra.class, CreditRepayment.class,
            Remind.class, LoanOwed.class, AutoConfig.class, Member.class, MemberCharge.class,
            Budget.class
    };

    private static DBHelper instance;

    private final Context appContext;
    /**
     * Keyed by entity class. A plain HashMap is enough because getCachedDao, its only reader and
     * writer, is synchronized.
     */
    private final Map<Class, g> daos = new HashMap<>();

    private DBHelper(Context appContext) {
        super(appContext, "accounting.db", null, 1);
        this.appContext = appContext;
        // Replaces the connectionSource set by the superclass constructor before any getter can
        // run. getConnectionSource casts it back to c_2.
        connectionSource = new c_2(this);
    }

    public static synchronized DBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application context in the same process, as Robolectric makes for each test, gets
        // a new helper instead of one bound to the old context.
        if (instance == null || instance.appContext != appContext) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // Wraps the checked SQLException because this override cannot throw it, so opening the
            // database fails outright.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    @Override
    public c_2 getConnectionSource() {
        return (c_2) connectionSource;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> g<T, String> getCachedDao(Class<T> dataClass) throws SQLException {
        // For example, the first getMemberDao() builds an a_2 for Member and stores it, and every
        // later call returns that same object.
        g<T, String> dao = daos.get(dataClass);
        if (dao == null) {
            dao = new a_2<>(getConnectionSource(), dataClass);
            daos.put(dataClass, dao);
        }
        return dao;
    }

    /**
     * User, UserExtra and Budget have no getter here. The services reach the first two through
     * DaoManager with getConnectionSource().
     */
    public g<UserCharge, String> getUserChargeDao() throws SQLException {
        return getCachedDao(UserCharge.class);
    }

    public g<BooksType, String> getBooksTypeDao() throws SQLException {
        return getCachedDao(BooksType.class);
    }

    public g<BillType, String> getBillTypeDao() throws SQLException {
        return getCachedDao(BillType.class);
    }

    public g<UserBill, String> getUserBillDao() throws SQLException {
        return getCachedDao(UserBill.class);
    }

    public g<MemberCharge, String> getMemberChargeDao() throws SQLException {
        return getCachedDao(MemberCharge.class);
    }

    public g<Member, String> getMemberDao() throws SQLException {
        return getCachedDao(Member.class);
    }

    public g<FundAccount, String> getFundAccountDao() throws SQLException {
        return getCachedDao(FundAccount.class);
    }

    public g<CreditExtra, String> getCreditDao() throws SQLException {
        return getCachedDao(CreditExtra.class);
    }

    public g<CreditRepayment, String> getCreditRepaymentDao() throws SQLException {
        return getCachedDao(CreditRepayment.class);
    }

    public g<Remind, String> getRemindDao() throws SQLException {
        return getCachedDao(Remind.class);
    }

    public g<AutoConfig, String> getAutoConfigDao() throws SQLException {
        return getCachedDao(AutoConfig.class);
    }

    public g<LoanOwed, String> getLoanOwedDao() throws SQLException {
        return getCachedDao(LoanOwed.class);
    }
}
