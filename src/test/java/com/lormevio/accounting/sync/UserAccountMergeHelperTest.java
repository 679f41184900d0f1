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

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.events.MergeNoLoginUserDataEvent;
import com.lormevio.accounting.events.UserDataChangedEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.MergeNoLoginUserDataActivity;
import com.lormevio.accounting.tinker.app.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAccountMergeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private SQLiteDatabase db;
    private User device;
    private User account;

    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        db = DBHelper.getInstance(app).getWritableDatabase();
        device = user("dev", false, 0);
        account = user("acc", true, 1000);
        JZApp.getEBus().register(recorder);
    }

    private User user(String id, boolean registered, long offLineSyncVer) throws Exception {
        db.execSQL("insert into bk_user_extra (cuserid, iofflinesyncver) values (?, ?)", new Object[]{id, offLineSyncVer});
        db.execSQL("insert into bk_user (cuserid, iregistered, cextraid) values (?, ?, ?)",
                new Object[]{id, registered ? 1 : 0, id});
        Dao<User, String> users = DaoManager.createDao(DBHelper.getInstance(app).getConnectionSource(), User.class);
        return users.queryForId(id);
    }

    /** Inserts a live row (operatortype 0) of a synced table from column and value pairs. */
    private void row(String table, Object... columnsAndValues) {
        StringBuilder columns = new StringBuilder("operatortype");
        StringBuilder marks = new StringBuilder("0");
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.append(',').append(columnsAndValues[i]);
            marks.append(",?");
        }
        Object[] values = new Object[columnsAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = columnsAndValues[2 * i + 1];
        }
        db.execSQL("insert into " + table + " (" + columns + ") values (" + marks + ")", values);
    }

    private String query(String sql, String... args) {
        return DatabaseUtils.stringForQuery(db, sql, args);
    }

    private Intent logIn(User user) {
        JZApp.setCurrentUser(user);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A charge of the device user in book db1, bill type bt, fund df1, written at 5000. */
    private void deviceCharge(String id, int type, String typeId, String date) {
        row("bk_user_charge", "ichargeid", id, "cuserid", "dev", "cbooksid", "db1", "ibillid", "bt",
                "ifunsid", "df1", "ichargetype", type, "cid", typeId, "cbilldate", date, "cwritedate", 5000);
    }

    @Test
    public void loginOffersTheMergeWhenTheDeviceHasNewerData() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SP_NO_LOGIN_USER_CREATE_DATE", "2000").commit();
        deviceCharge("dc1", 0, null, "2026-01-01");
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
        row("bk_member_charge", "cmemberid", "dm1", "ichargeid", "dc1");
        row("bk_member_charge", "cmemberid", "dm2", "ichargeid", "dc2");
        Robolectric.buildActivity(Activity.class).setup();
        Intent intent = logIn(account);
        MergeNoLoginUserDataActivity screen =
                Robolectric.buildActivity(MergeNoLoginUserDataActivity.class, intent).setup().get();

        screen.findViewById(R.id.btn_merge).performClick();

        assertEquals("1", query("select count(1) from bk_books_type where cuserid = 'acc' and cbooksname = 'Home'"));
        assertEquals("2", query("select count(1) from bk_member where cuserid = 'acc'"));
        assertEquals("2", query("select count(1) from bk_user_charge c join bk_books_type b"
                + " on c.cbooksid = b.cbooksid where c.cuserid = 'acc' and b.cuserid = 'acc'"));
        assertEquals("2", query("select count(1) from bk_member_charge mc join bk_member m on mc.cmemberid"
                + " = m.cmemberid join bk_user_charge c on mc.ichargeid = c.ichargeid where c.cuserid = 'acc'"
                + " and m.cuserid = 'acc'"));
        assertTrue(((MergeNoLoginUserDataEvent) recorder.events.get(0)).isSuccess());
        assertTrue(recorder.events.get(1) instanceof UserDataChangedEvent);
        assertTrue(screen.isFinishing());
        assertTrue(Long.parseLong(query("select iofflinesyncver from bk_user_extra where cuserid = 'acc'")) > 1000);
        assertEquals("0", query("select count(1) from sqlite_master where name like 'tmp_%'"));
    }
}
