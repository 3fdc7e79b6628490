/*
 * Passes event and user-property calls from Unity to the CGThinkinggameHelper singleton, parsing
 * JSON strings into JSONObject first. traceEvent and userSet log a debug line on entry and log
 * parse failures as errors instead of throwing them back to Unity. getDistinctId returns the
 * helper's value unchanged.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper;
import com.caltanix.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CGThinkinggameWrapper {
    public static void traceEvent(String event_name, String event_properties){
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, "", "[century game] unity CGThinkinggameWrapper traceEvent:" + event_name);
        // Null or empty properties use the overload without properties rather than attempting to
        // parse.
        if(TextUtils.isEmpty(event_properties)){
            CGThinkinggameHelper.getInstance().TGTrace(event_name);
        }else{
            try {
                JSONObject properties = new JSONObject(event_properties);
                CGThinkinggameHelper.getInstance().TGTrace(event_name,properties);
            } catch (JSONException e) {
                // invalid properties JSON: the event is dropped
                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, "", "[century game] unity CGThinkinggameWrapper traceEvent invalid properties:" + event_properties);
            }
        }

    }

    /**
     * Sets user properties; type 0 = set, 1 = set once, 2 = add.
     */
    public static void userSet(int type, String properties){
        // The type is checked only after parsing, so an invalid JSON string is rejected whatever
        // the type.
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, "", "[century game] unity CGThinkinggameWrapper userSet:" + properties);

        try {
            JSONObject client_properties = new JSONObject(properties);
            // Any type other than 0, 1 or 2 matches no case, so valid properties are parsed and
            // then nothing is set.
            switch (type){
                case 0:
                    CGThinkinggameHelper.getInstance().TGUserSet(client_properties,CGThinkinggameHelper.SetUserType.USER_SET);
                    break;
                case 1:
                    CGThinkinggameHelper.getInstance().TGUserSet(client_properties,CGThinkinggameHelper.SetUserType.USER_SETONCE);
                    break;
                case 2:
                    CGThinkinggameHelper.getInstance().TGUserSet(client_properties,CGThinkinggameHelper.SetUserType.USER_ADD);
                    break;
            }
        } catch (JSONException e) {
            // invalid properties JSON: nothing is set
            LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, "", "[century game] unity CGThinkinggameWrapper userSet invalid properties:" + properties);
        }
    }

    public static String getDistinctId(){
        return CGThinkinggameHelper.getInstance().getDistinctId();
    }
}
