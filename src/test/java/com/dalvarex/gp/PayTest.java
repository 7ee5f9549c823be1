/*
 * Exercises payment: goMorepay shows a chooser dialog, and a click on one of its ways posts the
 * order. Depending on the reply, the SDK then starts the MorePay web page, shows a refusal toast,
 * opens the real-name dialog, or reports an error to the PayListener. Destroying the started page
 * sends /pay/check, and that reply decides between success and error. Callback results are
 * gathered in payResults as "success " or "error " plus the message. The last test covers
 * SelectRole, the float ball's visibility through hide, pause and resume, and checkFailBill's
 * callback.
 */
package com.dalvarex.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvarex.gp.listener.PayListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {
    /**
     * Filled by PayListener callbacks while waitFor polls from the test thread, so it uses a list
     * that tolerates access from several threads.
     */
    private final List<String> payResults = new CopyOnWriteArrayList<>();
    private final PayListener payListener = new PayListener() {
        @Override
        public void success(String msg) {
            payResults.add("success " + msg);
        }

        @Override
        public void error(String msg) {
            payResults.add("error " + msg);
        }
    };

    /** Opens the chooser a second after any earlier click, so that it is not taken for a double click. */
    private void choose(String way) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Set as a login would, so that the order carries userId u7, which the WeChat test checks.
        prefs("LoginCount").edit().putString("paysdkUid", "u7").commit();
        // sku gem6, server s1 and game order cp1 are the values the pay requests are expected to
        // carry as Sku and cp_orderId.
        UgameSDK.getInstance().goMorepay(activity, "gem6", "s1", "cp1", "6 gems", payListener);
        // way is a view id name in the chooser: "weixin", "alipay" or "btn_cancel".
        dialog().findViewById(id(way)).performClick();
    }

    /** The pay page that was started, opened, with the address it loaded; closing it checks the order. */
    private ActivityController<MorePay> openPage(String url) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Built from the intent that was actually started, so MorePay sees the same extras. setup
        // takes it through create, start and resume.
        ActivityController<MorePay> page = Robolectric.buildActivity(MorePay.class, intent).setup();
        // The WebView is expected to be the first child of the page's content view.
        WebView webView = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        return page;
    }

    @Test
    public void weChatPayOpensThePageAndReportsTheOrder() throws Exception {
        // The order reply gives the page URL and orderId o1. The check reply's Status 1, Code 0,
        // amount 6.0 and out_orderid cp1 are expected to produce "success 支付成功".
        answers.put("/pay/wechat", "{\"Status\":\"1\",\"URL\":\"http://127.0.0.1/page/o1\",\"orderId\":\"o1\"}");
        answers.put("/pay/check", "{\"Status\":\"1\",\"Code\":\"0\",\"amount\":\"6.0\",\"out_orderid\":\"cp1\"}");
        choose("weixin");
        openPage("http://127.0.0.1/page/o1").destroy();
        waitFor(() -> payResults.contains("success 支付成功"));
        assertEquals("u7", param("/pay/wechat", "userId"));
        assertEquals("gem6", param("/pay/wechat", "Sku"));
        assertEquals("o1", param("/pay/check", "orderId"));
        assertEquals("weixin", param("/pay/check", "payment"));
        // The line reads, in GameReportHelper's order: type gift, name "Game currency", id gem6,
        // count 1, channel weixin, currency ¥, success true, amount 6. The 6.0 from the check
        // reply arrives as the int 6.
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(log -> log.msg.equals("purchase gift Game currency gem6 1 weixin ¥ true 6")));
    }

    @Test
    public void alipayShowsTheRefusalMessage() throws Exception {
        // Status "3" is expected to give only a toast with Msg, with no page and no listener
        // result awaited.
        answers.put("/pay/alipay", "{\"Status\":\"3\",\"Msg\":\"超出限额\"}");
        choose("alipay");
        waitFor(() -> "超出限额".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cp1", param("/pay/alipay", "cp_orderId"));
    }

    @Test
    public void payAsksForRealNameOnStatus2() throws Exception {
        // Status "2" should open the real-name dialog. The chooser has no et_idcard field, so the
        // wait ends only once that new dialog is the latest one.
        answers.put("/pay/wechat", "{\"Status\":\"2\",\"Msg\":\"请先实名\"}");
        choose("weixin");
        waitFor(() -> dialog().findViewById(id("et_idcard")) != null);
        assertEquals("请先实名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAndANetworkFailureReportErrors() throws Exception {
        // Cancel reports its error synchronously, so it is asserted without waiting.
        choose("btn_cancel");
        assertEquals("error 取消支付", payResults.get(0));
        server.shutdown();
        // choose first advances the clock a second, so this second click is not dropped as a
        // double click.
        choose("weixin");
        waitFor(() -> payResults.size() == 2);
        assertEquals("error 支付失败", payResults.get(1));
    }

    @Test
    public void morePayOpensThePayUrlAndAnUnpaidOrderFails() throws Exception {
        answers.put("/pay/check", "{\"Status\":\"0\",\"Code\":\"1\"}");
        // goMorepay is run and cancelled to hand payListener to the SDK; morePay's result later
        // reaches that listener, after "error 取消支付" at index 0.
        choose("btn_cancel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UgameSDK.getInstance().morePay("http://127.0.0.1/page/p1", "http://127.0.0.1/status");
        openPage("http://127.0.0.1/page/p1").destroy();
        waitFor(() -> payResults.contains("error 支付失败"));
        // param gives null when the last /pay/check had no orderId field, and also when no such
        // request was recorded.
        assertEquals(null, param("/pay/check", "orderId"));
    }

    @Test
    public void selectRoleStoresTheRoleAndShowsTheFloat() throws Exception {
        // Data o9 and floatStatus "0". The test expects floatStatus saved to prefs and the ball
        // shown.
        answers.put("/sdk/check", "{\"Status\":\"1\",\"Msg\":\"ok\",\"Data\":\"o9\",\"floatStatus\":\"0\"}");
        libMain.SelectRole("r1", "Hero", "s1", "Server 1");
        // The reply is handled asynchronously, so the saved floatStatus is awaited before the
        // other prefs are read.
        waitFor(() -> "0".equals(prefs("LoginCount").getString("floatStatus", "")));
        assertEquals("r1", prefs("LoginCount").getString("payroleId", ""));
        assertEquals("s1", prefs("LoginCount").getString("payserverId", ""));
        assertEquals("Hero", param("/sdk/check", "roleName"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ball is taken to be the last child added to the activity's content view.
        View ball = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, ball.getVisibility());
        UgameSDK.getInstance().hideFloatingView();
        assertEquals(View.GONE, ball.getVisibility());
        // onResume alone is expected to show the ball again after hideFloatingView.
        UgameSDK.getInstance().onResume();
        assertEquals(View.VISIBLE, ball.getVisibility());
        UgameSDK.getInstance().onPause();
        UgameSDK.getInstance().hideFloatingView();
        // After a pause and a hide, showFloatView with the user id is expected to bring the same
        // view back.
        UgameSDK.getInstance().showFloatView(activity, "u7");
        assertEquals(View.VISIBLE, ball.getVisibility());

        List<String> answer = new CopyOnWriteArrayList<>();
        // The callback gets Status, Msg and Data of the /sdk/check reply, so "1 ok o9" comes from
        // the reply queued above.
        UgameSDK.getInstance().checkFailBill(activity, "r1", "Hero", "s1", "Server 1", (code, msg, orderInfo) -> answer.add(code + " " + msg + " " + orderInfo));
        waitFor(() -> !answer.isEmpty());
        assertEquals("1 ok o9", answer.get(0));
        server.shutdown();
        // With the server down, the callback is expected to get code 0.
        UgameSDK.getInstance().checkFailBill(activity, "r1", "Hero", "s1", "Server 1", (code, msg, orderInfo) -> answer.add("" + code));
        waitFor(() -> answer.size() == 2);
        assertEquals("0", answer.get(1));
        assertNotNull(ShadowLog.getLogsForTag("AppLog").stream().filter(log -> log.msg.startsWith("onPause")).findFirst().orElse(null));
    }
}
