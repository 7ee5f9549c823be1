/*
 * Shows a payment web page in a full-screen WebView and asks the server for the order's outcome
 * once the screen closes. onCreate reads payUrl, orderId, payMent and paySku from the launching
 * intent and loads the page only when it is an http or https address; otherwise the activity
 * finishes at once. Links with other schemes go to outside apps, and certain return pages close
 * the activity. onDestroy always runs checkOrder, whose reply goes to parseJson, which reports 1
 * (paid) or 2 (not paid) to PayChooser.notifyPayResult. postCountPayTask is a separate request
 * whose reply feeds requestResult for pay tracking.
 */
package com.dalvarex.gp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.dalvarex.gp.ui.ProgressWheel;
import com.dalvarex.gp.utils.JSONParseUtil;
import com.dalvarex.gp.utils.LanucherMonitor;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MD5Utils;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorePay extends Activity {
    /**
     * Taken from the "payUrl" extra; if it is not an http or https address, onCreate finishes
     * without loading anything.
     */
    private String payUrl;
    private Activity mActivity;
    private ProgressWheel mProgressWheel;
    private String orderId;
    /**
     * Sent with orderId by checkOrder; parseJson also uses it to pick the log label and passes it
     * to the purchase event.
     */
    private String payMent;
    private String paySku;
    /**
     * Opened in onCreate on the "LoginCount" file, so postCountPayTask only works once onCreate
     * has run.
     */
    private SharedPreferences preferences;
    private WebView webView;
    private Button btnCancel;


    private void closeProgressWheel() {
    }

    /**
     * Handles the reply of postCountPayTask. Status is read through JSONParseUtil.requestParse,
     * while Data and Userid come straight from the raw object. Only when Status is "1" is each
     * Data item's amount and channel passed to payTrack. Malformed JSON is printed and dropped.
     */
    private void requestResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            Map<String, Object> map = JSONParseUtil.requestParse(jsonObject);
            String status = (String) map.get("Status");
            if (status.equals("1")) {
                JSONArray array = jsonObject.optJSONArray("Data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = (JSONObject) array.get(i);
                        String amount = item.optString("amount");  //充值的金额
                        String channel = item.optString("channel"); //支付方式
                        LogUtil.k("amount： " + amount + "channel： " + channel);

                        //充值追踪码
                        LanucherMonitor.getInstance().payTrack(this, jsonObject.optString("Userid"), amount, channel);
                    }
                }
            }
            // Logged whatever the status was.
            LogUtil.k(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showProgressWheel() {
    }

    /**
     * Posts payment and orderId to CheckUrl. A network error reports 2 to PayChooser; any reply
     * goes to parseJson, which decides between 1 and 2.
     */
    public void checkOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("payment", payMent);
        map.put("orderId", orderId);
        UhttpUtil.post(UgameUtil.getInstance().CheckUrl, map, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                PayChooser.notifyPayResult(2);
            }

            @Override
            public void onResponse(String response, int id) {
                parseJson(response);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        setContentView(webView);
        Toast.makeText(this, "正在拉取支付页面请您耐心等待....", Toast.LENGTH_LONG).show();
        Intent intent = getIntent();
        payUrl = intent.getStringExtra("payUrl");
        orderId = intent.getStringExtra("orderId");
        payMent = intent.getStringExtra("payMent");
        paySku = intent.getStringExtra("paySku");
        preferences = getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // On devices below KITKAT, the first page loads without images; onPageFinished turns them
        // back on once that page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.requestFocusFromTouch();
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgressWheel();
                // Re-enables images after the first finished page on older devices; on newer ones
                // the setting is already true and nothing changes.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                // Reaching this return page closes the activity, and onDestroy then queries the
                // order result.
                if (url.contains("pay.gamehost.example/walipay/return_url.php")) {
                    //支付宝支付
                    finish();
                }
                // Any page whose URL contains the game host's http address also closes the screen;
                // both checks run, so one URL can match either.
                if (url.contains("http://gamehost.example")) {
                    finish();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressWheel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-web schemes are handed to an outside app through ACTION_VIEW. If no app can
                // take the link, the exception is swallowed. Returning true either way keeps the
                // WebView from trying to load the link; http and https return false and load
                // normally.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }

                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });
        // The same scheme check as shouldOverrideUrlLoading, applied to the first URL. A null or
        // empty payUrl also leads to finish.
        if (isWebUrl(payUrl)) {
            webView.loadUrl(payUrl);
        } else {
            finish();
        }
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


    @Override
    protected void onDestroy() {
        // Every way out (a bad URL, a return page, the back key) ends here, so the order is always
        // queried, even when no page was ever loaded.
        super.onDestroy();
        //查询订单结果
        checkOrder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.k("点击===" + event.getAction());

        // The first back press, not a held key's repeats, steps back through the WebView history
        // and consumes the key. Only when there is no history does it finish the activity. All
        // other keys, and the press that finishes, return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LogUtil.k("点击退出");
            // 返回键退回
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            // An up event only logs here; no request is sent from this method.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                LogUtil.k("postCountPayTask");
            }
            finish();
        }
        return false;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.w("支付回调通知=======");
    }


    /**
     * An empty reply returns without reporting any result. Status and Code must both be present,
     * or JSONException is printed and nothing is reported. Any status other than "1" reports 2.
     */
    public void parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String status = jsonObject.getString("Status");
            String code = jsonObject.getString("Code");
            if ("1".equals(status)) {
                // Success is reported before amount and out_orderid are read. If either is
                // missing, the result stays 1, but the toast and the purchase event are skipped.
                PayChooser.notifyPayResult(1);
                Float amount = Float.parseFloat(jsonObject.getString("amount"));
                String out_order_id = jsonObject.getString("out_orderid");
                if ("alipay".equals(payMent)) {
                    LogUtil.w("TrackingIO===alipay==" + amount);
                } else {
                    LogUtil.w("TrackingIO===weixinpay==" + amount);
                }

                // The event is sent only when RangersAppLogStatus is on. The amount is rounded to
                // a whole number: "6.5" becomes 7 and "6.49" becomes 6.
                if (UgameUtil.getInstance().RangersAppLogStatus) {
                    GameReportHelper.onEventPurchase(
                            "gift",
                            "Game currency",
                            paySku,
                            1,
                            payMent,
                            "¥",
                            true,
                            Math.round(amount));
                }
                Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
            } else {
                PayChooser.notifyPayResult(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when the URL contains "platformapi/startapp"; every other URL gives false.
     */
    public boolean parseScheme(String url) {
        //alisdk://platformapi/startapp?
        if (url.contains("platformapi/startapp")) {
            return true;
        }
        if (url.contains("web-other")) {
        }
        return false;
    }

    /**
     * Resets floatStatus to "0", then posts gameid, userid, isios "0" and a sign built by
     * MD5Utils.md5MorePaySign from gameId, accountId and "0" to GET_USER_PAY. The reply goes to
     * requestResult; a failure is only logged.
     */
    public void postCountPayTask(final String gameId, final String accountId) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("floatStatus", "0");
        // commit writes synchronously, so floatStatus is already "0" on disk before the request
        // goes out.
        editor.commit();
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", gameId);
        params.put("userid", accountId);
        params.put("sign", MD5Utils.md5MorePaySign(gameId, accountId, "0"));
        params.put("isios", "0");
        LogUtil.k("拼接的签名：" + MD5Utils.md5MorePaySign(gameId, accountId, "0"));
        UhttpUtil.post(UgameUtil.getInstance().GET_USER_PAY, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.k("第三方支付返回==失败");
            }

            @Override
            public void onResponse(String response, int id) {
                requestResult(response);
                LogUtil.k("第三方支付返回==" + response);
            }

        });

    }
}
