/*
 * Passes Messenger bot state queries and app-open requests straight through to the CGRobotHelper
 * singleton.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.support.robot.CGRobotHelper;

class CGBotWrapper {

    private static String gameObject;

    public static void setGameObject(String name) {
        gameObject = name;
    }

    public static int getMessengerBotState() {
        return CGRobotHelper.getInstance().getMessengerBotState();
    }

    public static void openFbMessengerApp(String refer, int source){
        CGRobotHelper.getInstance().openFbMessengerApp(refer, source);
    }


}
