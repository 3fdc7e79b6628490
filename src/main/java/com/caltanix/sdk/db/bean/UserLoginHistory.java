/*
 * Holds one login session record: the fpid, its creation timestamp as text, and login and logout
 * times as longs under a generated key. Unlike the other beans, it has no JSON rendering.
 */
package com.caltanix.sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class UserLoginHistory implements Serializable {

    @DatabaseField
    private String fpid;

    @DatabaseField
    private String fpid_create_ts;

    /**
     * Private with no accessor, so only OrmLite, which reaches fields by reflection, sets and
     * reads it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Both times are primitive longs, so a time that was never set is stored as 0, not null.
     */
    @DatabaseField
    private long login_time;

    @DatabaseField
    private long logout_time;

    public String getFpid() {
        return fpid;
    }

    public String getFpid_create_ts() {
        return fpid_create_ts;
    }

    public long getLogin_time() {
        return login_time;
    }

    public long getLogout_time() {
        return logout_time;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setFpid_create_ts(String fpid_create_ts) {
        this.fpid_create_ts = fpid_create_ts;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public void setLogout_time(long logout_time) {
        this.logout_time = logout_time;
    }
}
