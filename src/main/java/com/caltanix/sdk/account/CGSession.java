/*
 * Keeps the SDK's single login session (fpid, session key, expiry, email and social account data)
 * together with its open/active state. A static initializer rebuilds it from local storage when
 * the class loads. Other code then fills or reads it through the setters and getters, stores it
 * with save, and resets it with clear. save writes only when the state is Active, so a caller must
 * set that state before saving. toJsonString writes the same keys the loader reads from a stored
 * object's JSON.
 */
package com.caltanix.sdk.account;

import android.text.TextUtils;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CGSession implements Serializable {

    private static final long serialVersionUID = 7421096634182621219L;
    private static final String LOG_TAG = CGSession.class.getSimpleName();
    private static CGSession instance;
    private CGAccountType accountType;
    private String fpid;
    private String sessionKey;
    private long expireOn;
    private String email;
    private String snsId;
    private String snsPlatform;
    private String snsName;
    private String snsAccessToken;
    private long firstLoginMillis;
    private static final String KEY_SESSION = "session";

    private static CGLogUtil mLogUtil = new CGLogUtil("account", LOG_TAG);

    /**
     * Only Active lets isActive and save succeed, while isOpen is true for both Opened and Active.
     */
    enum State {
        Closed, Opened, Active
    }

    static {
        // The stored object is either a CGSession, which is used directly, or another type with a
        // toJsonString method, whose JSON is copied field by field.
        Object storedSession = LocalStorageUtils.readObject(ContextUtils.getCurrentActivity(), KEY_SESSION);
        if (null != storedSession) {
            if (storedSession instanceof CGSession) {
                instance = (CGSession) LocalStorageUtils.readObject(ContextUtils.getCurrentActivity(), KEY_SESSION);
            } else {
                try {
                    String jsonStr = (String) ReflectionUtils.invokeInstanceMethod(storedSession, "toJsonString", new Class[0]);
                    // instance is set before parsing. If account_type, fpid or session_key is
                    // missing, getString throws, the catch prints the error and a partly filled
                    // session remains. The check below then finds no fpid or no key and marks the
                    // session Closed.
                    instance = new CGSession();
                    JSONObject json = new JSONObject(jsonStr);
                    if (json.has("expire_on"))
                        instance.expireOn = json.getInt("expire_on");
                    String accounttype = json.getString("account_type");
                    instance.accountType = CGAccountType.fromString(accounttype);
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("oldSession:" + accounttype).build());
                    instance.fpid = json.getString("fpid");
                    instance.sessionKey = json.getString("session_key");
                    if (json.has("email"))
                        instance.email = json.getString("email");
                    if (json.has("sns_id"))
                        instance.snsId = json.getString("sns_id");
                    if (json.has("sns_platform"))
                        instance.snsPlatform = json.getString("sns_platform");
                    if (json.has("sns_name"))
                        instance.snsName = json.getString("sns_name");
                    if (json.has("sns_access_token"))
                        instance.snsAccessToken = json.getString("sns_access_token");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when nothing was stored; the fresh instance keeps the Closed default.
        if (instance == null) {
            instance = new CGSession();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("instance =null").build());
        } else {
            // A restored session counts as active only when both fpid and session key are
            // non-empty. For example, a stored fpid with an empty key leaves the session Closed.
            instance.isFromCache = !TextUtils.isEmpty(instance.fpid) && !TextUtils.isEmpty(instance.sessionKey);
            instance.state = instance.isFromCache ? State.Active : State.Closed;
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("instance !=null " + instance.isFromCache + ";" + instance.state).build());
        }
    }

    /**
     * The state of session: Closed, Opened, Active (have data: fpid, session key...)
     */
    private State state = State.Closed;

    /**
     * True only for a session restored with both fpid and session key, and clear resets it.
     */
    private boolean isFromCache = false;

    private CGSession() {
        // Do nothing.
    }

    /**
     * This also removes the "account_email" entry and returns the state to Closed, so isActive and
     * save fail until the state is set again. firstLoginMillis is not reset here.
     */
    protected void clear() {
        LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), KEY_SESSION);
        LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "account_email");
        this.fpid = null;
        this.sessionKey = null;
        this.expireOn = 0;
        this.email = null;
        this.accountType = null;
        snsPlatform = null;
        snsId = null;
        this.snsName = null;
        this.snsAccessToken = null;
        this.isFromCache = false;
        state = State.Closed;
    }

    protected void setAccountType(CGAccountType type) {
        this.accountType = type;
    }

    /**
     * check session
     *
     * @return 当且仅当可以使用api时为真
     */
    protected boolean isActive() {
        return state.equals(State.Active);
    }

    /**
     * check session
     *
     * @return 当且仅当可以使用login api该为真
     */
    protected boolean isOpen() {
        return !state.equals(State.Closed);
    }


    /**
     * A session that is not Active is never written, which leaves any earlier stored copy in
     * place.
     */
    protected void save() {
        if (isActive()) {
            LocalStorageUtils.writeObject(ContextUtils.getCurrentActivity(), KEY_SESSION, this);
        }
    }

    public static CGSession getInstance() {
        return instance;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public String getEmail() {
        return email;
    }

    public long getExpireOn() {
        return expireOn;
    }

    public long getFirstLoginMillis() {
        return this.firstLoginMillis;
    }

    public String getFpid() {
        return fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSnsAccessToken() {
        return snsAccessToken;
    }

    public String getSnsId() {
        return snsId;
    }

    public String getSnsName() {
        return snsName;
    }

    public String getSnsPlatform() {
        return snsPlatform;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpireOn(long expireOn) {
        this.expireOn = expireOn;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSnsAccessToken(String snsAccessToken) {
        this.snsAccessToken = snsAccessToken;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public void setSnsPlatform(String snsPlatform) {
        this.snsPlatform = snsPlatform;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Session转换为json字符串
     *
     * @return session
     */
    public String toJsonString() {
        // JSONObject.put with a null value drops the key, so unset fields such as email or account
        // type are absent from the output rather than written as null.
        JSONObject jsonSession = new JSONObject();
        try {
            jsonSession.put("fpid", fpid);
            jsonSession.put("session_key", sessionKey);
            jsonSession.put("email", email);
            jsonSession.put("expire_on", expireOn);
            jsonSession.put("account_type", accountType != null ? accountType.name() : null);
            jsonSession.put("sns_platform", snsPlatform);
            if (null != snsId) {
                // A snsId such as "fb:12345" is exported as "12345". One with no colon is kept
                // whole, and "a:b:c" gives "b".
                String[] ids = snsId.split(":");
                jsonSession.put("sns_id", ids.length > 1 ? ids[1] : snsId);
            }
            jsonSession.put("sns_name", snsName);
            if (null != snsAccessToken)
                jsonSession.put("sns_access_token", snsAccessToken);

        } catch (JSONException e) {
            // Returns null instead of partial JSON when a value cannot be put.
            e.printStackTrace();
            return null;
        }
        return jsonSession.toString();
    }

    @Override
    public String toString() {
        //Show part information is enough.
        return String.format("{fpid=%s, session_key=%s, expires=%d}", fpid, sessionKey, expireOn);
    }

}
