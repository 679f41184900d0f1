/*
 * Opens the SQLite file accounting.db at schema version 1 through ORMLite and hands out DAOs for
 * its tables. getInstance keeps one helper per application context. When the file has no schema,
 * onCreate makes each table in TABLES. Every typed getter goes through getCachedDao, which asks
 * DaoManager for the DAO bound to this helper's connection source.
 */
package com.lormevio.accounting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** The app's database: one helper for the application, with one DAO a table, made once. */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Entity classes whose tables onCreate creates, in this order.
     */
    private static final Class[] TABLES = new Class[]{
            User.class, UserExtra.class, UserCharge.class, BooksType.class, BillType.class,
            UserBill.class, FundAccount.class, CreditExtra.class, CreditRepayment.class,
            Remind.class, LoanOwed.class, AutoConfig.class, Member.class, MemberCharge.class,
            Budget.class
    };

    private static DBHelper instance;

    private final Context appContext;

    private DBHelper(Context appContext) {
        super(appContext, "accounting.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * Only the application context is kept, so an Activity passed in is never held. A different
     * application object, such as a new Robolectric Application in each test, gets a new helper
     * over the same file name.
     */
    public static synchronized DBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // createTable issues a plain CREATE TABLE and fails if the table exists; onCreate runs
            // only while the database has no schema.
            for (Class table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // The callback cannot throw SQLException, so it is rethrown unchecked and surfaces
            // from getWritableDatabase.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Each call goes to DaoManager.createDao, which keeps created DAOs keyed by connection source
     * and class. One helper therefore gets the same DAO back, while a replaced helper gets new
     * ones.
     */
    public <T> Dao<T, String> getCachedDao(Class<T> dataClass) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), dataClass);
    }

    public Dao<UserCharge, String> getUserChargeDao() throws SQLException {
        return getCachedDao(UserCharge.class);
    }

    public Dao<BooksType, String> getBooksTypeDao() throws SQLException {
        return getCachedDao(BooksType.class);
    }

    public Dao<BillType, String> getBillTypeDao() throws SQLException {
        return getCachedDao(BillType.class);
    }

    public Dao<UserBill, String> getUserBillDao() throws SQLException {
        return getCachedDao(UserBill.class);
    }

    public Dao<MemberCharge, String> getMemberChargeDao() throws SQLException {
        return getCachedDao(MemberCharge.class);
    }

    public Dao<Member, String> getMemberDao() throws SQLException {
        return getCachedDao(Member.class);
    }

    public Dao<FundAccount, String> getFundAccountDao() throws SQLException {
        return getCachedDao(FundAccount.class);
    }

    public Dao<CreditExtra, String> getCreditDao() throws SQLException {
        return getCachedDao(CreditExtra.class);
    }

    public Dao<CreditRepayment, String> getCreditRepaymentDao() throws SQLException {
        return getCachedDao(CreditRepayment.class);
    }

    public Dao<Remind, String> getRemindDao() throws SQLException {
        return getCachedDao(Remind.class);
    }

    public Dao<AutoConfig, String> getAutoConfigDao() throws SQLException {
        return getCachedDao(AutoConfig.class);
    }

    public Dao<LoanOwed, String> getLoanOwedDao() throws SQLException {
        return getCachedDao(LoanOwed.class);
    }
}
