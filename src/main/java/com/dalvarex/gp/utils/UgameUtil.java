/*
 * Holds the SDK configuration as a singleton built by uInitialize: the game id and key from string
 * resources, and every server URL formed from one host. Static helpers gather the device details
 * that the requests send. A successful login starts updatePlayGameTime, which posts user, role and
 * device data and reschedules itself every five minutes on a main-thread handler until
 * stopPlayGameTime or clean runs. checkFuction records role and server in the LoginCount
 * preferences, and the play-time report reads them there, so reports carry the role only after a
 * role check.
 */
package com.dalvarex.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dalvarex.gp.UgameSDK;
import com.dalvarex.gp.floatview.FloatViewController;
import com.dalvarex.gp.listener.IFuntionCheck;
import com.dalvarex.gp.listener.OnUpGradeListener;
import com.dalvarex.gp.service.FloatViewService;
import com.game.xx2.resources.R;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : SDK的配置、服务器地址、设备信息和游戏时长上报
 */
public class UgameUtil {
    /** 游戏时长上报的间隔 */
    private static final long PLAY_TIME_INTERVAL = 5 * 60 * 1000;
    /**
     * Null until uInitialize runs; every caller of getInstance depends on that call coming first.
     */
    private static UgameUtil instance;
    /**
     * The context passed to uInitialize, kept for the preference and device reads done by the
     * play-time report and the role check.
     */
    private final Context context;
    /**
     * Bound to the main looper, so the repeating report runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single fixed Runnable, so removeCallbacks in stopPlayGameTime can find and cancel the
     * pending repeat.
     */
    private final Runnable playTimeTask = () -> updatePlayGameTime(false);
    public String GAME_ID;
    public String CLIENT_SECRET;
    /**
     * Gates the analytics report in payTrack; it stays false unless a caller sets it.
     */
    public boolean RangersAppLogStatus = false;
    public String LOGIN, ONE_CLICK_LOGIN, ROLE_LOGIN, REAL_NAME, CHECK_FUNCTION, UP_GRADE;
    public String WECHAT_PAY, ALI_PAY, CheckUrl, GET_USER_PAY, UPDATE_PLAY_GAME_TIME;

    private UgameUtil(Context context) {
        this.context = context;
        GAME_ID = context.getString(R.string.ugame_id);
        CLIENT_SECRET = context.getString(R.string.ugame_client_secret);
        // The system property ugame.host points the SDK at another server, such as one on this machine.
        String host = System.getProperty("ugame.host", context.getString(MResource.getIdByName(context, "string", "ugame_host")));
        // Each URL is the host plus a fixed path, so a host h gives LOGIN h/sdk/login.
        LOGIN = host + "/sdk/login";
        ONE_CLICK_LOGIN = host + "/sdk/oneclick";
        ROLE_LOGIN = host + "/sdk/rolelogin";
        REAL_NAME = host + "/sdk/realname";
        CHECK_FUNCTION = host + "/sdk/check";
        UP_GRADE = host + "/sdk/upgrade";
        UPDATE_PLAY_GAME_TIME = host + "/sdk/playtime";
        WECHAT_PAY = host + "/pay/wechat";
        ALI_PAY = host + "/pay/alipay";
        CheckUrl = host + "/pay/check";
        GET_USER_PAY = host + "/pay/user";
    }

    public static void uInitialize(Context context) {
        // Replaces any earlier instance; a repeat still pending on the old instance's handler
        // keeps running.
        instance = new UgameUtil(context);
    }

    public static UgameUtil getInstance() {
        return instance;
    }

