// The example: plays Unity's part. Under Robolectric it launches DDUnityLaunchActivity, then performs the
// calls of a text file, one a line ("CGSdkWrapper.install sandbox"), as Unity's AndroidJavaClass.CallStatic
// does, lets the main looper run until their messages arrive, and prints each UnitySendMessage.
// Arguments are separated by spaces; one that holds spaces is written in single quotes. It starts the local
// stand-in of the vendor's servers first: ${server} in a call stands for its address. A call to a class that is
// not a wrapper is looked up beside this one (PushHost plays FCM, ADM and the player).
package com.caltanix.example;

import android.os.Looper;

import com.caltanix.launchactivity.DDUnityLaunchActivity;
import com.caltanix.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class UnityHost {
    private static final String WRAPPER_PACKAGE = "com.caltanix.sdk.unity3d.";

    /**
     * The launched activity, which PushHost sends to the background and back.
     */
    public static ActivityController<DDUnityLaunchActivity> controller;

    public static void main(String[] args) {
        System.setProperty("unityhost.calls", args[0]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            LocalServer server = LocalServer.start();
            launch();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("unityhost.calls")), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                line = line.replace("${server}", server.getUrl());
                System.out.println("> " + line);
                Object returned = call(line);
                if (returned != null) {
                    System.out.println("return " + returned);
                }
                settle();
            }
            server.printReceived(System.out);
            server.stop();
        }
    }

    public static ActivityController<DDUnityLaunchActivity> launch() {
        controller = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
        settle();
        return controller;
    }

    public static Object call(String line) throws Exception {
        List<String> words = split(line);
        String name = words.remove(0);
        int dot = name.lastIndexOf('.');
        Class<?> wrapper;
        try {
            wrapper = Class.forName(WRAPPER_PACKAGE + name.substring(0, dot));
        } catch (ClassNotFoundException e) {
            wrapper = Class.forName(UnityHost.class.getPackage().getName() + "." + name.substring(0, dot));
        }
        for (Method method : wrapper.getMethods()) {
            if (method.getName().equals(name.substring(dot + 1)) && method.getParameterTypes().length == words.size()) {
                // JNI, through which Unity calls, does not check Java access (CGCdkeyWrapper is package-private)
                method.setAccessible(true);
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(types[i], words.get(i));
                }
                // Unity calls through JNI, which does not check Java access (CGBotWrapper is package-private)
                method.setAccessible(true);
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(line);
    }

    /**
     * Runs the main looper until no UnitySendMessage has arrived for a while.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        int seen = UnityPlayer.messages.size();
        while (System.currentTimeMillis() - quietSince < 1500 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            if (UnityPlayer.messages.size() != seen) {
                seen = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /**
     * @return the text of the latest UnitySendMessage to that method, or null
     */
    public static String message(String method) {
        String text = null;
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals(method)) {
                text = message[2];
            }
        }
        return text;
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        }
        return "null".equals(word) ? null : word;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean started = false;
        for (char c : line.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                started = true;
            } else if (c == ' ' && !quoted) {
                if (started) {
                    words.add(word.toString());
                    word.setLength(0);
                    started = false;
                }
            } else {
                word.append(c);
                started = true;
            }
        }
        if (started) {
            words.add(word.toString());
        }
        return words;
    }
}
