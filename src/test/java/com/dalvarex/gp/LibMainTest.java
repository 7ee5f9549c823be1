/*
 * Drives the SDK through LibMain's entry points the way a game would: Init and Destory, form
 * login, auto-login, one-click login, role login and real-name checks. Each test puts a JSON reply
 * in answers before the call that sends the request. It then pumps the main looper until the
 * expected UnitySendMessage line or recorded form field appears. Dialog flows fill the latest
 * dialog's fields with type and click its buttons, looked up by resource name. Results are read
 * from three places: the form the server recorded, the captured message lines and the
 * SharedPreferences the SDK wrote.
 */
package com.dalvarex.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.UgameUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LibMainTest extends SdkTestBase {
    /**
     * A successful login reply for user u7. The tests expect this exact JSON text back as the
     * LoginSuccess message, and "u7" to be saved in prefs and sent as Uid afterwards.
     */
    private static final String USER = "{\"Status\":\"1\",\"Userid\":\"u7\"}";

    @Test
    public void destoryStopsTheSdkAndInitStartsANewOne() throws Exception {
        // startGame has already run Init, so this is the instance that Destory must retire; it is
        // kept to compare with the one after the second Init.
        UgameSDK first = UgameSDK.getInstance();
        assertNotNull(first.onFloatLintener);
        // The test takes the floating view to be the last child of the activity's content view, so
        // that child must be GONE after Destory.
        first.showFloatingView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        libMain.Destory();
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        assertEquals(FloatViewService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Exactly one connection is unbound, so Destory undid a single binding, neither none nor a
        // repeated one.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());

        // The upgrade reply is queued before the second Init so that its check gets a URL; the
        // test then waits for an ACTION_VIEW activity started for it.
        answers.put("/sdk/upgrade", "{\"Status\":\"1\",\"URL\":\"http://127.0.0.1/xx2.apk\"}");
        UgameSDK.sdkInitialize(null); // as getInstance does before any Init
        libMain.Init(activity, "SDKManager");
        assertNotSame(first, UgameSDK.getInstance());
        assertSame(activity, UgameSDK.getInstance().context);
        // Started services and stopped services are separate queues, so this start after re-Init
        // does not consume the stop checked above.
        assertEquals(FloatViewService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(UgameUtil.getInstance().RangersAppLogStatus);
        // get(0) is the earliest AppLog line, which checks the appId given at the first Init.
        assertTrue(ShadowLog.getLogsForTag("AppLog").get(0).msg.startsWith("init appId=200002"));
        // The upgrade reply arrives off the main thread, so the test polls. peek leaves the intent
        // queued for getNextStartedActivity two lines below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("10002", param("/sdk/upgrade", "gameId"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // No assertion follows; a throw from onResume on the new instance would fail the test.
        UgameSDK.getInstance().onResume();
    }

    @Test
    public void loginRefusesEmptyFieldsThenLogsIn() throws Exception {
        answers.put("/sdk/login", USER);
        // Nothing is remembered in prefs here, so Login is expected to show the login dialog that
        // dialog() returns.
        libMain.Login();
        Dialog dialog = dialog();
        type(dialog, id("et_account"), "alice");
        // Only the account is filled in, so this click must be refused with a toast. The count
        // check below shows that no request went out for it.
        dialog.findViewById(id("btn_login")).performClick();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        type(dialog, id("et_password"), "pw");
        dialog.findViewById(id("btn_login")).performClick();
        waitForMessage("LoginSuccess", USER);
        // A count of 1 proves that the first click, with no password, sent nothing.
        assertEquals(1, count("/sdk/login"));
        assertEquals("pw", param("/sdk/login", "password"));
        assertEquals("10002", param("/sdk/login", "gameId"));
        assertFalse(dialog.isShowing());
        // The user id is written to two prefs files; NameVerify and the pay flow read them in
        // other tests.
        assertEquals("u7", prefs("Login_Info").getString("userId", ""));
        assertEquals("u7", prefs("LoginCount").getString("paysdkUid", ""));
        // The play-time report follows the login asynchronously, so its Uid is awaited rather than
        // asserted directly.
        waitFor(() -> "u7".equals(param("/sdk/playtime", "Uid")));
    }

    @Test
    public void refusedLoginKeepsTheDialog() throws Exception {
        // Status "0" with a Msg; the test expects that Msg both as the LoginFailed message and as
        // the toast.
        answers.put("/sdk/login", "{\"Status\":\"0\",\"Msg\":\"密码错误\"}");
        libMain.Login();
        type(dialog(), id("et_account"), "alice");
        type(dialog(), id("et_password"), "bad");
        dialog().findViewById(id("btn_login")).performClick();
        waitForMessage("LoginFailed", "密码错误");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        // With the server down, the same click now fails at the network level and must still
        // report LoginFailed.
        server.shutdown();
        dialog().findViewById(id("btn_login")).performClick();
        // Two occurrences split the output into three pieces, for example "a LoginFailed b
        // LoginFailed c" gives 3. So this waits for the second failure.
        waitFor(() -> unityMessages.toString().split("LoginFailed").length == 3);
    }

    @Test
    public void autoLoginUsesTheRememberedAccount() throws Exception {
        prefs("Login_Info").edit().putString("account", "alice").putString("password", "pw").commit();
        // With auto-login off, a remembered account still leads to the dialog.
        UgameSDK.getInstance().setAutoLoginStauts(activity, false);
        libMain.Login();
        assertTrue(dialog().isShowing());
        // Dismissed here so that the final check on dialog() only passes if no newly shown dialog
        // is left open.
        dialog().dismiss();

        answers.put("/sdk/login", USER);
        UgameSDK.getInstance().setAutoLoginStauts(activity, true);
        libMain.Login();
        waitForMessage("LoginSuccess", USER);
        // The account sent is the remembered one; nothing was typed in this part of the test.
        assertEquals("alice", param("/sdk/login", "account"));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void oneClickLoginSendsTheDeviceId() throws Exception {
        // Robolectric's secure settings hold this ANDROID_ID, so the Uuid field sent can be
        // compared with a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        answers.put("/sdk/oneclick", USER);
        libMain.LoginOneButton();
        waitForMessage("LoginSuccess", USER);
        assertEquals("device-1", param("/sdk/oneclick", "Uuid"));
        assertEquals("u7", prefs("LoginCount").getString("paysdkUid", ""));
    }

    @Test
    public void roleLoginSendsTheGameParams() throws Exception {
        // No /sdk/rolelogin reply is queued, so the dispatcher's default Status "0" and Msg "no"
        // are what come back as LoginFailed "no".
        libMain.LoginByRole("role=3");
        waitForMessage("LoginFailed", "no");
        assertEquals("role=3", param("/sdk/rolelogin", "loginParams"));
    }

    @Test
    public void nameVerifyAnswersAStoredResult() throws Exception {
        prefs("Login_Info").edit().putString("userId", "u7").commit();
        // The prefs file name is "isRealName" followed by the user id, so this result belongs to
        // u7, the id stored in Login_Info just above.
        prefs("isRealName" + "u7").edit().putString("isRealName", "1").putString("age", "20").commit();
        libMain.NameVerify();
        // The stored flag "1" and age "20" are expected to yield "true,20" with no dialog and no
        // request needed.
        waitForMessage("NVGameSuccess", "true,20");
        waitForMessage("NVLoginSuccess", "");
        // getLatestDialog gives null only if no dialog was shown in this test.
        assertNull(dialog());
    }

    @Test
    public void nameVerifyPostsTheForm() throws Exception {
        prefs("Login_Info").edit().putString("userId", "u7").commit();
        libMain.NameVerify();
        Dialog dialog = dialog();
        // Both fields are empty, so the toast is expected and no request is sent.
        dialog.findViewById(id("btn_submit")).performClick();
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
        type(dialog, id("et_name"), "张三");
        // No realname reply is queued yet, so the default Status "0" is expected to end as NVFail.
        type(dialog, id("et_idcard"), "bad");
        dialog.findViewById(id("btn_submit")).performClick();
        waitForMessage("NVFail", "");

        // Age comes as a JSON number here, yet the test expects it saved as the string "16" under
        // u7's isRealName prefs.
        answers.put("/sdk/realname", "{\"Status\":\"1\",\"Age\":16}");
        dialog.findViewById(id("btn_submit")).performClick();
        // Under 18, so the flag is false; compare "true,20" in the stored-result test.
        waitForMessage("NVGameSuccess", "false,16");
        // Only the presence of NVUserSuccess is checked, not its message text, so contains is used
        // instead of waitForMessage.
        assertTrue(unityMessages.toString().contains("NVUserSuccess"));
        waitForMessage("NVLoginSuccess", "");
        assertEquals("u7", param("/sdk/realname", "Uid"));
        assertEquals("16", prefs("isRealName" + "u7").getString("age", ""));
        assertFalse(dialog.isShowing());
    }
}
