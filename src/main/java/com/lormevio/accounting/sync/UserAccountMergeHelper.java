/*
 * Copies the records one user wrote after a given sync version into tmp_* tables, then inserts
 * them back into the main tables under the target user. A row that matches one already stored, by
 * name, type or a similar key, is not inserted; the stored row's id is reused instead.
 * replaceRecordId rewrites each old id across every tmp table that refers to it, so references
 * between the copied rows stay consistent. The copy runs in one transaction and the merge in a
 * second. The tmp tables are dropped afterwards, the user's offline sync version is moved forward,
 * and events report the outcome. The helper instance holds the cache of tmp-table DAOs that both
 * phases share.
 */
package com.lormevio.accounting.sync;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementExecutor;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableInfo;
import com.lormevio.accounting.db.AutoConfig;
import com.lormevio.accounting.db.BillType;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.CreditExtra;
import com.lormevio.accounting.db.CreditRepayment;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.Member;
import com.lormevio.accounting.db.MemberCharge;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserBill;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.events.MergeNoLoginUserDataEvent;
import com.lormevio.accounting.events.UserDataChangedEvent;
import com.lormevio.accounting.jz.ActivityStack;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.MergeNoLoginUserDataActivity;
import com.lormevio.accounting.jz.StartActivity;
import com.lormevio.accounting.service.ServiceFactory;
import com.lormevio.accounting.tinker.app.BuildConfig;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.SyncConfig;
import com.lormevio.accounting.utils.Utility;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class UserAccountMergeHelper {
    /**
     * Only the application context is kept, so a helper built from an activity does not hold that
     * activity; it is also used to start activities and to reach the database.
     */
    private final Context appContext;

    public UserAccountMergeHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Names of the scratch tables that copyUserDataToTmpTables fills with "create table as
     * select". dropTmpTables lists every one of them, so a table added here must be added there
     * too.
     */
    private static final String tmpUserChargeTable = "tmp_user_charge";
    private static final String tmpUserBillTable = "tmp_user_bill";
    private static final String tmpBillTypeTable = "tmp_bill_type";
    private static final String tmpFundInfoTable = "tmp_fund_info";
    private static final String tmpAutoAccountTable = "tmp_auto_account";
    private static final String tmpBooksTypeTable = "tmp_books_type";
    private static final String tmpMemberTable = "tmp_member";
    private static final String tmpMemberChargeTable = "tmp_member_charge";
    private static final String tmpRemindTable = "tmp_remind";
    private static final String tmpCreditTable = "tmp_credit";
    private static final String tmpLoanTable = "tmp_loan";
    private static final String tmpCreditRepaymentTable = "tmp_credit_repayment";

    /**
     * Maps a tmp table name to its DAO. It is created on first use by getTmpTableDao and reused
     * for every later lookup on this helper instance.
     */
    private Map<String, TmpTableDao> tmpDaoCache;

    private Logger logger = new Logger("UserAccountMergeHelper");

    /**
     * True only when the given user has the same id as the app's current user, is registered, and
     * sync is enabled. Each of the three must hold.
     */
    private boolean isCurrentRegisteredUser(User user) {
        boolean isSame = JZApp.getCurrentUser().getUserId().equals(user.getUserId());
        return isSame && user.isUserRegistered() && SyncConfig.isEnabled();
    }

    /**
     * Entity classes whose rows take part in the merge. Both the "has data after version" check
     * and the max sync version lookup receive this list, so both cover the same tables. A new
     * array is returned on each call.
     */
    public static Class[] getMergedTableClasses() {
        return new Class[]{
                BooksType.class,
                Budget.class,
                CreditExtra.class,
                FundAccount.class,
                LoanOwed.class,
                Member.class,
                UserBill.class,
                UserCharge.class,
                Remind.class,
                AutoConfig.class
        };
    }


    /**
     * Starts MergeNoLoginUserDataActivity when the current user has rows in the merged tables
     * newer than the computed version. The result arrives asynchronously, and nothing is returned
     * to the caller.
     */
    public void checkMergeUnLoginUserMsg(User user) {
        if (!isCurrentRegisteredUser(user)) {
            return;
        }

        // The threshold is the later of two values: the offline sync version in the user's extra,
        // and the creation time saved in preferences when the current user was created. For
        // example, a saved value of 5000 and an offline version of 3000 give a threshold of 5000.
        // Long.valueOf throws if the saved string is not numeric.
        long userExtraOffLineVer = user.getUserExtra().getOffLineSyncVer();
        String toUserCreateDateStr = Utility.getSpString(appContext, "SP_NO_LOGIN_USER_CREATE_DATE");
        final long syncVer;
        if (!TextUtils.isEmpty(toUserCreateDateStr)) {
            //创建当前用户时保存的时间
            syncVer = Math.max(Long.valueOf(toUserCreateDateStr), userExtraOffLineVer);
        } else {
            syncVer = userExtraOffLineVer;
        }

        // Loads the current user from the user service, then asks the sync service whether any
        // merged table holds data newer than syncVer for that user.
        ServiceFactory.getInstance().getUserService()
                .getCurrentUser(appContext)
                .flatMap(new Func1<User, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(User user) {
                        return ServiceFactory.getInstance().getSyncService()
                                .hasDataAfterVersion(appContext, user, syncVer, getMergedTableClasses());
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean yes) {
                        return yes;
                    }
                })
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.d("checkMergeUnLoginUserMsg failed!", e);
                    }

                    @Override
                    public void onNext(Boolean yes) {
                        if (!isCurrentRegisteredUser(user)) {
                            return;
                        }

                        // The merge screen is not opened while StartActivity is on top of the
                        // stack.
                        if (!ActivityStack.getTopActivity().getClass().getName().equals(StartActivity.class.getName())) {
                            Intent intent = new Intent(appContext, MergeNoLoginUserDataActivity.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                        }
                    }
                });
    }


    /**
     * Returns false at once if the user is not registered or is no longer the current user.
     * Otherwise it returns true as soon as the asynchronous merge has started. The outcome of the
     * merge is reported through MergeNoLoginUserDataEvent, not through this return value.
     */
    public boolean mergeNoLoginUserData(final User noLoginUser) {
        if (!noLoginUser.isUserRegistered()) {
            logger.d("mergeNoLoginUserData to a no login user!");
            return false;
        }

        if (!noLoginUser.getUserId().equals(JZApp.getCurrentUser().getUserId())) {
            logger.d("mergeNoLoginUserData user has changed!");
            return false;
        }

        // The current user is fetched again. Its records written after the no-login user's offline
        // sync version are the ones copied and merged into noLoginUser.
        ServiceFactory.getInstance().getUserService()
                .getCurrentUser(appContext)
                .flatMap(new Func1<User, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(User user) {
                        // The stored offline sync version is a millisecond value, so it is wrapped
                        // as a Date to compare against the cwritedate column in the copy query.
                        Date noLoginUserSyncVer = new Date(noLoginUser.getUserExtra().getOffLineSyncVer());
                        return mergeUserDataWithDate(appContext, user, noLoginUser, noLoginUserSyncVer);
                    }
                })
                .subscribe(new Subscriber<Integer>() {

                    // On success the tmp tables are dropped only after onNext has already moved
                    // the version forward and posted the events.
                    @Override
                    public void onCompleted() {
                        dropTmpTables(DBHelper.getInstance(appContext).getWritableDatabase());
                    }

                    // A failure also drops the tmp tables and moves the offline sync version
                    // forward. The next check therefore starts from the new version and does not
                    // offer the same rows again.
                    @Override
                    public void onError(Throwable e) {
                        dropTmpTables(DBHelper.getInstance(appContext).getWritableDatabase());
                        setToCurrentVersion(appContext, noLoginUser);
                        JZApp.getEBus().post(new MergeNoLoginUserDataEvent(false));

                        logger.d("mergeNoLoginUserData failed!", e);
                    }

                    @Override
                    public void onNext(Integer insertedCount) {

                        // Marks the merged data as synced up to now, then tells listeners the
                        // merge succeeded.
                        setToCurrentVersion(appContext, noLoginUser);
                        JZApp.getEBus().post(new MergeNoLoginUserDataEvent(true));

                        // insertedCount is the number of rows inserted. A data-changed event is
                        // posted only when at least one row was added.
                        if (insertedCount > 0) {
                            JZApp.getEBus().post(new UserDataChangedEvent(JZApp.getCurrentUser()));
                        }
                    }
                });

        return true;
    }

    /**
     * Runs updateOffLineSyncVer and only logs the outcome. A row count of zero or less, or an
     * error, is logged and otherwise ignored.
     */
    private void setToCurrentVersion(Context appContext, User user) {
        updateOffLineSyncVer(appContext, user).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                logger.d("setToCurrentVersion failed!", e);
            }

            @Override
            public void onNext(Integer updatedRows) {
                if (updatedRows <= 0) {
                    logger.d("setToCurrentVersion failed!");
                }
            }
        });
    }

    /**
     * Computes the new offline sync version as the later of the highest sync version in the merged
     * tables and the current clock, stores it in the user's extra, and saves the extra. The
     * returned Observable emits the number of rows updateUserExtra reports.
     */
    public static Observable<Integer> updateOffLineSyncVer(Context context, final User user) {
        final Context appContext = context.getApplicationContext();
        return ServiceFactory.getInstance().getSyncService().
                getMaxSyncVersion(appContext, user, getMergedTableClasses())
                .map(new Func1<Long, UserExtra>() {
                    @Override
                    public UserExtra call(Long syncVer) {
                        // The warning appears only in debug builds, when a stored version lies
                        // ahead of the device clock.
                        if (BuildConfig.DEBUG&&syncVer > System.currentTimeMillis()) {
                            Log.w("---", "调整了系统时间，直接设置当期合并版本到调整后的时间！");
                        }

                        // The later of the two values wins. If the tables hold a version ahead of
                        // the clock, that value is kept, so the new version is never earlier than
                        // the data already stored.
                        syncVer = Math.max(System.currentTimeMillis(), syncVer);

                        UserExtra extra = user.getUserExtra();
                        extra.setOffLineSyncVer(syncVer);

                        // The given user and the app's current user may be different objects with
                        // the same id, so the in-memory current user is updated as well, to keep
                        // later checks consistent.
                        User currentUser = JZApp.getCurrentUser();
                        if (user.getUserId().equals(currentUser.getUserId())) {
                            currentUser.getUserExtra().setOffLineSyncVer(syncVer);
                        }
                        return extra;
                    }
                })
                .flatMap(new Func1<UserExtra, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(UserExtra extra) {
                        // The updated extra is persisted; the emitted row count flows back to
                        // setToCurrentVersion.
                        return ServiceFactory.getInstance().getUserExtraService().updateUserExtra(appContext, extra);
                    }
                });
    }

    /**
     * Runs "drop table" for each of the twelve scratch table names. A missing table makes execSQL
     * throw, and execSqlQuietly swallows that error, so this call works whatever state the tables
     * are in.
     */
    private static void dropTmpTables(SQLiteDatabase db) {
        // 不需要在事务中,表如果存在则删除，不存在不会提示错误
        String[] tmpTables = new String[]{
                tmpUserChargeTable,
                tmpUserBillTable,
                tmpBillTypeTable,
                tmpFundInfoTable,
                tmpAutoAccountTable,
                tmpBooksTypeTable,
                tmpMemberTable,
                tmpMemberChargeTable,
                tmpRemindTable,
                tmpCreditTable,
                tmpLoanTable,
                tmpCreditRepaymentTable
        };

        for (String table : tmpTables) {
            execSqlQuietly(db, "drop table " + table);
        }
    }

    /**
     * Executes one SQL statement and discards any exception it throws. Callers get no sign of
     * success or failure.
     */
    private static void execSqlQuietly(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs the two phases in order. First the user's rows newer than date are copied into the tmp
     * tables. Then the target user's sync version is read, and the tmp rows are merged in at the
     * next version. The merge phase starts only after the copy transaction has committed.
     */
    private Observable<Integer> mergeUserDataWithDate(final Context context,
                                                      final User user,
                                                      final User noLoginUser,
                                                      final Date date) {
        // The copy result is not used; copyUserDataToTmpTables always returns 0.
        return mergeInTransaction(context, user, date).flatMap(new Func1<Integer, Observable<Long>>() {
            @Override
            public Observable<Long> call(Integer copyResult) {
                return ServiceFactory.getInstance().getSyncService().getUserSyncVersion(context, noLoginUser.getUserId());
            }
        }).flatMap(new Func1<Long, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(Long preVersion) {
                // The merged rows get a version one above the user's current sync version. For
                // example, if the current version is 41, every row inserted by this merge gets
                // version 42.
                return mergeInTransactionAtVersion(context, noLoginUser, preVersion + 1);
            }
        });
    }

    /**
     * Wraps the copy phase in an Observable. It emits one value and completes, or emits an error
     * if the transaction throws.
     */
    private Observable<Integer> mergeInTransaction(final Context context,
                                                   final User user,
                                                   final Date date) {

        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    // Every statement of the copy runs inside one ORMLite transaction. If any step
                    // throws, the transaction is rolled back and the exception reaches onError.
                    int result = TransactionManager.callInTransaction(
                            DBHelper.getInstance(context).getConnectionSource(),
                            new Callable<Integer>() {
                                @Override
                                public Integer call() throws Exception {
                                    return copyUserDataToTmpTables(context, user, date);
                                }
                            });

                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Builds the tmp tables with "create table as select" from queries that chain off the charge
     * query. Each joined builder brings along the filter of the query it joins, so only rows
     * reachable from the selected charges are copied. Later queries reuse earlier builders, so the
     * order of the steps matters.
     */
    private int copyUserDataToTmpTables(Context context,
                                        User user,
                                        Date date)
            throws SQLException {
        DBHelper helper = DBHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Any tmp tables left from an earlier run are dropped first, because "create table" fails
        // if the table already exists.
        dropTmpTables(db);

        // Selects the user's charges written after date whose operatortype is below 2. This filter
        // carries through every join below.
        QueryBuilder<UserCharge, String> ucQuery = helper.getUserChargeDao().queryBuilder();
        ucQuery.where()
                .eq("cuserid", user.getUserId())
                .gt("cwritedate", date)
                .lt("operatortype", 2)
                .and(3);
        // The prepared SQL text of the query becomes the body of "create table as", so the new
        // table takes the column layout of the selected entity.
        db.execSQL(String.format("create table %s as %s", tmpUserChargeTable, ucQuery.prepareStatementString()));

        QueryBuilder<BooksType, String> booksQuery = helper.getBooksTypeDao().queryBuilder();
        // Distinct book types referenced by the selected charges.
        booksQuery.distinct().join(ucQuery);
        db.execSQL(String.format("create table %s as %s", tmpBooksTypeTable, booksQuery.prepareStatementString()));


        // Only bill types with icustom equal to 1 that the selected charges use are copied.
        QueryBuilder<BillType, String> billTypeQuery = helper.getBillTypeDao().queryBuilder();
        billTypeQuery
                .distinct()
                .join(ucQuery)
                .where()
                .eq("icustom", 1);
        db.execSQL(String.format("create table %s as %s", tmpBillTypeTable, billTypeQuery.prepareStatementString()));

        // User bills are joined on cbooksid rather than on a foreign field. This takes every bill
        // row in any book that a selected charge belongs to.
        QueryBuilder<UserBill, String> userBillQuery = helper.getUserBillDao().queryBuilder();
        userBillQuery
                .distinct()
                .join("cbooksid", "cbooksid", ucQuery);
        db.execSQL(String.format("create table %s as %s", tmpUserBillTable, userBillQuery.prepareStatementString()));


        // Member charges of the selected charges with operatortype below 2. The member query below
        // joins this builder, so it inherits this filter.
        QueryBuilder<MemberCharge, String> mcQuery = helper.getMemberChargeDao().queryBuilder();
        mcQuery.join(ucQuery)
                .where()
                .lt("operatortype", 2);
        db.execSQL(String.format("create table %s as %s", tmpMemberChargeTable, mcQuery.prepareStatementString()));

        QueryBuilder<Member, String> memberQuery = helper.getMemberDao().queryBuilder();
        memberQuery
                .distinct()
                .join(mcQuery);
        db.execSQL(String.format("create table %s as %s", tmpMemberTable, memberQuery.prepareStatementString()));


        // Fund accounts used by the selected charges. The credit query joins this builder, and the
        // repayment and remind queries join the credit builder, so each later table narrows
        // through the tables before it.
        QueryBuilder<FundAccount, String> fundQuery = helper.getFundAccountDao().queryBuilder();
        fundQuery
                .distinct()
                .join(ucQuery);
        db.execSQL(String.format("create table %s as %s", tmpFundInfoTable, fundQuery.prepareStatementString()));

        QueryBuilder<CreditExtra, String> creditQuery = helper.getCreditDao().queryBuilder();
        creditQuery
                .distinct()
                .join(fundQuery);
        db.execSQL(String.format("create table %s as %s", tmpCreditTable, creditQuery.prepareStatementString()));

        QueryBuilder<CreditRepayment, String> crQuery = helper.getCreditRepaymentDao().queryBuilder();
        crQuery.distinct().join(creditQuery);
        db.execSQL(String.format("create table %s as %s", tmpCreditRepaymentTable, crQuery.prepareStatementString()));

        QueryBuilder<Remind, String> remindQuery = helper.getRemindDao().queryBuilder();
        remindQuery
                .distinct()
                .join(creditQuery);
        db.execSQL(String.format("create table %s as %s", tmpRemindTable, remindQuery.prepareStatementString()));

        // Periodic configs are linked through the charge's cid column, which holds the config id,
        // and only rows with operatortype below 2 are taken.
        QueryBuilder<AutoConfig, String> chargeAutoQuery = helper.getAutoConfigDao().queryBuilder();
        chargeAutoQuery
                .distinct()
                .join("iconfigid", "cid", ucQuery)
                .where()
                .lt("operatortype", 2);
        db.execSQL(String.format("create table %s as %s", tmpAutoAccountTable, chargeAutoQuery.prepareStatementString()));

        // Loans are likewise linked through the charge's cid column. This builder is reused below
        // to find reminds that belong to loans.
        QueryBuilder<LoanOwed, String> loanQuery = helper.getLoanOwedDao().queryBuilder();
        loanQuery
                .distinct()
                .join("loanid", "cid", ucQuery)
                .where()
                .lt("operatortype", 2);

        db.execSQL(String.format("create table %s as %s", tmpLoanTable, loanQuery.prepareStatementString()));

        // 从临时提醒表中删除与借贷关联的提醒
        List<Remind> noLoginRemindList = helper.getRemindDao()
                .queryBuilder()
                .distinct().join(loanQuery)
                .query();
        // Reminds joined to the copied loans are removed from tmp_remind by id, so no loan remind
        // goes into the merge. This runs through a tmp DAO because the rows must be deleted from
        // tmp_remind, not from the main remind table.
        if (noLoginRemindList.size() > 0) {
            Dao<Remind, String> tmpDao = getTmpTableDao(Remind.class,
                    tmpRemindTable);
            tmpDao.delete(noLoginRemindList);
        }

        // The return value carries no count; the copy phase reports only success or an exception.
        return 0;

    }

    /**
     * Runs the merge phase in its own transaction. It emits the total number of rows inserted, or
     * an error, in which case nothing from this phase is kept.
     */
    private Observable<Integer> mergeInTransactionAtVersion(final Context context,
                                                            final User user,
                                                            final long version) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    int result = TransactionManager.callInTransaction(
                            DBHelper.getInstance(context).getConnectionSource(),
                            new Callable<Integer>() {
                                @Override
                                public Integer call() throws Exception {
                                    return mergeTmpTablesIntoUser(context, user, version);
                                }
                            });
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Walks the tmp tables in a fixed order. For each row it finds an id, either reused from a
     * matching stored row or newly generated, and rewrites that id through every tmp table that
     * refers to it. Only unmatched rows are inserted. The order follows the references: reminds
     * come before credits and loans, books and bill types before user bills, funds before credits,
     * repayments and loans, configs and loans before charges, and charges before member charges.
     */
    private int mergeTmpTablesIntoUser(Context context, final User user, final long version)
            throws SQLException {
        DBHelper helper = DBHelper.getInstance(context);
        // Sum of the row counts returned by each create call; this is the value onNext receives as
        // insertedCount.
        int result = 0;

        // bk_remind: 同类型同名称的提醒使用旧的数据，否则生成新ID插入
        Dao<Remind, String> tmpRemindDao = getTmpTableDao(Remind.class, tmpRemindTable);
        // Counts the rows first, then reads them one at a time by offset. replaceRecordId rewrites
        // tmp rows while the loop runs.
        long tmpCount = tmpRemindDao.queryRawValue("select count(1) from " + tmpRemindTable);
        if (tmpCount > 0) {
            Dao<Remind, String> remindDao = helper.getRemindDao();
            // A single builder is reused for every row; each pass sets a new where clause before
            // querying.
            QueryBuilder<Remind, String> query = remindDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                Remind remind = tmpRemindDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();
                // A remind matches a stored one with the same user, type and name. For example, a
                // copied remind of type 1 named "Rent" takes over the stored one's id if such a
                // remind exists.
                query.where()
                        .eq("cuserid", user.getUserId())
                        .eq("itype", remind.getType())
                        .eq("cremindname", remind.getName())
                        .and(3);
                Remind oldRemind = query.queryForFirst();
                String remindId;
                if (null == oldRemind) {
                    remindId = UUID.randomUUID().toString();
                } else {
                    remindId = oldRemind.getRemindId();
                }
                // The id is rewritten in the tmp tables before anything is inserted. A matched
                // remind is therefore not inserted, yet the credits and loans that point to it now
                // carry the stored remind's id.
                replaceRecordId("bk_user_remind", remind.getRemindId(), remindId);
                if (null == oldRemind) {
                    // 新插入
                    remind.setRemindId(remindId);
                    remind.setUser(user);
                    remind.setVersion(version);
                    result += remindDao.create(remind);
                } else {
                    // pass 使用旧的数据
                }
            }
        }

        // bk_member: 如果有重复名称的成员，则使用旧的
        Dao<Member, String> tmpMemberDao = getTmpTableDao(Member.class, tmpMemberTable);
        // Members are matched by user and name only. A matched name reuses the stored member id in
        // tmp_member, tmp_member_charge and the cmemberids text of the tmp periodic configs.
        tmpCount = tmpMemberDao.queryRawValue("select count(1) from " + tmpMemberTable);
        if (tmpCount > 0) {
            Dao<Member, String> memberDao = helper.getMemberDao();
            QueryBuilder<Member, String> query = memberDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                Member member = tmpMemberDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();

                query.where()
                        .eq("cuserid", user.getUserId())
                        .eq("cname", member.getName()).and(2);
                Member oldMember = query.queryForFirst();
                String memberId;
                if (null == oldMember) {
                    memberId = UUID.randomUUID().toString();
                } else {
                    memberId = oldMember.getMemberId();
                }
                replaceRecordId("bk_member", member.getMemberId(), memberId);
                if (null == oldMember) {
                    // 新插入
                    member.setMemberId(memberId);
                    member.setUser(user);
                    member.setVersion(version);
                    result += memberDao.create(member);
                } else {
                    // pass 使用旧的数据
                }
            }
        }

        // bk_books_type: 如果有重复名称的账本，则使用旧的
        Dao<BooksType, String> tmpBooksTypeDao = getTmpTableDao(BooksType.class, tmpBooksTypeTable);
        // Books are matched by user and book name. A new book gets a fresh UUID; a matched one
        // lends its id to the tmp charges, configs and user bills.
        tmpCount = tmpBooksTypeDao.queryRawValue("select count(1) from " + tmpBooksTypeTable);
        if (tmpCount > 0) {
            Dao<BooksType, String> booksTypeDao = helper.getBooksTypeDao();
            QueryBuilder<BooksType, String> query = booksTypeDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                BooksType booksType = tmpBooksTypeDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();

                query.where()
                        .eq("cuserid", user.getUserId())
                        .eq("cbooksname", booksType.getName())
                        .and(2);
                BooksType oldBooksType = query.queryForFirst();
                String booksTypeId;
                if (oldBooksType == null) {
                    booksTypeId = UUID.randomUUID().toString();
                } else {
                    booksTypeId = oldBooksType.getBooksId();
                }
                replaceRecordId("bk_books_type", booksType.getBooksId(), booksTypeId);
                if (null == oldBooksType) {
                    // 新插入
                    booksType.setUser(user);
                    booksType.setVersion(version);
                    booksType.setBooksId(booksTypeId);
                    result += booksTypeDao.create(booksType);
                } else {
                    // 使用旧的账本，删除临时表中该账本下系统类别的数据
                    Dao<UserBill, String> userBillTmpDao = getTmpTableDao(UserBill.class, tmpUserBillTable);
                    // For a reused book, tmp user bills of that book whose cbillid is shorter than
                    // 10 characters are removed. This runs before bill types are renamed below, so
                    // the length check still sees the copied ids rather than 36-character UUIDs.
                    DeleteBuilder<UserBill, String> deleteDao = userBillTmpDao.deleteBuilder();
                    deleteDao.where()
                            .eq("cbooksid", booksTypeId)
                            .raw("length(cbillid) < 10")
                            .and(2);
                    deleteDao.delete();
                }
            }
        }

        // bk_bill_type: 全部生成新ID插入
        Dao<BillType, String> tmpBillTypeDao = getTmpTableDao(BillType.class, tmpBillTypeTable);
        // Bill types are never matched. Each one gets a fresh UUID, and that id is written into
        // the tmp charges, configs and user bills before the bill type is inserted.
        tmpCount = tmpBillTypeDao.queryRawValue("select count(1) from " + tmpBillTypeTable);
        if (tmpCount > 0) {
            Dao<BillType, String> billTypeDao = helper.getBillTypeDao();
            for (long i = 0; i < tmpCount; i++) {
                BillType tmp = tmpBillTypeDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();
                // Ids shorter than 10 characters are only logged; such a row is still inserted
                // like any other.
                if (tmp.getId().length() < 10) {
                    logger.d("add system billType!");
                }

                String tmpId = tmp.getId();
                String billId = UUID.randomUUID().toString();

                replaceRecordId("bk_bill_type", tmpId, billId);

                tmp.setId(billId);
                tmp.setVersion(version);
                // Every inserted bill type gets operation type 0, whatever value was copied.
                tmp.setOperationType(0);

                result += billTypeDao.create(tmp);
            }
        }

        // bk_user_bill: 如果已存在则使用旧的数据，否则插入非联网的数据
        Dao<UserBill, String> tmpUserBillDao = getTmpTableDao(UserBill.class, tmpUserBillTable);
        // User bills are read after the books and bill-type renames, so their cbillid and cbooksid
        // already hold the final ids.
        tmpCount = tmpUserBillDao.queryRawValue("select count(1) from " + tmpUserBillTable);
        if (tmpCount > 0) {
            // 当前用户已有的最大排序值
            int maxUserBillOrder = (int) helper.getUserBillDao()
                    .queryRawValue("select max(iorder) from bk_user_bill ub where cuserid = ?",
                            user.getUserId());

            // maxUserBillOrder above is read once, from the highest iorder among the user's stored
            // bills. New rows continue from it: with a maximum of 7, three inserted bills get
            // orders 8, 9 and 10.
            Dao<UserBill, String> userBillDao = helper.getUserBillDao();
            QueryBuilder<UserBill, String> query = userBillDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                UserBill userBill = tmpUserBillDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();

                // The match uses bill id and book id without a user condition. A pair already
                // present in bk_user_bill is skipped.
                query.where()
                        .eq("cbillid", userBill.getBillType().getId())
                        .eq("cbooksid", userBill.getBooksType().getBooksId())
                        .and(2);
                UserBill oldUserBill = query.queryForFirst();
                if (null == oldUserBill) {
                    // 新插入
                    userBill.setUser(user);
                    userBill.setVersion(version);
                    userBill.setState(1);
                    // Each inserted row gets the next order value after the maximum read above.
                    userBill.setOrder(++maxUserBillOrder);
                    userBill.setOperationType(1);
                    result += userBillDao.create(userBill);
                } else {
                    // pass 使用旧的账本
                }
            }
        }

        // bk_fund_info: 同父账户同名称的使用旧的数据，并删除临时表中对应的信用卡信息
        Dao<FundAccount, String> tmpFundDao = getTmpTableDao(FundAccount.class, tmpFundInfoTable);
        // A fund account matches a stored one with the same user, parent and account name. The
        // chosen id is then written into tmp charges, configs, credits, repayments and three loan
        // columns.
        tmpCount = tmpFundDao.queryRawValue("select count(1) from " + tmpFundInfoTable);
        if (tmpCount > 0) {
            Dao<FundAccount, String> fundDao = helper.getFundAccountDao();
            QueryBuilder<FundAccount, String> query = fundDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                FundAccount fundAccount = tmpFundDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();
                String tmpId = fundAccount.getFundId();
                query.where()
                        .eq("cuserid", user.getUserId())
                        .eq("cparent", fundAccount.getParent())
                        .eq("cacctname", fundAccount.getAccountName())
                        .and(3);
                FundAccount oldFundAccount = query.queryForFirst();

                String fundId;
                if (null == oldFundAccount) {
                    fundId = UUID.randomUUID().toString();
                } else {
                    fundId = oldFundAccount.getFundId();
                }
                replaceRecordId("bk_fund_info", tmpId, fundId);
                if (null == oldFundAccount) {
                    // 新插入
                    fundAccount.setFundId(fundId);
                    fundAccount.setUser(user);
                    fundAccount.setVersion(version);
                    result += fundDao.create(fundAccount);
                } else {
                    // 删除信用信息
                    Dao<CreditExtra, String> creditTmpDao = getTmpTableDao(CreditExtra.class, tmpCreditTable);
                    // Removes the tmp credit and repayment rows of this card. replaceRecordId has
                    // already rewritten their ids to fundId. This runs before tmp_credit is counted
                    // below.
                    creditTmpDao.deleteById(fundId);

                    // 删除还款信息
                    Dao<CreditRepayment, String> repaymentTmpDao = getTmpTableDao(CreditRepayment.class, tmpCreditRepaymentTable);
                    DeleteBuilder<CreditRepayment, String> creditDeleteDao = repaymentTmpDao.deleteBuilder();
                    creditDeleteDao
                            .where()
                            .eq("ccardid", fundId);
                    creditDeleteDao.delete();
                }
            }
        }

        // bk_credit: 旧数据存在，使用旧数据；旧数据不存在，使用非联网合并数据
        Dao<CreditExtra, String> tmpCreditDao = getTmpTableDao(CreditExtra.class, tmpCreditTable);
        // Counted only now, after matched funds have removed their tmp credit rows, so only
        // credits of newly inserted funds remain unless a stored credit for that fund exists.
        tmpCount = tmpCreditDao.queryRawValue("select count(1) from " + tmpCreditTable);
        if (tmpCount > 0) {
            Dao<CreditExtra, String> creditDao = helper.getCreditDao();
            QueryBuilder<CreditExtra, String> query = creditDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                CreditExtra credit = tmpCreditDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();
                // Matched by user and the fund id. Since replaceRecordId has already run, that
                // fund id is the final one.
                query.where()
                        .eq("cuserid", user.getUserId())
                        .eq("cfundid", credit.getFundAccount().getFundId())
                        .and(2);
                CreditExtra oldCredit = query.queryForFirst();
                if (null == oldCredit) {
                    // 新插入
                    credit.setUser(user);
                    credit.setVersion(version);
                    credit.setOperationType(0);
                    result += creditDao.create(credit);
                } else {
                    //使用旧的
                }
            }
        }

        // bk_credit_repayment: 相同的还款记录使用旧的数据
        Dao<CreditRepayment, String> tmpRepaymentDao = getTmpTableDao(CreditRepayment.class, tmpCreditRepaymentTable);
        // Repayments are matched by card id, instalment count, amount and apply date. This query
        // has no user condition.
        tmpCount = tmpRepaymentDao.queryRawValue("select count(1) from " + tmpCreditRepaymentTable);
        if (tmpCount > 0) {
            Dao<CreditRepayment, String> repaymentDao = helper.getCreditRepaymentDao();
            QueryBuilder<CreditRepayment, String> query = repaymentDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                CreditRepayment creditRepayment = tmpRepaymentDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();

                String tmpId = creditRepayment.getRepaymentId();
                // The card id comes from the repayment's credit reference, which was rewritten to
                // the final fund id when the fund accounts were processed.
                query.where()
                        .eq("ccardid", creditRepayment.getCreditExtra().getCreditId())
                        .eq("iinstalmentcount", creditRepayment.getInstalmentCount())
                        .eq("repaymentmoney", creditRepayment.getRepaymentMoney())
                        .eq("capplydate", creditRepayment.getApplyDate())
                        .and(4);
                CreditRepayment oldRepayment = query.queryForFirst();
                String repaymentId;
                if (null == oldRepayment) {
                    repaymentId = UUID.randomUUID().toString();
                } else {
                    repaymentId = oldRepayment.getRepaymentId();
                }
                // Tmp charges with ichargetype 3 that point to this repayment are redirected to
                // the chosen id, whether it is new or reused.
                replaceRecordId("bk_credit_repayment", tmpId, repaymentId);
                if (null == oldRepayment) {
                    creditRepayment.setRepaymentId(repaymentId);
                    creditRepayment.setUser(user);
                    creditRepayment.setVersion(version);
                    result += repaymentDao.create(creditRepayment);
                }
            }
        }

        // bk_loan: 同类型同借贷人的使用旧的数据
        Dao<LoanOwed, String> tmpLoanDao = getTmpTableDao(LoanOwed.class, tmpLoanTable);
        // Loans are matched by user, type and lender. Their id is then written into tmp charges
        // with ichargetype 2.
        tmpCount = tmpLoanDao.queryRawValue("select count(1) from " + tmpLoanTable);
        if (tmpCount > 0) {
            Dao<LoanOwed, String> loanDao = helper.getLoanOwedDao();
            QueryBuilder<LoanOwed, String> query = loanDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                LoanOwed loanOwed = tmpLoanDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();

                String tmpId = loanOwed.getLoanId();

                query.where()
                        .eq("cuserid", user.getUserId())
                        .eq("itype", loanOwed.getType())
                        .eq("lender", loanOwed.getLenderOrBorrower())
                        .and(3);
                LoanOwed oldLoanOwed = query.queryForFirst();
                String loanId;
                if (null == oldLoanOwed) {
                    loanId = UUID.randomUUID().toString();
                } else {
                    loanId = oldLoanOwed.getLoanId();
                }

                replaceRecordId("bk_loan", tmpId, loanId);
                if (null == oldLoanOwed) {
                    // 新插入
                    loanOwed.setLoanId(loanId);
                    loanOwed.setUser(user);
                    loanOwed.setVersion(version);
                    result += loanDao.create(loanOwed);
                } else {
                    // pass 使用旧的数据
                }
            }
        }

        // bk_charge_period_config: 如果存在,则使用旧的数据;如果不存在,使用非联网合并的数据
        Dao<AutoConfig, String> tmpAutoConfigDao = getTmpTableDao(AutoConfig.class, tmpAutoAccountTable);
        // Periodic configs match on user, bill id, amount and type. The bill id was already
        // rewritten to the new bill type UUID, so a match needs a stored config with that same id.
        tmpCount = tmpAutoConfigDao.queryRawValue("select count(1) from " + tmpAutoAccountTable);
        if (tmpCount > 0) {
            Dao<AutoConfig, String> chargePeriodConfigDao = helper.getAutoConfigDao();
            QueryBuilder<AutoConfig, String> query = chargePeriodConfigDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                AutoConfig autoAccountConfig = tmpAutoConfigDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();

                String tmpId = autoAccountConfig.getConfigId();
                // The chosen config id is written into tmp charges with ichargetype 1, which the
                // charge loop below uses to find existing periodic charges.
                query.where()
                        .eq("cuserid", user.getUserId())
                        .eq("ibillid", autoAccountConfig.getBillType().getId())
                        .eq("imoney", autoAccountConfig.getMoney())
                        .eq("itype", autoAccountConfig.getType())
                        .and(4);
                AutoConfig oldAutoAccountConfig = query.queryForFirst();
                String configId;
                if (null == oldAutoAccountConfig) {
                    configId = UUID.randomUUID().toString();
                } else {
                    configId = oldAutoAccountConfig.getConfigId();
                }
                replaceRecordId("bk_charge_period_config", tmpId, configId);
                if (null == oldAutoAccountConfig) {
                    autoAccountConfig.setConfigId(configId);
                    autoAccountConfig.setVersion(version);
                    autoAccountConfig.setUser(user);
                    // 已过期的日期改为明天
                    if (autoAccountConfig.getDate().getTime() <= new Date().getTime()) {
                        // A new config whose date is now or earlier gets a date of tomorrow:
                        // today's calendar after Utility.clearTimeFields, plus one day.
                        Calendar now = Calendar.getInstance();
                        Utility.clearTimeFields(now);
                        now.add(Calendar.DAY_OF_MONTH, 1);
                        autoAccountConfig.setDate(now.getTime());
                    }
                    result += chargePeriodConfigDao.create(autoAccountConfig);
                } else {
                    // pass 使用旧的数据
                }
            }
        }

        // bk_user_charge: 如果旧的用户存在该周期流水,则使用旧的ID，否则重新生成一个ID
        Dao<UserCharge, String> tmpUserChargeDao = getTmpTableDao(UserCharge.class, tmpUserChargeTable);
        // Charges are processed after every table they point to, so their bill, fund, book and cid
        // columns already hold final ids when they are inserted.
        tmpCount = tmpUserChargeDao.queryRawValue("select count(1) from " + tmpUserChargeTable);
        if (tmpCount > 0) {
            Dao<UserCharge, String> userChargeDao = helper.getUserChargeDao();
            QueryBuilder<UserCharge, String> query = userChargeDao.queryBuilder();
            for (long i = 0; i < tmpCount; i++) {
                UserCharge userCharge = tmpUserChargeDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();

                String tmpId = userCharge.getChargeId();

                UserCharge oldUserCharge = null;
                // Only type-1 charges with a non-empty typeId are looked up. A stored charge with
                // the same bill date, charge type 1 and the same cid counts as the same periodic
                // charge. All other charges get a new id.
                if (userCharge.getType() == 1) {
                    if (!TextUtils.isEmpty(userCharge.getTypeId())) {
                        query.where()
                                .eq("cbilldate", userCharge.getDate())
                                .eq("ichargetype", 1)
                                .eq("cid", userCharge.getTypeId())
                                .and(3);
                        oldUserCharge = query.queryForFirst();
                    }
                }
                String chargeId;
                if (null == oldUserCharge) {
                    chargeId = UUID.randomUUID().toString();
                } else {
                    chargeId = oldUserCharge.getChargeId();
                }

                // The charge id is written into tmp_member_charge as well, so the member charges
                // inserted next point to the inserted or reused charge.
                replaceRecordId("bk_user_charge", tmpId, chargeId);

                if (oldUserCharge == null) {
                    userCharge.setUser(user);
                    userCharge.setVersion(version);
                    userCharge.setChargeId(chargeId);
                    result += userChargeDao.create(userCharge);
                }
            }
        }

        // bk_member_charge: 全部插入
        Dao<MemberCharge, String> tmpMemberChargeDao = getTmpTableDao(MemberCharge.class, tmpMemberChargeTable);
        // Member charges are never matched: every tmp row is inserted. Their member and charge ids
        // have already been rewritten by the earlier steps.
        tmpCount = tmpMemberChargeDao.queryRawValue("select count(1) from " + tmpMemberChargeTable);
        if (tmpCount > 0) {
            Dao<MemberCharge, String> chargeDao = helper.getMemberChargeDao();
            for (long i = 0; i < tmpCount; i++) {
                MemberCharge charge = tmpMemberChargeDao.queryBuilder()
                        .limit(1L)
                        .offset(i)
                        .queryForFirst();
                // Only the version is set here; the user is not changed on these rows.
                charge.setVersion(version);
                result += chargeDao.create(charge);
            }
        }

        // Rows of matched records add nothing, so 0 means every copied row already had a stored
        // counterpart, or there was nothing to copy.
        return result;
    }

    /**
     * Rewrites tmpId to newId in the tmp table for tableName and in every tmp table that
     * references it. A table name not listed here changes nothing.
     */
    private void replaceRecordId(String tableName, String tmpId, String newId) throws SQLException {
        // Each branch first updates the table's own id column in its tmp table, then the matching
        // reference columns in the other tmp tables. Only those tmp tables change; the main tables
        // are never touched here.
        if ("bk_user_remind".equals(tableName)) {
            // remind
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(Remind.class, tmpRemindTable).updateBuilder();
            updateDao.updateColumnValue("cremindid", newId);
            updateDao.where().eq("cremindid", tmpId);
            updateDao.update();

            // credit
            updateDao = getTmpTableDao(CreditExtra.class, tmpCreditTable).updateBuilder();
            updateDao.updateColumnValue("cremindid", newId);
            updateDao.where().eq("cremindid", tmpId);
            updateDao.update();

            // loan
            updateDao = getTmpTableDao(LoanOwed.class, tmpLoanTable).updateBuilder();
            updateDao.updateColumnValue("cremindid", newId);
            updateDao.where().eq("cremindid", tmpId);
            updateDao.update();

        } else if ("bk_member".equals(tableName)) {
            // member
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(Member.class, tmpMemberTable).updateBuilder();
            updateDao.updateColumnValue("cmemberid", newId);
            updateDao.where().eq("cmemberid", tmpId);
            updateDao.update();

            // MemberCharge
            updateDao = getTmpTableDao(MemberCharge.class, tmpMemberChargeTable).updateBuilder();
            updateDao.updateColumnValue("cmemberid", newId);
            updateDao.where().eq("cmemberid", tmpId);
            updateDao.update();

            // auto account
            Dao<AutoConfig, String> autoConfigTmpDao = getTmpTableDao(AutoConfig.class, tmpAutoAccountTable);
            // Only configs whose cmemberids text contains tmpId are loaded and saved again.
            QueryBuilder<AutoConfig, String> query = autoConfigTmpDao.queryBuilder();
            // cmemberids holds member ids inside one string, so the id is swapped by text
            // replacement rather than by a column update. Each occurrence of tmpId in the value
            // becomes newId.
            query.where().like("cmemberids", "%" + tmpId + "%");
            for (AutoConfig autoConfig : query.query()) {
                autoConfig.setMemberIds(autoConfig.getMemberIds().replace(tmpId, newId));
                autoConfigTmpDao.update(autoConfig);
            }

        } else if ("bk_bill_type".equals(tableName)) {
            // bill type
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(BillType.class, tmpBillTypeTable).updateBuilder();
            updateDao.updateColumnValue("id", newId);
            updateDao.where().eq("id", tmpId);
            updateDao.update();

            // user_charge
            updateDao = getTmpTableDao(UserCharge.class, tmpUserChargeTable).updateBuilder();
            updateDao.updateColumnValue("ibillid", newId);
            updateDao.where().eq("ibillid", tmpId);
            updateDao.update();

            // AutoConfig
            updateDao = getTmpTableDao(AutoConfig.class, tmpAutoAccountTable).updateBuilder();
            updateDao.updateColumnValue("ibillid", newId);
            updateDao.where().eq("ibillid", tmpId);
            updateDao.update();

            // user bill
            updateDao = getTmpTableDao(UserBill.class, tmpUserBillTable).updateBuilder();
            updateDao.updateColumnValue("cbillid", newId);
            updateDao.where().eq("cbillid", tmpId);
            updateDao.update();

        } else if ("bk_fund_info".equals(tableName)) {
            // fund info
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(FundAccount.class, tmpFundInfoTable).updateBuilder();
            updateDao.updateColumnValue("cfundid", newId);
            updateDao.where().eq("cfundid", tmpId);
            updateDao.update();

            // user_charge
            updateDao = getTmpTableDao(UserCharge.class, tmpUserChargeTable).updateBuilder();
            updateDao.updateColumnValue("ifunsid", newId);
            updateDao.where().eq("ifunsid", tmpId);
            updateDao.update();

            // AutoConfig
            updateDao = getTmpTableDao(AutoConfig.class, tmpAutoAccountTable).updateBuilder();
            updateDao.updateColumnValue("ifunsid", newId);
            updateDao.where().eq("ifunsid", tmpId);
            updateDao.update();

            // credit
            updateDao = getTmpTableDao(CreditExtra.class, tmpCreditTable).updateBuilder();
            // Tmp credit rows with ccardid equal to tmpId get both cfundid and ccardid set to
            // newId in one statement.
            updateDao.updateColumnValue("cfundid", newId);
            updateDao.updateColumnValue("ccardid", newId);
            updateDao.where().eq("ccardid", tmpId);
            updateDao.update();

            // repayment
            updateDao = getTmpTableDao(CreditRepayment.class, tmpCreditRepaymentTable).updateBuilder();
            updateDao.updateColumnValue("ccardid", newId);
            updateDao.where().eq("ccardid", tmpId);
            updateDao.update();

            // loan
            updateDao = getTmpTableDao(LoanOwed.class, tmpLoanTable).updateBuilder();
            updateDao.updateColumnValue("ctargetfundid", newId);
            updateDao.where().eq("ctargetfundid", tmpId);
            updateDao.update();
            // reset clears the update columns and the where clause. Without it, each following
            // update would also set and filter on the columns of the one before.
            updateDao.reset();
            updateDao.updateColumnValue("cetarget", newId);
            updateDao.where().eq("cetarget", tmpId);
            updateDao.update();
            updateDao.reset();
            updateDao.updateColumnValue("cthefundid", newId);
            updateDao.where().eq("cthefundid", tmpId);
            updateDao.update();

        } else if ("bk_user_credit".equals(tableName)) {
            // bk_user_credit 不做处理

        } else if ("bk_books_type".equals(tableName)) {
            // books type
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(BooksType.class, tmpBooksTypeTable).updateBuilder();
            updateDao.updateColumnValue("cbooksid", newId);
            updateDao.where().eq("cbooksid", tmpId);
            updateDao.update();

            // user charge
            updateDao = getTmpTableDao(UserCharge.class, tmpUserChargeTable).updateBuilder();
            updateDao.updateColumnValue("cbooksid", newId);
            updateDao.where().eq("cbooksid", tmpId);
            updateDao.update();

            // AutoConfig
            updateDao = getTmpTableDao(AutoConfig.class, tmpAutoAccountTable).updateBuilder();
            updateDao.updateColumnValue("cbooksid", newId);
            updateDao.where().eq("cbooksid", tmpId);
            updateDao.update();

            // user bill
            updateDao = getTmpTableDao(UserBill.class, tmpUserBillTable).updateBuilder();
            updateDao.updateColumnValue("cbooksid", newId);
            updateDao.where().eq("cbooksid", tmpId);
            updateDao.update();
        } else if ("bk_loan".equals(tableName)) {
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(LoanOwed.class, tmpLoanTable).updateBuilder();
            updateDao.updateColumnValue("loanid", newId);
            updateDao.where().eq("loanid", tmpId);
            updateDao.update();

            // user charge
            updateDao = getTmpTableDao(UserCharge.class, tmpUserChargeTable).updateBuilder();
            // The cid column of a charge refers to different tables depending on ichargetype: 2
            // for loans, 1 for periodic configs, 3 for repayments. The type condition keeps an
            // equal id in another table from being rewritten.
            updateDao.updateColumnValue("cid", newId);
            updateDao.where().eq("cid", tmpId)
                    .eq("ichargetype", 2)
                    .and(2);
            updateDao.update();
        } else if ("bk_charge_period_config".equals(tableName)) {
            // 配置表
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(AutoConfig.class, tmpAutoAccountTable).updateBuilder();
            updateDao.updateColumnValue("iconfigid", newId);
            updateDao.where().eq("iconfigid", tmpId);
            updateDao.update();

            // user charge
            updateDao = getTmpTableDao(UserCharge.class, tmpUserChargeTable).updateBuilder();
            updateDao.updateColumnValue("cid", newId);
            updateDao.where().eq("cid", tmpId)
                    .eq("ichargetype", 1)
                    .and(2);
            updateDao.update();
        } else if ("bk_user_charge".equals(tableName)) {
            // user charge
            UpdateBuilder<?, ?> updateDao = getTmpTableDao(UserCharge.class, tmpUserChargeTable).updateBuilder();
            // Updates the charge's own id, then every tmp member charge that points to it.
            updateDao.updateColumnValue("ichargeid", newId);
            updateDao.where().eq("ichargeid", tmpId);
            updateDao.update();

            // member charge
            updateDao = getTmpTableDao(MemberCharge.class, tmpMemberChargeTable).updateBuilder();
            updateDao.updateColumnValue("ichargeid", newId);
            updateDao.where().eq("ichargeid", tmpId);
            updateDao.update();
        } else if ("bk_credit_repayment".equals(tableName)) {
            // user charge
            UpdateBuilder<?, ?> updateDao
                    = getTmpTableDao(UserCharge.class, tmpUserChargeTable).updateBuilder();
            // Repayment ids only appear in the cid of charges with ichargetype 3, so no other tmp
            // table is updated for them.
            updateDao.updateColumnValue("cid", newId);
            updateDao.where().eq("cid", tmpId)
                    .eq("ichargetype", 3)
                    .and(2);
            updateDao.update();
        }
    }

    // 按表名缓存临时表的DAO
    @SuppressWarnings("unchecked")
    private <D extends Dao<T, ?>, T> D getTmpTableDao(Class<T> dataClass, String tableName) {
        // Lazy creation: the cache is built on the first lookup.
        if (this.tmpDaoCache == null) {
            this.tmpDaoCache = new HashMap<>();
        }
        // The key is the table name alone. A second call with the same name but another class gets
        // back the DAO created first.
        TmpTableDao dao = this.tmpDaoCache.get(tableName);
        if (dao == null) {
            try {
                // A failure to build the DAO is logged and rethrown unchecked. Inside a merge
                // transaction, this makes the transaction roll back.
                dao = new TmpTableDao<>(DBHelper.getInstance(appContext).getConnectionSource(), dataClass, tableName);
                this.tmpDaoCache.put(tableName, dao);
            } catch (Exception e) {
                logger.d("getTmpTableDao failed!", e);
                throw new RuntimeException("could not create tmp table dao", e);
            }
        }
        // Unchecked cast to whatever DAO type the caller expects; it is correct only while callers
        // pair each tmp table name with its entity class.
        return (D) dao;
    }


    // 以指定表名访问实体数据的DAO，用于读写临时表
    private final static class TmpTableDao<T, ID> extends BaseDaoImpl<T, ID> {

        /**
         * The table config pairs the entity class with the tmp table name and passes no field
         * list, so the field layout comes from the class itself while statements target the tmp
         * table.
         */
        TmpTableDao(ConnectionSource connectionSource,
                    Class<T> dataClass, String tableName) throws SQLException {
            super(connectionSource, new DatabaseTableConfig<>(dataClass, tableName, null));
        }

        /**
         * An empty override, so operations on this DAO skip the base class's initialization check.
         */
        @Override
        protected void checkForInitialized() {

        }

        /**
         * Runs the full prepared query and returns its first row, or null when there are none.
         * Every tmp read in this file adds limit(1) to keep that result to a single row.
         */
        @Override
        public T queryForFirst(PreparedQuery<T> preparedQuery) throws SQLException {
            List<T> result = super.query(preparedQuery);
            return result == null || result.size() <= 0 ? null : result.get(0);
        }

        /**
         * A per-thread list of DAOs whose field types still need their foreign-DAO information set
         * up; initialValue gives each thread a fresh empty list.
         */
        private static final ThreadLocal<List<TmpTableDao<?, ?>>> pendingDaos = new ThreadLocal<List<TmpTableDao<?, ?>>>() {
            protected List<TmpTableDao<?, ?>> newList() {
                return new ArrayList<>();
            }

            @Override
            protected List<TmpTableDao<?, ?>> initialValue() {
                return this.newList();
            }
        };

        /**
         * Builds the table info and statement executor for the tmp table name, then completes
         * field setup for DAOs queued on this thread. It throws IllegalStateException if the
         * connection source reports no database type.
         */
        @Override
        public void initialize() throws SQLException {
            this.databaseType = this.connectionSource.getDatabaseType();
            if (this.databaseType == null) {
                throw new IllegalStateException("connectionSource is getting a null DatabaseType in " + this.getClass().getSimpleName());
            } else {
                // Without a table config, the table info is read from the class. With one, as in
                // this file, the config's field types are extracted first and the table info is
                // built from the config.
                if (this.tableConfig == null) {
                    this.tableInfo = new TableInfo<>(this.connectionSource, this, this.dataClass);
                } else {
                    this.tableConfig.extractFieldTypes(this.connectionSource);
                    this.tableInfo = new TableInfo<>(this.databaseType, this, this.tableConfig);
                }

                this.statementExecutor = new StatementExecutor<>(this.databaseType, this.tableInfo, this);
                // Each initializing DAO adds itself to the thread's pending list before any field
                // setup runs.
                List<TmpTableDao<?, ?>> daos = pendingDaos.get();
                daos.add(this);
                // Only the call that finds itself alone in the list runs the setup. DAOs added
                // while it runs are queued and picked up by the same loop.
                if (daos.size() <= 1) {
                    try {
                        // The loop reads daos.size() on each pass, so a DAO added during setup is
                        // still configured in this run.
                        for (int index = 0; index < daos.size(); ++index) {
                            TmpTableDao<?, ?> dao = daos.get(index);
                            FieldType[] fieldTypes = dao.getTableInfo().getFieldTypes();
                            for (FieldType fieldType : fieldTypes) {
                                fieldType.configDaoInformation(this.connectionSource, dao.getDataClass());
                            }
                        }
                    } finally {
                        // The list and the thread-local entry are cleared in a finally block. A
                        // failed setup therefore leaves nothing queued for the thread's next DAO.
                        daos.clear();
                        pendingDaos.remove();
                    }
                }

            }
        }
    }
}
