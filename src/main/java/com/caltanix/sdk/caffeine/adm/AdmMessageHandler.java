/*
 * ADM message handler for the service-based path. It builds a JSON payload with message and title,
 * hands it to HandleMessage with the current activity, and reports a "delivered" event through
 * CGAdmHelper. New registration ids become the helper's push token, and errors and unregistrations
 * are only logged.
 */
package com.caltanix.sdk.caffeine.adm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmMessageHandler extends ADMMessageHandlerBase {

	private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", CGAdmHelper.LOG_TAG);
	/**
	 * The base class needs this handler's class name.
	 */
	protected AdmMessageHandler(String className) {
		super(className);
	}

	@Override
	protected void onMessage(Intent intent) {
		mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
				.logLevel(CGLog.LogLevel.d)
				.logs("----ADM onMessage----")
				.build());
		final Bundle extras = intent.getExtras();

		if (extras == null)
			return;

		String message = extras.getString("message");
		String title = null;

		// notif_name is preferred, and title is used when notif_name is absent or empty.
		if (extras.containsKey("notif_name")) {
			title = extras.getString("notif_name");
		}
		if (TextUtils.isEmpty(title)) {
			title = extras.getString("title");
		}

		// Continues when either field is present.
		if ((message == null) && (title == null)) {
			mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
					.logLevel(CGLog.LogLevel.d)
					.logs("ADM push error: msg && title null ")
					.build());
			return;
		}

		JSONObject js = new JSONObject();
		try {
			// org.json's put with a null value leaves that key out, so a push carrying only a
			// title gives {"title":"..."}.
			js.put("message", message);
			js.put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HandleMessage.sendADMNotification(ContextUtils.getCurrentActivity(), js.toString());
		try {
			// Reports delivery only with a current activity and an installed SDK. Any exception
			// from reporting is caught so message handling still finishes.
			if (ContextUtils.getCurrentActivity() != null && CGSdk.isSdkInstalled())
				CGAdmHelper.getInstance().caffeinePushEventReport("delivered");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRegistrationError(String reason) {
		mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
				.logLevel(CGLog.LogLevel.d)
				.logs("ADM onRegistrationError: " + reason)
				.build());
	}

	@Override
	protected void onRegistered(String newRegistrationId) {
		// Keep the new ADM registration id as the push token
		CGAdmHelper.getInstance().setToken(newRegistrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
				.logLevel(CGLog.LogLevel.d)
				.logs("ADM onUnregistered: " + registrationId)
				.build());
	}
}
