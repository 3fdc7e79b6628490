/*
 * Collects a snapshot of device state as properties of the core dsc_gameinfo event: boot elapsed
 * time, carrier, screen size, manufacturer, network type, volume, earphone, battery, brightness,
 * charging, storage, web user agent and whether three app packages are installed. Values come from
 * SystemUtil, DeviceUtils and Build, and most are turned into strings. The current activity is the
 * context for the network and disk queries.
 */
package com.caltanix.sdk.bi.events;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.SystemUtil;

public class BiGameInfoEvent extends BiEvent implements Proguard{
    public BiGameInfoEvent() {
        super("dsc_gameinfo", EventTag.Core);

        Activity context = ContextUtils.getCurrentActivity();

        // Everything sits in one try block, so the first exception stops collection and the event
        // keeps only the properties added before it.
        try {
            this.properties.addProperty("elapsed_time", SystemUtil.getBootTime());

            this.properties.addProperty("carrier", SystemUtil.getCarryName());

            // Screen size is added only when getDisplay returns a non-null array, taking index 0
            // as width and index 1 as height.
            if (SystemUtil.getDisplay() != null) {
                this.properties.addProperty("screen_width", String.valueOf(SystemUtil.getDisplay()[0]));
                this.properties.addProperty("screen_height", String.valueOf(SystemUtil.getDisplay()[1]));
            }
            this.properties.addProperty("manufacturer", Build.MANUFACTURER);

            int netWorkType = SystemUtil.getNetworkState(context);
            String network = "none";
            // Only NETWORN_NONE and NETWORN_WIFI have their own labels; every other code, unknown
            // ones included, is reported as mobile.
            switch (netWorkType){
                case SystemUtil.NETWORN_NONE : network = "none";
                break;
                case SystemUtil.NETWORN_WIFI : network = "wifi";
                break;
                default:
                    network = "mobile";
                break;
            }
            this.properties.addProperty("network_type", network);
            this.properties.addProperty("volume_level", String.valueOf(SystemUtil.getCurrentVolume(AudioManager.STREAM_SYSTEM)));
            this.properties.addProperty("is_earphone", String.valueOf(SystemUtil.isEarphonePlugin() ? 1 : 0));

            this.properties.addProperty("battery_level", String.valueOf(SystemUtil.getBatteryStatus()));
            this.properties.addProperty("screen_luminance", String.valueOf(SystemUtil.getScreenBrightness()));
            this.properties.addProperty("is_earphone", String.valueOf(SystemUtil.isEarphonePlugin() ? 1 : 0));
            this.properties.addProperty("is_charging", String.valueOf(SystemUtil.isCharging() ? 1 : 0));

            // Free and total storage are each the sum of the DeviceUtils result for the true flag
            // and for the false flag; for example 2 GB plus 30 GB free is reported as 32 GB in
            // bytes.
            long freeSpace = DeviceUtils.getFreeDiskSpaceBytes(context, true) + DeviceUtils.getFreeDiskSpaceBytes(context, false);
            long fullSpace = DeviceUtils.getTotalDiskSpaceBytes(context, true) + DeviceUtils.getTotalDiskSpaceBytes(context, false);

            this.properties.addProperty("total_storage", String.valueOf(fullSpace));
            this.properties.addProperty("free_storage", String.valueOf(freeSpace));

            this.properties.addProperty("webview_useragent", SystemUtil.getWebAgent());

            // Each flag is whatever isAppInstall returns for the given package name.
            this.properties.addProperty("is_facebook_app_installed", SystemUtil.isAppInstall("com.facebook.katana"));
            this.properties.addProperty("is_facebook_messenger_installed", SystemUtil.isAppInstall("com.facebook.orca"));
            this.properties.addProperty("is_whatsapp_installed", SystemUtil.isAppInstall("com.whatsapp"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
