/*
 * Opens surveys for Unity and reports their submission results back. setGameObject stores the
 * target name and registers a new SurveyDelegate with CGSurveyHelper. showSurvey parses optional
 * JSON parameters and starts the survey activity on the current activity.
 */
package com.caltanix.sdk.unity3d;

import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.marketing.survey.CGSurveyHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CGSurveyWrapper {
    private static String gameObject;

    public static void setGameObject(String object){
        gameObject = object;
        // Each call registers a fresh delegate instance.
        CGSurveyHelper.getInstance().registerSurveyFinishedListener(new SurveyDelegate());
    }

    public static void showSurvey(String id, String paramsJson) {
        JSONObject params = null;
        try {
            if(!TextUtils.isEmpty(paramsJson)){
                // Empty or malformed paramsJson leaves params null, and the survey still starts.
                params = new JSONObject(paramsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CGSurveyHelper.getInstance().startSurveyActivity(ContextUtils.getCurrentActivity(), id, params);
    }

    /**
     * Reads gameObject when a result arrives. Success sends the hash string, and failure sends the
     * error's toJsonString.
     */
    static class SurveyDelegate implements CGSurveyHelper.OnSurveyFinishedListener {
        @Override
        public void OnSurveySubmitSuccess(String hash) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGSurveySubmitSuccess", hash);
        }

        @Override
        public void OnSurveySubmitFail(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnCGSurveySubmitError", error.toJsonString());
        }
    }
}
