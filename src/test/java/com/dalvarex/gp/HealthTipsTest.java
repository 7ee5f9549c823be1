/*
 * Exercises the health tips and the play-time report against canned server answers keyed by path.
 * Each test stores answers, triggers the tips or the report, waits for playtime posts, and checks
 * dialog texts and posted form fields. The last test advances the main looper's clock to show that
 * the report repeats after five minutes and stops after stopPlayGameTime.
 */
package com.dalvarex.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.dalvarex.gp.utils.UgameUtil;

import java.time.Duration;

import org.junit.Test;

public class HealthTipsTest extends SdkTestBase {
    /**
     * A shared prefix left open with a trailing comma; each test appends its real-name fields and
     * the closing brace.
     */
    private static final String PLAY_TIME = "{\"Status\":\"1\",\"Msg\":\"适度游戏\",\"Type\":\"0\",\"Amount\":\"50\",\"Minute\":\"30\",\"MaxAmount\":\"200\",";

    /**
     * The dialog is fetched right after opening, before the answer arrives, and the wait requires
     * exactly one playtime post.
     */
    private Dialog openTips(String answer) throws InterruptedException {
        answers.put("/sdk/playtime", answer);
        UgameSDK.getInstance().openHealthTisp();
        Dialog dialog = dialog();
        waitFor(() -> count("/sdk/playtime") == 1);
        return dialog;
    }

    @Test
    public void tipsForAMinor() throws Exception {
        // User and role are saved up front so the report carries them, which the Roleid assertion
        // checks.
        prefs("LoginCount").edit().putString("paysdkUid", "u7").putString("payroleId", "r1").commit();
        Dialog dialog = openTips(PLAY_TIME + "\"IsRealName\":\"1\",\"Age\":\"16\"}");
        waitFor(() -> text(dialog, id("tv_age")).equals("实名年龄：16岁"));
        assertEquals("适度游戏", text(dialog, id("tv_text")));
        assertEquals("剩余时间：30分钟", text(dialog, id("tv_time")));
        assertEquals("剩余额度：¥50", text(dialog, id("tv_amount")));
        // For a minor, the recharge cap text combines Age and MaxAmount from the answer.
        assertEquals("未成年用户(16岁)单次充值上限为200元", text(dialog, id("tv_max_aount_tips")));
        assertEquals("退出游戏", text(dialog, id("btn_submit")));
        assertEquals("1", param("/sdk/playtime", "Check"));
        assertEquals("r1", param("/sdk/playtime", "Roleid"));
    }

    @Test
    public void tipsForAnAdultThatMustNotClose() throws Exception {
        Dialog dialog = openTips("{\"Status\":\"1\",\"IsRealName\":\"1\",\"Age\":\"20\",\"Type\":\"1\",\"Minute\":\"无限制\",\"Amount\":\"无限制\"}");
        // Waiting on this visibility change ensures the answer has been applied before the other
        // checks run.
        waitFor(() -> dialog.findViewById(id("tv_max_aount_tips")).getVisibility() == View.GONE);
        assertEquals(View.GONE, dialog.findViewById(id("btn_back")).getVisibility());
        assertEquals("剩余时间：无限制", text(dialog, id("tv_time")));
        assertEquals("剩余额度：无限制", text(dialog, id("tv_amount")));
    }

    @Test
    public void refusedAnswerLeavesTheTipsEmptyAndBackClosesThem() throws Exception {
        Dialog dialog = openTips("{\"Status\":\"0\",\"Msg\":\"适度游戏\"}");
        // A refused answer changes nothing visible, so there is no condition to wait on; a short
        // sleep followed by draining the main looper lets any pending callback run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(dialog, id("tv_text")));
        assertEquals("退出游戏", text(dialog, id("btn_submit")));
        dialog.findViewById(id("btn_back")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void realNameButtonVerifiesAndReportsPlayTime() throws Exception {
        prefs("LoginCount").edit().putString("paysdkUid", "u7").commit();
        prefs("isRealName" + "u7").edit().putString("isRealName", "1").putString("age", "20").commit();
        Dialog tips = openTips(PLAY_TIME + "\"IsRealName\":\"0\"}");
        waitFor(() -> text(tips, id("tv_age")).equals("实名年龄：未实名"));
        prefs("Login_Info").edit().putString("userId", "u7").commit();
        tips.findViewById(id("btn_submit")).performClick();
        Dialog realName = dialog();
        type(realName, id("et_name"), "张三");
        type(realName, id("et_idcard"), "110101200001011234");
        answers.put("/sdk/realname", "{\"Status\":\"1\",\"Age\":20}");
        realName.findViewById(id("btn_submit")).performClick();
        // The post after verification is found by its path and its Check value.
        waitFor(() -> posts.stream().anyMatch(post -> post.startsWith("/sdk/playtime?") && post.contains("Check=0")));
        assertFalse(tips.isShowing());
    }

    @Test
    public void playTimeIsReportedUntilStopped() throws Exception {
        // Type "1" in this answer makes the report open the tips.
        answers.put("/sdk/playtime", PLAY_TIME + "\"IsRealName\":\"0\",\"Type\":\"1\"}");
        UgameUtil.getInstance().updatePlayGameTime(false);
        waitFor(() -> dialog() != null && count("/sdk/playtime") == 2);
        assertEquals("1", param("/sdk/playtime", "Check"));

        answers.put("/sdk/playtime", PLAY_TIME + "\"IsRealName\":\"0\"}");
        // Advancing the main looper five minutes fires the scheduled repeat, which now gets the
        // answer without Type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> count("/sdk/playtime") == 3);
        assertEquals("0", param("/sdk/playtime", "Check"));
        UgameUtil.getInstance().stopPlayGameTime();
        // Ten more minutes would fire two repeats if any were still pending, so a count that stays
        // at 3 shows reporting stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The sleep gives any stray network call time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(3, count("/sdk/playtime"));
    }
}