    public static String getIMEI(Context context) {
        try {
            // getDeviceId can throw without the phone permission; any exception, or a null id,
            // gives an empty string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUA() {
        // The VM's default HTTP user agent, or empty if none is set.
        return System.getProperty("http.agent", "");
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * true when the activity is in portrait.
     */
    public boolean isVer(Activity activity) {
        // Square and undefined orientations count as not portrait.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void changeLang(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The locale comes from the lang string resource, read as a language tag.
        config.setLocale(Locale.forLanguageTag(context.getString(R.string.lang)));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void getKeyhash(Context context) {
        try {
            // Logs the base64 SHA-1 digest of each signing certificate ("SHA" names SHA-1 in
            // Java); any failure logs none instead of throwing.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtil.k("KeyHash:" + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            LogUtil.k("KeyHash: none");
        }
    }

    /**
     * Asks the server whether a newer version of this game exists; a download URL in the answer is
     * opened.
     */
    public void getUpGradeGame(final Context context, final OnUpGradeListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameId", GAME_ID);
        // Sends the installed versionName, or empty if it can't be read.
        params.put("version", getVersionName(context));
        UhttpUtil.post(UP_GRADE, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.faile();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Any status other than "1" counts as a failure, even if the answer contains a
                    // URL.
                    if (!"1".equals(json.getString("Status"))) {
                        listener.faile();
                        return;
                    }
                    String url = json.optString("URL");
                    // optString gives empty when URL is missing, so a success without a URL only
                    // reports success. NEW_TASK lets a context that is not an activity start the
                    // viewer.
                    if (!url.isEmpty()) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    listener.success();
                } catch (JSONException e) {
                    listener.faile();
                }
            }
        });
    }

    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        // Read by the account-login LoginDialog constructor; commit writes synchronously.
        context.getSharedPreferences("Login_Info", Context.MODE_PRIVATE).edit().putBoolean("autoLogin", autoLogin).commit();
    }

    /**
     * Stores the role and server, asks the server whether the game's functions are open for them
     * and shows the float when the answer's float status is "0".
     */
    public void checkFuction(String roleId, String roleName, String serverId, String serverName, final IFuntionCheck checkLintener,
                             final FloatViewService floatViewService, FloatViewController floatView) {
        final SharedPreferences preferences = context.getSharedPreferences("LoginCount", Context.MODE_PRIVATE);
        // Role and server are stored before the request, so the play-time report sends them even
        // if this check fails.
        preferences.edit().putString("payroleId", roleId).putString("payserverId", serverId).commit();
        HashMap<String, String> params = new HashMap<>();
        // The user id saved by the last successful login, or empty before any login.
        params.put("userId", preferences.getString("paysdkUid", ""));
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        params.put("gameId", GAME_ID);
        params.put("Ugamekey", CLIENT_SECRET);
        UhttpUtil.post(CHECK_FUNCTION, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure reports code 0 with the exception message and empty data.
                checkLintener.check(0, e.getMessage(), "");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The float status is saved whatever Status says. Only "0" shows the float; a
                    // missing field gives empty, which leaves the float hidden.
                    String floatStatus = json.optString("floatStatus");
                    preferences.edit().putString("floatStatus", floatStatus).commit();
                    if ("0".equals(floatStatus) && floatViewService != null) {
                        floatViewService.showFloat();
                    }
                    // optInt gives 0 when Status is missing or not a number, the same code used
                    // for failures.
                    checkLintener.check(json.optInt("Status"), json.optString("Msg"), json.optString("Data"));
                } catch (JSONException e) {
                    checkLintener.check(0, e.getMessage(), "");
                }
            }
        });
    }

    /**
     * Reports the play time now and again every PLAY_TIME_INTERVAL until stopPlayGameTime; the
     * health tips open when forceFlag is true or the answer's Type is "1".
     */
    public void updatePlayGameTime(final Boolean forceFlag) {
        // Any pending repeat is cancelled first, so repeated calls, such as one per login, leave a
        // single schedule rather than several.
        stopPlayGameTime();
        SharedPreferences preferences = context.getSharedPreferences("LoginCount", Context.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("Ugamekey", CLIENT_SECRET);
        params.put("Ugameid", GAME_ID);
        // These values are written by login and checkFuction, and are empty if those haven't run.
        params.put("Serverid", preferences.getString("payserverId", ""));
        params.put("Uid", preferences.getString("paysdkUid", ""));
        params.put("Roleid", preferences.getString("payroleId", ""));
        params.put("Sdktype", "0");
        params.put("Check", "0");
        params.put("version", getVersionName(context));
        params.put("Uuid", getAndroidId(context));
        params.put("IMEI", getIMEI(context));
        params.put("UA", getUA());
        params.put("SystemVersion", getSystemVersion());
        params.put("SystemModel", getSystemModel());
        params.put("DeviceBrand", getDeviceBrand());
        UhttpUtil.post(UPDATE_PLAY_GAME_TIME, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.w("updatePlayGameTime: " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // When forceFlag is true the answer is never parsed, so the tips open even for
                    // bad JSON. The scheduled repeats pass false, so for them only a Type of "1"
                    // opens the tips.
                    if (forceFlag || "1".equals(new JSONObject(response).optString("Type"))) {
                        UgameSDK.getInstance().openHealthTisp(forceFlag);
                    }
                } catch (JSONException e) {
                    LogUtil.w("updatePlayGameTime: " + response);
                }
            }
        });
        // The repeat is scheduled when the request is sent, not when it is answered, so reports
        // continue every five minutes even when requests fail. Each repeat calls this method
        // again, which cancels and reposts.
        handler.postDelayed(playTimeTask, PLAY_TIME_INTERVAL);
    }

    public void stopPlayGameTime() {
        // Only the pending repeat is removed; a request already in flight still delivers its
        // callback.
        handler.removeCallbacks(playTimeTask);
    }

    public void clean() {
        stopPlayGameTime();
    }
}
