/*
 * Runs outside the test suite as a command-line driver. main runs the single JUnit test in this
 * class so Robolectric provides the Android environment; the calls reach it through the
 * example.calls property. run sets up the activity and the float service binder as SdkTestBase
 * does, and sets a device id, then calls Init. Each call is then invoked by reflection on
 * LibMain's public method with that name and number of String arguments. The main looper is idled
 * for about three seconds after each call. No reply is checked; the printed lines are the output.
 */
package com.game.higameunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.dalvarex.gp.service.FloatViewService;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: plays the game's part under Robolectric, the Android host here. It creates
 * the game's Activity on a device with an Android id, registers the float service's binder as Android would, starts LibMain with
 * "SDKManager", then makes the LibMain calls named on the command line, such as
 * LoginOneButton SelectRole:r1,Hero,s1,Server1 NameVerify, waiting a few seconds after each for the
 * answers that the UnityPlayer stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("example.calls", String.join(" ", args));
        // JUnitCore returns a result instead of exiting, so the exit code is set here: 0 only if
        // run passed.
        System.exit(JUnitCore.runClasses(Example.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatViewService.class), service.onBind(null));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        LibMain libMain = new LibMain();
        libMain.Init(activity, "SDKManager");
        waitForAnswers();
        for (String call : System.getProperty("example.calls").split(" ")) {
            if (call.isEmpty()) {
                continue;
            }
            // "SelectRole:r1,Hero,s1,Server1" gives name SelectRole and values r1, Hero, s1,
            // Server1; "NameVerify" gives no values. Values can hold neither spaces nor commas.
            String[] values = call.contains(":") ? call.substring(call.indexOf(':') + 1).split(",") : new String[0];
            String name = call.split(":")[0];
            System.out.println("> LibMain." + name + "(" + String.join(", ", values) + ")");
            for (Method method : LibMain.class.getMethods()) {
                // Only name and argument count are matched and the values are always Strings. A
                // matching method with non-String parameters would make invoke throw.
                if (method.getName().equals(name) && method.getParameterCount() == values.length) {
                    method.invoke(libMain, (Object[]) values);
                }
            }
            waitForAnswers();
        }
        libMain.Destory();
    }

    private static void waitForAnswers() throws InterruptedException {
        // Waits a fixed 300 rounds of 10 ms, about three seconds, whatever arrives.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
