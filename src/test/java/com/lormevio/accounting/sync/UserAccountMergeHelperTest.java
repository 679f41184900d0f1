/*
 * Robolectric tests of moving data recorded under the device's unregistered user into a registered
 * account: offering the merge at login, the merge screen's button, and UserAccountMergeHelper
 * itself. setUp creates the device user "dev" (offline sync version 0) and the account "acc"
 * (1000) and registers a Recorder on the app's event bus. Each test seeds rows by raw SQL through
 * row and changes the current user through logIn or merge. It then checks tables with query, the
 * recorded events in posting order, and the activity the app started.
 */
package com.lormevio.accounting.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.lormevio.accounting.db.AutoConfig;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.events.MergeNoLoginUserDataEvent;
import com.lormevio.accounting.events.UserDataChangedEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.MergeNoLoginUserDataActivity;
import com.lormevio.accounting.jz.StartActivity;
import com.lormevio.accounting.tinker.app.R;
import com.lormevio.accounting.utils.SyncConfig;
import com.lormevio.accounting.utils.Utility;

import rx.Subscriber;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAccountMergeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    /**
     * Writable database of the shared DBHelper; row and query both use it, so seeded rows skip all
     * entity code.
     */
    private SQLiteDatabase db;
    private User device;
    private User account;

    /**
     * Subscribes to Object, so with EventBus's default event inheritance every posted event lands
     * in events, in delivery order.
     */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        db = DBHelper.getInstance(app).getWritableDatabase();
        // The account's offline sync version of 1000 is the baseline that later checks compare
        // against.
        device = user("dev", false, 0);
        account = user("acc", true, 1000);
        JZApp.getEBus().register(recorder);
    }

    private User user(String id, boolean registered, long offLineSyncVer) throws Exception {
        // The extra row is written first and shares the user's id, which cextraid then points to;
        // registered is stored as 1 or 0.
        db.execSQL("insert into bk_user_extra (cuserid, iofflinesyncver) values (?, ?)",
                new Object[]{id, offLineSyncVer});
        db.execSQL("insert into bk_user (cuserid, iregistered, cextraid) values (?, ?, ?)",
                new Object[]{id, registered ? 1 : 0, id});
        return load(id);
    }

    private User load(String id) throws Exception {
        return DBHelper.getInstance(app).getCachedDao(User.class).queryForId(id);
    }

    /** Inserts a live row (operatortype 0) of a synced table from column and value pairs. */
    private void row(String table, Object... columnsAndValues) {
        // operatortype 0 is prepended to every insert. Example: row("bk_member", "cmemberid",
        // "am1", "cuserid", "acc") builds insert into bk_member (operatortype,cmemberid,cuserid)
        // values (0,?,?), bound to am1 and acc.
        StringBuilder columns = new StringBuilder("operatortype");
        StringBuilder marks = new StringBuilder("0");
        Object[] values = new Object[columnsAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            columns.append(',').append(columnsAndValues[2 * i]);
            marks.append(",?");
            values[i] = columnsAndValues[2 * i + 1];
        }
        db.execSQL("insert into " + table + " (" + columns + ") values (" + marks + ")", values);
    }

    private String query(String sql, String... args) {
        // stringForQuery returns the first column of the first row as text, so counts compare as
        // strings such as "2".
        return DatabaseUtils.stringForQuery(db, sql, args);
    }

    private boolean merge(User user) {
        // The helper refuses a user that is not the current one, so the account is made current
        // first; merge(account) therefore always passes that check.
        JZApp.setCurrentUser(account);
        return new UserAccountMergeHelper(app).mergeNoLoginUserData(user);
    }

    private Intent logIn(User user) {
        JZApp.setCurrentUser(user);
        // Setting the current user is what leads the app to offer the merge.
        // getNextStartedActivity returns and consumes the next started intent, or null when none
        // was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A charge of the device user in book db1, of bill type custom-type, from fund df1, written at 5000. */
    private void deviceCharge(String id, int type, String typeId, String date) {
        // cwritedate 5000 is later than the stored creation date 2000 that the offer tests use, so
        // it counts as newer device data. typeId goes into cid: a period config id for charge type
        // 1, a loan id for type 2.
        row("bk_user_charge", "ichargeid", id, "cuserid", "dev", "cbooksid", "db1", "ibillid", "custom-type",
                "ifunsid", "df1", "ichargetype", type, "cid", typeId, "cbilldate", date, "cwritedate", 5000);
    }

    @Test
    public void loginOffersTheMergeWhenTheDeviceHasNewerData() {
        // 2000 is earlier than the charge's write date of 5000.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SP_NO_LOGIN_USER_CREATE_DATE", "2000").commit();
        deviceCharge("dc1", 0, null, "2026-01-01");
        // A plain activity is put in front; with StartActivity in front no offer is made, as a
        // later test shows.
        Robolectric.buildActivity(Activity.class).setup();

        Intent intent = logIn(account);

        assertEquals(MergeNoLoginUserDataActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void mergeButtonMovesTheDeviceDataIntoTheAccount() {
        row("bk_books_type", "cbooksid", "db1", "cuserid", "dev", "cbooksname", "Home", "cwritedate", 5000);
        row("bk_member", "cmemberid", "dm1", "cuserid", "dev", "cname", "Ann", "cwritedate", 5000);
        row("bk_member", "cmemberid", "dm2", "cuserid", "dev", "cname", "Bob", "cwritedate", 5000);
        deviceCharge("dc1", 0, null, "2026-01-01");
        deviceCharge("dc2", 0, null, "2026-01-02");
        // Each member charge links a device member to a device charge; after the merge, both ends
        // must belong to the account.
        row("bk_member_charge", "cmemberid", "dm1", "ichargeid", "dc1");
        row("bk_member_charge", "cmemberid", "dm2", "ichargeid", "dc2");
        Robolectric.buildActivity(Activity.class).setup();
        Intent intent = logIn(account);
        MergeNoLoginUserDataActivity screen =
                Robolectric.buildActivity(MergeNoLoginUserDataActivity.class, intent).setup().get();

        // The checks below run right after the click, so they rely on the merge having finished by
        // the time performClick returns.
        screen.findViewById(R.id.btn_merge).performClick();

        assertEquals("1", query("select count(1) from bk_books_type where cuserid = 'acc' and cbooksname = 'Home'"));
        assertEquals("2", query("select count(1) from bk_member where cuserid = 'acc'"));
        assertEquals("2", query("select count(1) from bk_user_charge c join bk_books_type b"
                + " on c.cbooksid = b.cbooksid where c.cuserid = 'acc' and b.cuserid = 'acc'"));
        assertEquals("2", query("select count(1) from bk_member_charge mc join bk_member m on mc.cmemberid"
                + " = m.cmemberid join bk_user_charge c on mc.ichargeid = c.ichargeid where c.cuserid = 'acc'"
                + " and m.cuserid = 'acc'"));
        // Success is posted first, and UserDataChangedEvent second because rows were added.
        assertTrue(((MergeNoLoginUserDataEvent) recorder.events.get(0)).isSuccess());
        assertTrue(recorder.events.get(1) instanceof UserDataChangedEvent);
        assertTrue(screen.isFinishing());
        assertTrue(Long.parseLong(query("select iofflinesyncver from bk_user_extra where cuserid = 'acc'")) > 1000);
        // No table whose name starts with tmp_ may remain in sqlite_master once the merge is done.
        assertEquals("0", query("select count(1) from sqlite_master where name like 'tmp_%'"));
    }

    @Test
    public void updateOffLineSyncVerKeepsALatestWriteDateAfterNow() throws Exception {
        // One day ahead (86400000 ms), so the latest write date lies after the current time.
        long future = System.currentTimeMillis() + 86400000L;
        row("bk_member", "cmemberid", "am1", "cuserid", "acc", "cwritedate", future);
        JZApp.setCurrentUser(account);

        // The checks after subscribe expect the update to be done when subscribe returns. onError
        // rethrows, so a failure fails the test, and onNext expects exactly one updated extra row.
        UserAccountMergeHelper.updateOffLineSyncVer(app, load("acc")).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onNext(Integer rows) {
                assertEquals(1, (int) rows);
            }
        });

        assertEquals(future, load("acc").getUserExtra().getOffLineSyncVer());
        // The in-memory current user held by JZApp must carry the new version too, not only the
        // database row.
        assertEquals(future, JZApp.getCurrentUser().getUserExtra().getOffLineSyncVer());
    }

    @Test
    public void loginOffersNoMergeOnStartActivityWithoutNewerDataForUnregisteredUsersOrWithSyncOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SP_NO_LOGIN_USER_CREATE_DATE", "2000").commit();
        deviceCharge("dc1", 0, null, "2026-01-01");
        // With StartActivity in front, no merge screen is started even though the device has newer
        // data.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(logIn(account));

        Robolectric.buildActivity(Activity.class).setup();
        assertNull(logIn(device));
        SyncConfig.setEnabled(false);
        try {
            assertNull(logIn(account));
        } finally {
            // SyncConfig is restored in finally, so a failed assertion does not leave sync off for
            // the later steps.
            SyncConfig.setEnabled(true);
        }
        // The stored creation time is later than the row, the account's version earlier.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SP_NO_LOGIN_USER_CREATE_DATE", "6000").commit();
        assertNull(logIn(account));
    }

    @Test
    public void mergeRefusesAnUnregisteredOrNoLongerCurrentUser() throws Exception {
        deviceCharge("dc1", 0, null, "2026-01-01");
        JZApp.setCurrentUser(account);
        // The device user is unregistered, so it is refused even though the account is current.
        assertFalse(new UserAccountMergeHelper(app).mergeNoLoginUserData(device));
        // A second registered account becomes current, so the first account is refused as no
        // longer current.
        JZApp.setCurrentUser(user("acc2", true, 1000));
        assertFalse(new UserAccountMergeHelper(app).mergeNoLoginUserData(account));

        assertEquals("0", query("select count(1) from bk_user_charge where cuserid != 'dev'"));
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void mergeReusesTheAccountsMatchingRowsAndInsertsTheRestUnderNewIds() {
        // Account rows that the device rows below match: book Home, member Ann, fund Cash under
        // parent p, remind Pay and the loan from Tom. iversion 41 is the account's highest seeded
        // version.
        row("bk_books_type", "cbooksid", "ab1", "cuserid", "acc", "cbooksname", "Home", "iversion", 41);
        row("bk_member", "cmemberid", "am1", "cuserid", "acc", "cname", "Ann");
        row("bk_fund_info", "cfundid", "af1", "cuserid", "acc", "cparent", "p", "cacctname", "Cash");
        row("bk_user_remind", "cremindid", "ar1", "cuserid", "acc", "itype", 1, "cremindname", "Pay");
        row("bk_loan", "loanid", "al1", "cuserid", "acc", "itype", 1, "lender", "Tom");

        row("bk_books_type", "cbooksid", "db1", "cuserid", "dev", "cbooksname", "Home");
        row("bk_member", "cmemberid", "dm1", "cuserid", "dev", "cname", "Ann");
        row("bk_member", "cmemberid", "dm2", "cuserid", "dev", "cname", "Bob");
        row("bk_fund_info", "cfundid", "df1", "cuserid", "dev", "cparent", "p", "cacctname", "Cash");
        row("bk_user_credit", "ccardid", "df1", "cfundid", "df1", "cuserid", "dev");
        row("bk_credit_repayment", "crepaymentid", "drp", "ccardid", "df1", "cuserid", "dev",
                "iinstalmentcount", 1, "repaymentmoney", 100, "capplydate", "2026-01-05");
        // The Card fund has no account match, so it is copied under a new id with its credit row,
        // whose remind dr1 matches ar1.
        row("bk_fund_info", "cfundid", "dcard", "cuserid", "dev", "cparent", "p", "cacctname", "Card");
        row("bk_user_credit", "ccardid", "dcard", "cfundid", "dcard", "cremindid", "dr1", "cuserid", "dev");
        row("bk_user_remind", "cremindid", "dr1", "cuserid", "dev", "itype", 1, "cremindname", "Pay");
        row("bk_loan", "loanid", "dl1", "cuserid", "dev", "itype", 1, "lender", "Tom");
        // icustom 1 marks this bill type as custom, and the merge copies it under a new id; bill
        // type 1001 in the next user bill has no row here.
        row("bk_bill_type", "id", "custom-type", "icustom", 1);
        row("bk_user_bill", "cuserid", "dev", "cbooksid", "db1", "cbillid", "custom-type");
        row("bk_user_bill", "cuserid", "dev", "cbooksid", "db1", "cbillid", "1001");
        deviceCharge("dc1", 0, null, "2026-01-01");
        // Charge type 2 holds the loan id dl1 in cid, which must become the account's al1, and
        // uses the card as its fund.
        row("bk_user_charge", "ichargeid", "dc2", "cuserid", "dev", "ifunsid", "dcard", "ichargetype", 2,
                "cid", "dl1", "cwritedate", 5000);
        row("bk_member_charge", "cmemberid", "dm1", "ichargeid", "dc1");
        row("bk_member_charge", "cmemberid", "dm2", "ichargeid", "dc2");

        assertTrue(merge(account));

        String card = query("select cfundid from bk_fund_info where cuserid = 'acc' and cacctname = 'Card'");
        String bob = query("select cmemberid from bk_member where cuserid = 'acc' and cname = 'Bob'");
        String billType = query("select id from bk_bill_type where id != 'custom-type'");
        assertNotEquals("dcard", card);
        assertNotEquals("dm2", bob);
        assertNotEquals("custom-type", billType);
        // Books, reminds, loans and funds of the account: only the card is new.
        assertEquals("1 1 1 2", query("select (select count(1) from bk_books_type where cuserid = 'acc')"
                + " || ' ' || (select count(1) from bk_user_remind where cuserid = 'acc')"
                + " || ' ' || (select count(1) from bk_loan where cuserid = 'acc')"
                + " || ' ' || (select count(1) from bk_fund_info where cuserid = 'acc')"));
        // Ordered by charge type: dc1 (type 0) with Ann maps to am1, and dc2 (type 2) with Bob
        // maps to his new id.
        assertEquals("am1 " + bob, query("select group_concat(cmemberid, ' ') from (select mc.cmemberid"
                + " from bk_member_charge mc join bk_user_charge c on mc.ichargeid = c.ichargeid"
                + " where c.cuserid = 'acc' order by c.ichargetype)"));
        // The expected iversion 42 is one above 41, the highest iversion seeded for the account.
        assertEquals("ab1|af1|" + billType + "|42", query("select cbooksid || '|' || ifunsid || '|' || ibillid"
                + " || '|' || iversion from bk_user_charge where cuserid = 'acc' and ichargetype = 0"));
        assertEquals("al1|" + card, query("select cid || '|' || ifunsid from bk_user_charge"
                + " where cuserid = 'acc' and ichargetype = 2"));
        // The reused Cash account keeps no card details or repayments of the device's.
        assertEquals(card + "|ar1", query("select group_concat(ccardid || '|' || ifnull(cremindid, ''))"
                + " from bk_user_credit where cuserid = 'acc'"));
        assertEquals("0", query("select count(1) from bk_credit_repayment where cuserid = 'acc'"));
        // Under the reused book, the user bill of the system bill type 1001 is dropped.
        assertEquals("ab1|" + billType, query("select group_concat(cbooksid || '|' || cbillid) from bk_user_bill"
                + " where cuserid = 'acc'"));
    }

    @Test
    public void mergeKeepsOneChargeForAConfigAndDayAndPostsNoDataChangeWhenNothingIsAdded() {
        // Account config ac and device config dc match on bill 1001, money 10 and type 0, and each
        // has a charge dated 2026-01-01.
        row("bk_charge_period_config", "iconfigid", "ac", "cuserid", "acc", "ibillid", "1001", "imoney", 10,
                "itype", 0);
        row("bk_user_charge", "ichargeid", "ac1", "cuserid", "acc", "ichargetype", 1, "cid", "ac",
                "cbilldate", "2026-01-01");
        row("bk_charge_period_config", "iconfigid", "dc", "cuserid", "dev", "ibillid", "1001", "imoney", 10,
                "itype", 0);
        deviceCharge("dc1", 1, "dc", "2026-01-01");

        assertTrue(merge(account));

        // The device charge for the same config and day is not added, leaving the account with its
        // one charge.
        assertEquals("1", query("select count(1) from bk_user_charge where cuserid = 'acc'"));
        // With nothing added, only the success event is posted, without a UserDataChangedEvent.
        assertEquals(1, recorder.events.size());
        assertTrue(((MergeNoLoginUserDataEvent) recorder.events.get(0)).isSuccess());
    }

    @Test
    public void mergeMovesAPastConfigToTomorrowAndRewritesItsMemberIds() throws Exception {
        row("bk_member", "cmemberid", "am1", "cuserid", "acc", "cname", "Ann");
        row("bk_member", "cmemberid", "dm1", "cuserid", "dev", "cname", "Ann");
        row("bk_member", "cmemberid", "dm2", "cuserid", "dev", "cname", "Bob");
        // The bill date lies years in the past, and the member ids list both device members as one
        // comma-separated string.
        row("bk_charge_period_config", "iconfigid", "dc", "cuserid", "dev", "ibillid", "1001", "imoney", 20,
                "cmemberids", "dm1,dm2", "cbilldate", "2020-01-01 00:00:00.000000");
        deviceCharge("dc1", 1, "dc", "2026-01-01");
        row("bk_member_charge", "cmemberid", "dm1", "ichargeid", "dc1");
        row("bk_member_charge", "cmemberid", "dm2", "ichargeid", "dc1");

        assertTrue(merge(account));

        AutoConfig config = DBHelper.getInstance(app).getAutoConfigDao().queryForEq("cuserid", "acc").get(0);
        Calendar tomorrow = Calendar.getInstance();
        Utility.clearTimeFields(tomorrow);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.getTime(), config.getDate());
        // Ann maps to the account's am1 and Bob to the id of his copy, and the list order is kept.
        assertEquals("am1," + query("select cmemberid from bk_member where cuserid = 'acc' and cname = 'Bob'"),
                config.getMemberIds());
    }

    @Test
    public void failedMergePostsFailureDropsTheTmpTablesAndStillRaisesTheVersion() throws Exception {
        // A cbilldate that cannot be read as a date makes the merge fail while it handles this
        // config.
        row("bk_charge_period_config", "iconfigid", "dc", "cuserid", "dev", "cbilldate", "not a date");
        deviceCharge("dc1", 1, "dc", "2026-01-01");

        // merge still returns true; the failure is reported only by the event.
        assertTrue(merge(account));

        assertFalse(((MergeNoLoginUserDataEvent) recorder.events.get(0)).isSuccess());
        assertEquals("0", query("select count(1) from sqlite_master where name like 'tmp_%'"));
        assertEquals("0", query("select count(1) from bk_user_charge where cuserid = 'acc'"));
        assertTrue(load("acc").getUserExtra().getOffLineSyncVer() > 1000);
    }
}
