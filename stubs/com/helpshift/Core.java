// Stand-in for Helpshift's com.helpshift.Core (Helpshift SDK 7.x): keeps the install, the logged-in user, the theme and the push data it is given.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.helpshift.exceptions.InstallException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    public static ApiProvider apiProvider;
    public static Application application;
    public static String apiKey;
    public static String domain;
    public static String appId;
    public static InstallConfig installConfig;
    public static HelpshiftUser user;
    public static int theme;
    public static String deviceToken;
    public static final List<Bundle> pushes = new CopyOnWriteArrayList<>();

    public interface ApiProvider {
    }

    public static void init(ApiProvider provider) {
        apiProvider = provider;
    }

    public static void install(Application app, String key, String domainName, String id, InstallConfig config) throws InstallException {
        if (apiProvider == null) {
            throw new InstallException("Core.init() must be called before install");
        }
        if (app == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(domainName) || TextUtils.isEmpty(id)) {
            throw new InstallException("Install called with invalid arguments");
        }
        application = app;
        apiKey = key;
        domain = domainName;
        appId = id;
        installConfig = config;
    }

    /**
     * Ignored before install or for a user without identifier and email, as Helpshift does.
     */
    public static void login(HelpshiftUser helpshiftUser) {
        if (application == null || (TextUtils.isEmpty(helpshiftUser.identifier) && TextUtils.isEmpty(helpshiftUser.email))) {
            return;
        }
        user = helpshiftUser;
    }

    public static void setTheme(int themeId) {
        theme = themeId;
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceToken = token;
    }

    public static void handlePush(Context context, Bundle data) {
        pushes.add(data);
    }
}
