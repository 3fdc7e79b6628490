package com.caltanix.sdk;

import android.database.sqlite.SQLiteDatabase;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.db.bean.UserLoginHistory;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.Serializable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void databaseOfVersion3IsUpgradedToTheCurrentTables() {
        UnityHost.launch();
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("caltanix.db", 0, null);
        old.execSQL("CREATE TABLE `bibean` (`bi_json` VARCHAR, `fpid` VARCHAR, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        old.execSQL("INSERT INTO `bibean` (`bi_json`, `fpid`) VALUES ('{\"event\":\"old\"}', '100001')");
        old.setVersion(3);
        old.close();

        BiBean bean = new BiBean();
        bean.setBiJson("{\"event\":\"session_start\"}");
        bean.setFpid("100001");
        bean.setTag("kpi");
        bean.setTimeStamp(1700000000000L);
        CGDBInstance.getInstance().addBiBean(bean);

        List<BiBean> stored = CGDBInstance.getInstance().getAllBiBeans();
        assertEquals(1, stored.size());
        assertEquals("{\"event\":\"session_start\"}", stored.get(0).getBi_json());
    }

    @Test
    public void loginHistoryCanBeStored() throws Exception {
        ConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
        TableUtils.createTable(source, UserLoginHistory.class);
        Dao<UserLoginHistory, Integer> dao = DaoManager.createDao(source, UserLoginHistory.class);
        UserLoginHistory login = new UserLoginHistory();
        login.setFpid("100001");
        login.setLogin_time(1700000000000L);
        dao.create(login);
        UserLoginHistory again = new UserLoginHistory();
        again.setFpid("100001");
        again.setLogin_time(1700000600000L);
        dao.create(again);
        assertEquals(2, dao.queryForEq("fpid", "100001").size());
    }

    static class SavedState implements Serializable {
        String name = "ann";
        int level = 3;
    }

    @Test
    public void storedStateIsReadBackByItsFieldNames() throws Exception {
        ObjectStorageUtils.writeState(new SavedState(), RuntimeEnvironment.getApplication(), "saved_state");
        assertEquals("ann", ObjectStorageUtils.readStringState(RuntimeEnvironment.getApplication(), "saved_state", "name", null));
        assertEquals(3, ObjectStorageUtils.readIntState(RuntimeEnvironment.getApplication(), "saved_state", "level", 0));
    }
}
