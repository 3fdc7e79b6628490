package com.caltanix.sdk.account;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.caltanix.example.UnityHost;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part in the account tests: Unity's calls, the messages they bring back, the taps on the windows.
 * Each test starts with the local server and an installed SDK whose account module is up.
 */
@RunWith(RobolectricTestRunner.class)
abstract class Game {
    interface Step {
        void run() throws Exception;
    }

    LocalServer server;

    @Before
    public void start() throws Exception {
        server = LocalServer.start();
        UnityHost.launch();
        call("CGAccountWrapper.setGameObject GameManager");
        call("CGSdkWrapper.setConfigEndPointBackUp " + server.getUrl() + "/config");
        expect("OnSdkInstallSuccess", () -> call("CGSdkWrapper.install sandbox"));
    }

    @After
    public void stop() {
        server.stop();
    }

    static Object call(String line) throws Exception {
        Object returned = UnityHost.call(line);
        shadowOf(Looper.getMainLooper()).idle();
        return returned;
    }

    /**
     * Runs the step and returns the text of the message to that method it brings back.
     */
    static String expect(String method, Step step) throws Exception {
        int before = count(method);
        step.run();
        until(() -> count(method) > before);
        return UnityHost.message(method);
    }

    static String ask(String line, String method) throws Exception {
        return expect(method, () -> call(line));
    }

    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    static int errorCode(String text) throws Exception {
        return json(text).getInt("errorCode");
    }

    static int count(String method) {
        int count = 0;
        for (String[] message : UnityPlayer.messages) {
            count += message[1].equals(method) ? 1 : 0;
        }
        return count;
    }

    /**
     * Lets the main looper run until the condition holds (15 s at most).
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void untilToast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * @return the view of that id in the topmost window, or null
     */
    static View find(String id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1).findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), id));
    }

    /**
     * Waits for a view of that id to show in the topmost window.
     */
    static View awaitView(String id) throws InterruptedException {
        until(() -> find(id) != null && find(id).isShown());
        return find(id);
    }

    static String text(String id) throws InterruptedException {
        return ((TextView) awaitView(id)).getText().toString();
    }

    static void tap(String id) throws InterruptedException {
        awaitView(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(String id, String text) throws InterruptedException {
        ((TextView) awaitView(id)).setText(text);
    }
}
