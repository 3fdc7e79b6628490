// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is the host program and is not rebuilt here).
// UnitySendMessage prints one line and keeps the message where a test or the example can read it.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
