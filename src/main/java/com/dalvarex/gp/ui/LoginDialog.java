/*
 * Runs three login paths: a stored or typed account and password, one-click login by Android id,
 * and role login with game params. All three end in one form POST through login, and every request
 * carries the game id and client key from gameParams. On a success status the form closes, the
 * user id is saved to two preference files, play-time reporting starts and the listener gets the
 * raw answer. Any other status, a network error or bad JSON goes to onLoginFailed. Only the
 * account path shows the form, so dialog, accountText and passwordText stay null on the other two
 * paths.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvarex.gp.floatview.FloatViewController;
import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 登录（账号登录、一键登录、角色登录）
 */
public class LoginDialog implements View.OnClickListener {
    private Activity activity;
    private OnLoginListener loginListener;
    /**
     * Null unless the form was shown; login checks it before dismissing.
     */
    private Dialog dialog;
    /**
     * Bound by showDialog; onClick reads them, so they exist whenever a click arrives from the
     * form.
     */
    private EditText accountText, passwordText;

    /**
     * Account login: with auto login on and an account remembered it logs in at once, else it
     * shows the form. The float is shown later by the role check, so the float arguments are not
     * needed here.
     */
    public LoginDialog(Activity activity, OnLoginListener loginListener, OnFloatLintener onFloatLintener,
                       FloatViewService floatViewService, FloatViewController floatView) {
        this.activity = activity;
        this.loginListener = loginListener;
        // This is the same Login_Info file that login writes and setAutoLoginStauts sets, so after
        // a successful typed login a later launch with autoLogin on skips the form.
        SharedPreferences loginInfo = activity.getSharedPreferences("Login_Info", Context.MODE_PRIVATE);
        String account = loginInfo.getString("account", "");
        // An empty remembered account always shows the form, even with autoLogin on. The stored
        // password is sent as stored, or empty if there is none.
        if (loginInfo.getBoolean("autoLogin", false) && !account.isEmpty()) {
            accountLogin(account, loginInfo.getString("password", ""));
        } else {
            showDialog();
        }
    }

    /**
     * One-click login with this device's Android id.
     */
    public LoginDialog(Activity activity, OnLoginListener loginListener) {
        this.activity = activity;
        this.loginListener = loginListener;
        HashMap<String, String> params = gameParams();
        params.put("Uuid", UgameUtil.getAndroidId(activity));
        // A null account means nothing is remembered for auto login on this path.
        login(UgameUtil.getInstance().ONE_CLICK_LOGIN, params, null, null);
    }

    /**
     * Role login with the game's login params.
     */
    public LoginDialog(Activity activity, String loginParams, OnLoginListener loginListener) {
        this.activity = activity;
        this.loginListener = loginListener;
        HashMap<String, String> params = gameParams();
        // loginParams is passed through unchanged as a single form field.
        params.put("loginParams", loginParams);
        login(UgameUtil.getInstance().ROLE_LOGIN, params, null, null);
    }

    private void showDialog() {
        dialog = showForm(activity, "dialog_login", "btn_login", this);
        accountText = dialog.findViewById(MResource.getIdByName(activity, "id", "et_account"));
        passwordText = dialog.findViewById(MResource.getIdByName(activity, "id", "et_password"));
    }

    /**
     * Shows the form of the named layout, whose named button calls listener.
     */
    static Dialog showForm(Activity activity, String layout, String button, View.OnClickListener listener) {
        // Style, layout and button ids are looked up by name at run time; a name that is not in
        // the package resolves to 0.
        Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", layout));
        dialog.findViewById(MResource.getIdByName(activity, "id", button)).setOnClickListener(listener);
        // Touching outside doesn't close the form; a success answer in login dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed but the password is not, so spaces in a password are sent exactly
        // as typed.
        String account = accountText.getText().toString().trim();
        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        accountLogin(account, password);
    }

    private HashMap<String, String> gameParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameId", UgameUtil.getInstance().GAME_ID);
        params.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
        return params;
    }

    private void accountLogin(String account, String password) {
        HashMap<String, String> params = gameParams();
        params.put("account", account);
        params.put("password", password);
        // Uuid is the Android id, or empty when the system returns none.
        params.put("Uuid", UgameUtil.getAndroidId(activity));
        login(UgameUtil.getInstance().LOGIN, params, account, password);
    }

    /**
     * account is remembered for auto login when it is not null.
     */
    private void login(String url, HashMap<String, String> params, final String account, final String password) {
        // Both callbacks arrive on the main thread through UhttpUtil, so toasts and dialog calls
        // here run on the UI thread.
        UhttpUtil.post(url, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loginListener.onLoginFailed(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing Status throws JSONException and ends in onLoginFailed with the raw
                    // answer. Any value other than "1" shows the server's Msg and fails.
                    if (!"1".equals(jsonObject.getString("Status"))) {
                        String msg = jsonObject.optString("Msg");
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        loginListener.onLoginFailed(msg);
                        return;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // A success answer without Userid throws here. Nothing is saved and the
                    // failure path gets the raw answer, although the form has already been
                    // dismissed.
                    String userId = jsonObject.getString("Userid");
                    SharedPreferences.Editor loginInfo = activity.getSharedPreferences("Login_Info", Context.MODE_PRIVATE).edit();
                    loginInfo.putString("userId", userId);
                    // Account and password are stored only on the account path, and these are the
                    // values the auto-login constructor reads back.
                    if (account != null) {
                        loginInfo.putString("account", account).putString("password", password);
                    }
                    // commit writes synchronously, so the values are saved before the listener
                    // runs.
                    loginInfo.commit();
                    // paysdkUid in LoginCount is the user id that checkFuction and
                    // updatePlayGameTime send to the server.
                    activity.getSharedPreferences("LoginCount", Context.MODE_PRIVATE).edit().putString("paysdkUid", userId).commit();
                    // Starts, or restarts, the repeating play-time report for the user who just
                    // logged in.
                    UgameUtil.getInstance().updatePlayGameTime(false);
                    loginListener.onLoginSuccessful(response);
                } catch (JSONException e) {
                    loginListener.onLoginFailed(response);
                }
            }
        });
    }
}
