package com.caltanix.sdk.marketing;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import cn.thinkingdata.android.ThinkingAnalyticsSDK.AutoTrackEventType;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ThinkingDataTest extends MarketingJobTest {

    @Test
    public void thinkingDataStartsAtLaunchFromTheGamesDdCommon() throws Exception {
        assertEquals("https://ta-receiver.caltanix.example", ta().serverUrl);
        assertTrue("ddCommon's typelist \"all\" tracks every lifecycle event", ta().autoTrack.contains(AutoTrackEventType.APP_INSTALL));
        assertEquals(ta().distinctId, UnityHost.call("CGThinkinggameWrapper.getDistinctId"));
    }

    @Test
    public void aTypeListOfTheInstallEventTracksOnlyIt() throws Exception {
        CGThinkinggameHelper.getInstance().initialize(new JSONObject(
                "{\"ta_app_id\":\"acme-install-ta\",\"ta_server_url\":\"https://ta-receiver.caltanix.example\",\"ta_typelist\":[\"APP_INSTALL\"]}"));
        assertEquals(Collections.singletonList(AutoTrackEventType.APP_INSTALL),
                ThinkingAnalyticsSDK.sharedInstance(null, "acme-install-ta", null).autoTrack);
    }

    @Test
    public void traceEventAndUserSetReachThinkingData() throws Exception {
        UnityHost.call("CGThinkinggameWrapper.traceEvent tutorial_done '{\"step\":5}'");
        UnityHost.call("CGThinkinggameWrapper.traceEvent app_rated ''");
        JSONObject tutorial = taRecord("track", "tutorial_done").getJSONObject("properties");
        assertEquals(5, tutorial.getInt("step"));
        assertEquals("with the SDK's base properties", "4.0.14.0", tutorial.getString("sdk_version"));
        assertEquals("acme.demo", taRecord("track", "app_rated").getJSONObject("properties").getString("app_id"));

        UnityHost.call("CGThinkinggameWrapper.userSet 0 '{\"nickname\":\"Ann\"}'");
        UnityHost.call("CGThinkinggameWrapper.userSet 1 '{\"first_server\":\"s1\"}'");
        UnityHost.call("CGThinkinggameWrapper.userSet 2 '{\"gems\":100}'");
        assertEquals("{\"nickname\":\"Ann\"}", taRecord("user_set", null).getString("properties"));
        assertEquals("{\"first_server\":\"s1\"}", taRecord("user_setOnce", null).getString("properties"));
        assertEquals("{\"gems\":100}", taRecord("user_add", null).getString("properties"));
    }

    @Test
    public void accountAndSessionHooksBecomeThinkingDataEvents() throws Exception {
        UnityHost.call("CGAccountWrapper.setGameObject GameManager");
        UnityHost.call("CGAccountWrapper.login 0");
        UnityHost.settle();
        String fpid = new JSONObject(UnityHost.message("OnAccountLoginSuccess")).getString("fpid");
        JSONObject newUser = taRecord("track", "new_user");
        assertEquals(fpid, newUser.getString("#account_id"));
        assertEquals("Express", newUser.getJSONObject("properties").getString("social_type"));

        UnityHost.call("CGSdkWrapper.logUserInfoUpdate s1 role-7 Ann 3 1 false");
        assertNull("the first level known is no level-up", taRecord("track", "level_up"));
        UnityHost.call("CGSdkWrapper.logUserInfoUpdate s1 role-7 Ann 4 1 false");
        assertEquals(4, taRecord("track", "level_up").getJSONObject("properties").getInt("level"));

        UnityHost.call("CGSdkWrapper.startGameServer");
        assertTrue(taRecord("track", "session_start").getJSONObject("properties").has("last_login_time"));
        UnityHost.call("CGSdkWrapper.logUserLogout");
        assertTrue(taRecord("track", "session_end").getJSONObject("properties").has("duration"));
        assertNull(ta().accountId);
    }

    @Test
    public void aLevelThatIsNoNumberStillLetsTheSessionStart() throws Exception {
        UnityHost.call("CGSdkWrapper.logUserInfoUpdate s1 role-7 Ann Lv3 VIP1 false");
        UnityHost.call("CGSdkWrapper.startGameServer");
        JSONObject sessionStart = taRecord("track", "session_start").getJSONObject("properties");
        assertEquals(0, sessionStart.getInt("level"));
        assertEquals(0, sessionStart.getInt("vip_level"));
    }
}
