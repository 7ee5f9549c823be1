/*
 * Before each test, it starts the MockWebServer and publishes its address in the ugame.host system
 * property. It redirects standard output into unityMessages so the UnitySendMessage lines can be
 * searched, then builds the activity, wires the float service's binder and calls Init. After each
 * test it undoes these steps. Tests supply replies through answers and read what was sent through
 * posts, param and count. waitFor and waitForMessage pump the main looper, while prefs, id, dialog
 * and type reach the SDK's stored state and views.
 */
package com.dalvarex.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.MResource;
import com.game.higameunity.LibMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's part: an Activity, the float service's binder registered as Android would, LibMain
 * started with "SDKManager", and a mock server that answers each address with what a test put in
 * answers (else Status "0").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Keyed by the exact request path, with no query; the value is the raw reply body.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /** each request as its path and form body, "/sdk/login?account=..." */
    protected final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * JUnit builds a fresh instance for each test, so the server, answers and posts never carry
     * over between tests.
     */
    protected final MockWebServer server = new MockWebServer();
    /**
     * Holds all standard output of the test, not only message lines.
     */
    protected final ByteArrayOutputStream unityMessages = new ByteArrayOutputStream();
    protected final LibMain libMain = new LibMain();
    protected Activity activity;
    private PrintStream stdout;

    @Before
    public void startGame() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Path and form body are joined with "?" so param can read the form as a query
                // string, for example "/sdk/login?account=alice&password=pw".
                posts.add(request.getPath() + "?" + request.getBody().readUtf8());
                // Any path with no queued answer gets Status "0" and Msg "no", which role login
                // then reports as LoginFailed "no".
                return new MockResponse().setBody(answers.getOrDefault(request.getPath(), "{\"Status\":\"0\",\"Msg\":\"no\"}"));
            }
        });
        server.start();
        System.setProperty("ugame.host", "http://127.0.0.1:" + server.getPort());
        stdout = System.out;
        // autoflush on, so each printed line reaches the buffer at once for waitForMessage to see.
        System.setOut(new PrintStream(unityMessages, true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        // Without this registration, Robolectric's bindService would have no binder to hand to the
        // SDK's connection.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatViewService.class), service.onBind(null));
        libMain.Init(activity, "SDKManager");
        // Runs the work Init posted to the main thread before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopGame() throws IOException {
        libMain.Destory();
        System.setOut(stdout);
        System.clearProperty("ugame.host");
        server.shutdown();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // The sleep lets background requests finish, and idle then runs whatever they posted to
        // the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached after about 500 rounds of 10 ms if the condition never held, failing the test.
        assertTrue(condition.getAsBoolean());
    }

    protected void waitForMessage(String method, String message) throws InterruptedException {
        // The trailing newline anchors the message to the end of the line, so message "" matches
        // only a line with an empty message.
        waitFor(() -> unityMessages.toString().contains("UnitySendMessage SDKManager " + method + " " + message + "\n"));
    }

    /** The form field of the last request to path, or null. */
    protected String param(String path, String name) {
        String found = null;
        for (String post : posts) {
            // Matching path plus "?" keeps "/sdk/login" from matching a longer path. The loop
            // keeps the last matching request.
            if (post.startsWith(path + "?")) {
                found = HttpUrl.get("http://h" + post).queryParameter(name);
            }
        }
        return found;
    }

    protected long count(String path) {
        return posts.stream().filter(post -> post.startsWith(path + "?")).count();
    }

    protected SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Activity.MODE_PRIVATE);
    }

    protected int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    protected static Dialog dialog() {
        // The most recently shown dialog, possibly already dismissed, or null if none was shown in
        // this test.
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events or an input method.
     */
    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }
}
