/*
 * Builds org.json payloads for page and payment events. initNormalModel and initPaymentModel write
 * the same twelve fields and differ only in where appid comes from: CGRum in the first, the caller
 * in the second. buildPaymentActions and buildPaymentErrors add fields to a model passed in, or to
 * a new one when it is null, and stamp "created". A JSONException is printed and the partly filled
 * object is returned.
 */
package com.caltanix.sdk.rum.events;

import android.app.Activity;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RumEventModel {
    public RumEventModel() {
        super();
    }

    public JSONObject initNormalModel(String pageName){
        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();
        // A missing user becomes an empty string, so "user" is always present, unlike
        // RumBaseEvent, which omits user_id.
        String userId = (userInfo == null) ? "" : userInfo.getUid();
        JSONObject normalModel = new JSONObject();
        try{
            normalModel.put("sdk_version",CGSdk.getSdkVersion());
            normalModel.put("game_version",DeviceUtils.getGameVersionCode(activity));
            normalModel.put("os",DeviceUtils.getOsName());
            normalModel.put("android_id",DeviceUtils.getAndroidId(activity));
            normalModel.put("appid", CGRum.getInstance().getAppId());
            normalModel.put("user",userId);
            normalModel.put("os_version",DeviceUtils.getOsVersion());
            normalModel.put("device",DeviceUtils.getDeviceName());
            // The gateway is a fixed value in both models.
            normalModel.put("gateway","googleiap");
            normalModel.put("time_zone",DeviceUtils.getCurrentTimeZone());
            normalModel.put("carrier",SystemUtil.getCarryName());
            normalModel.put("path",pageName);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return normalModel;
    }

    public JSONObject initPaymentModel(String pageName,String appId){
        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();
        String userId = (userInfo == null) ? "" : userInfo.getUid();
        JSONObject paymentModel = new JSONObject();
        try{
            paymentModel.put("sdk_version",CGSdk.getSdkVersion());
            paymentModel.put("game_version",DeviceUtils.getGameVersionCode(activity));
            paymentModel.put("os",DeviceUtils.getOsName());
            paymentModel.put("android_id",DeviceUtils.getAndroidId(activity));
            paymentModel.put("appid", appId);
            paymentModel.put("user",userId);
            paymentModel.put("os_version",DeviceUtils.getOsVersion());
            paymentModel.put("device",DeviceUtils.getDeviceName());
            paymentModel.put("gateway","googleiap");
            paymentModel.put("time_zone",DeviceUtils.getCurrentTimeZone());
            paymentModel.put("carrier",SystemUtil.getCarryName());
            paymentModel.put("path",pageName);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return paymentModel;
    }

    public JSONObject buildPaymentActions(JSONObject previousModel,String product_id,String through_cargo){
        // The given object is changed in place and returned, not copied.
        JSONObject paymentModel = previousModel;
        try{
            if(paymentModel == null){
                paymentModel = new JSONObject();
            }
            // Null arguments are skipped, so any existing product_id or through_cargo value on the
            // model is kept.
            if(product_id != null){
                paymentModel.put("product_id",product_id);
            }
            if(through_cargo != null){
                paymentModel.put("through_cargo",through_cargo);
            }
            // Overwritten on each call, so "created" reflects the latest build step.
            paymentModel.put("created",System.currentTimeMillis());
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return paymentModel;
    }

    public JSONObject buildPaymentErrors(JSONObject previousModel,int error_code,String error_msg){
        JSONObject paymentModel = previousModel;
        try{
            if(paymentModel == null){
                paymentModel = new JSONObject();
            }
            // A null error_msg removes the key, because org.json put with a null value deletes the
            // mapping.
            paymentModel.put("error_msg",error_msg);
            paymentModel.put("error_code",error_code);
            paymentModel.put("created",System.currentTimeMillis());
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return paymentModel;
    }

}
