/*
 * Opens the app's SQLite database through OrmLite, targeting schema version 6. On first open it
 * creates a table for each of five bean classes. On upgrade it drops a set of those tables chosen
 * by the stored version and then recreates whatever is missing. DAOs are cached by the class's
 * simple name: getBeanDao fills the map lazily and close empties it, so callers share one DAO per
 * bean type while the helper stays open. Failures during creation or upgrade are printed and
 * logged, not thrown.
 */
package com.caltanix.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltanix.sdk.db.bean.AmazonIapBean;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.db.bean.HuaweiIapBean;
import com.caltanix.sdk.db.bean.PayThroughCargo;
import com.caltanix.sdk.db.bean.SocialUserBean;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CGDBHelper extends OrmLiteSqliteOpenHelper implements Proguard {

    private static final String TAG = "CGDBHelper";

    /**
     * File name handed to the open helper; a different name would open a separate database file
     * rather than the existing one.
     */
    private static final String DB_NAME = "caltanix.db";
    /**
     * These constants serve as the case labels onUpgrade compares with the stored version; the
     * constructor passes DB_VERSION_6 as the version the helper targets.
     */
    private static final int DB_VERSION = 1;
    private static final int DB_VERSION_2 = 2;
    private static final int DB_VERSION_3 = 3;
    private static final int DB_VERSION_4 = 4;
    private static final int DB_VERSION_5 = 5;
    private static final int DB_VERSION_6 = 6;
    private static final int DB_VERSION_7 = 7;


    /**
     * Keyed by Class.getSimpleName(), so two bean classes with the same simple name in different
     * packages would share one cached DAO.
     */
    private Map<String, Dao> daos = null;


    /**
     * With version 6, the platform calls onCreate on a fresh database and onUpgrade when the
     * stored version is lower. The map must exist before the first getBeanDao call.
     */
    public CGDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION_6);
        daos = new HashMap<>();
    }

    // Adds the column only when selecting it fails, i.e. it does not exist yet
    private void addColumn(SQLiteDatabase db, String table, String column, String datatype) {
        Cursor c = null;
        try {
            try {
                // Limit 0,1 reads at most one row. If the column or table is missing, SQLite
                // rejects the statement with an exception, which sends control to the alter
                // branch.
                c = db.rawQuery("select " + column + " from " + table + " limit 0,1", new String[0]);
                if (c == null) {
                    return;
                }
            } catch (Exception e) {
                try {
                    // If the alter also fails, for instance because the table itself does not
                    // exist, the error is swallowed and the schema stays as it was.
                    db.execSQL("alter table " + table + " add " + column + " " + datatype);
                } catch (Exception ignored) {
                }
            }
        } finally {
            // Only a successful probe leaves a cursor to close; on the failure path c is still
            // null.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Each of the four User columns goes through its own probe, so running this on a table that
     * already has them changes nothing.
     */
    private void addInVersion(SQLiteDatabase db) {
        addColumn(db, "User", "net", "VARCHAR");
        addColumn(db, "User", "net_id", "VARCHAR");
        addColumn(db, "User", "msg", "VARCHAR");
        addColumn(db, "User", "rcToken", "VARCHAR");
    }

    /**
     * The underlying helper is closed first, then the DAO cache is emptied, so a later getBeanDao
     * asks OrmLite for a new DAO instead of returning a cached one.
     */
    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }

        if (daos != null) {
            daos.clear();
        }
    }

    /**
     * Returns the cached DAO for the class's simple name, or builds one with getDao and caches it.
     * It is synchronized so concurrent first calls cannot both build and store a DAO. Example: the
     * first getBeanDao(BiBean.class) stores its DAO under "BiBean", and every later call returns
     * that same object. If getDao throws SQLException, the map is left unchanged.
     */
    public synchronized <T, ID> Dao<T, ID> getBeanDao(Class<T> clazz) throws SQLException {

        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        } else {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    /**
     * createTableIfNotExists keeps existing tables, so when onUpgrade calls this after dropping
     * only some tables, just the dropped ones are rebuilt. A failure stops at the failing table;
     * the tables after it are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource source) {
        try {
            TableUtils.createTableIfNotExists(source, BiBean.class);
            TableUtils.createTableIfNotExists(source, SocialUserBean.class);
            TableUtils.createTableIfNotExists(source, PayThroughCargo.class);
            TableUtils.createTableIfNotExists(source, AmazonIapBean.class);
            TableUtils.createTableIfNotExists(source, HuaweiIapBean.class);


            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "CaltaNix db create success");
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "CaltaNix db create error");
        }
    }

    /**
     * The switch falls through. A stored version of 1, 2 or 3 drops all four listed tables; 4
     * drops PayThroughCargo and AmazonIapBean; 5 drops only AmazonIapBean; 6 drops nothing. Each
     * of these then reaches onCreate. Any other stored version returns without touching the
     * schema. Dropping a table discards its rows. Passing true lets the drop of a table that does
     * not exist go through without failing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource source, int oldVersion, int newVersion) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[oldVersion][" + oldVersion + "], [newVersion][" + newVersion + "]");

        try {

            // each version drops the tables changed after it, falling through to the newest
            switch (oldVersion) {
                case DB_VERSION:
                case DB_VERSION_2:
                case DB_VERSION_3:
                    TableUtils.dropTable(source, BiBean.class, true);
                    TableUtils.dropTable(source, SocialUserBean.class, true);
                case DB_VERSION_4:
                    TableUtils.dropTable(source, PayThroughCargo.class, true);
                case DB_VERSION_5:
                    TableUtils.dropTable(source, AmazonIapBean.class, true);
                    break;
                case DB_VERSION_6:
                    break;
                default:
                    return;
            }

            onCreate(sqLiteDatabase, source);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "CaltaNix db create error");
        }
    }
}
