/*
 * Job-based ADM handler with the same flow as AdmMessageHandler, using the Context the framework
 * passes in. It builds a message and title JSON, forwards it through HandleMessage, and reports
 * "delivered" when an activity is current and the SDK is installed. New registration ids go to
 * CGAdmHelper as the push token, and errors and unregistrations are only logged.
 */
package com.caltanix.sdk.caffeine.adm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmMessageJobHandler extends ADMMessageHandlerJobBase {

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", CGAdmHelper.LOG_TAG);
	@Override
	protected void onMessage(Context context, Intent intent) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("----ADM onMessage----")
                .build());
		final Bundle extras = intent.getExtras();
	    
	    if (extras == null)
	    	return;

	    String message = extras.getString("message");
		// Read without a containsKey check; an absent or empty notif_name falls back to "title".
		String title = extras.getString("notif_name");

		if (TextUtils.isEmpty(title)) { title = extras.getString("title"); }
	    
		String campaignId = extras.getString("campaign_id");
		String amazonUserId = extras.getString("source");
		String timeStamp = extras.getString("timeStamp");
		
		// Drops the push without logging when both fields are null, unlike AdmMessageHandler.
		if ((message == null) && (title == null))
			return;

		JSONObject js = new JSONObject();
		try {
			js.put("message", message);
			js.put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Uses the job's context, so forwarding does not depend on a current activity; the
		// delivery report below still does.
		HandleMessage.sendADMNotification(context, js.toString());
		try {
			if (ContextUtils.getCurrentActivity() != null && CGSdk.isSdkInstalled())
				CGAdmHelper.getInstance().caffeinePushEventReport("delivered");
		} catch (Exception e) {
			// Report failures are swallowed so the job completes.
			e.printStackTrace();
		}
	}

    @Override
    protected void onRegistrationError(Context context, String reason) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("ADM onRegistrationError: " + reason)
                .build());
    }

	@Override
	protected void onRegistered(Context context, String newRegistrationId) {
	    CGAdmHelper.getInstance().setToken(newRegistrationId);
	}

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("ADM onUnregistered: " + registrationId)
                .build());
    }
}
