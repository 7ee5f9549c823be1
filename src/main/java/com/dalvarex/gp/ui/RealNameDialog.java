/*
 * Verifies a user's real name and ID number once per user id and caches the result in a preference
 * file named isRealName plus uid. A cached result skips the form and reports the stored age at
 * once; otherwise the shared form is shown and its submit posts to the real-name URL. On success
 * the listener gets userSuccess first, then the age callback, and in login mode LoginSuccess as
 * well.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 实名认证；已实名的用户直接回调保存的结果
 */
public class RealNameDialog implements View.OnClickListener {
    private Activity activity;
    private String uid;
    private RealNameListener listener;
    private String mode;
    private SharedPreferences preferences;
    private Dialog dialog;
    private EditText nameText, idCardText;

    public RealNameDialog(Activity activity, String uid, RealNameListener listener, String mode) {
        this.activity = activity;
        this.uid = uid;
        this.listener = listener;
        this.mode = mode;
        // Each uid has its own file, so different users on one device keep separate results.
        preferences = activity.getSharedPreferences("isRealName" + uid, Context.MODE_PRIVATE);
        if ("1".equals(preferences.getString("isRealName", ""))) {
            // The age is stored as a string; a missing age gives 0, which is reported as a minor
            // aged 0.
            succeed(Integer.parseInt(preferences.getString("age", "0")));
        } else {
            showDialog();
        }
    }

    private void succeed(int age) {
        // Adult means an age of 18 or more, so 17 gives false and 18 gives true.
        listener.gameSuccess(age >= 18, age);
        // LoginSuccess fires only in login mode, and always after gameSuccess.
        if ("login".equals(mode)) {
            listener.LoginSuccess();
        }
    }

    private void showDialog() {
        dialog = LoginDialog.showForm(activity, "dialog_real_name", "btn_submit", this);
        nameText = dialog.findViewById(MResource.getIdByName(activity, "id", "et_name"));
        idCardText = dialog.findViewById(MResource.getIdByName(activity, "id", "et_idcard"));
    }

    @Override
    public void onClick(View v) {
        String name = nameText.getText().toString().trim();
        String idCard = idCardText.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            Toast.makeText(activity, "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // These params are built by hand with the same game id and key that LoginDialog's
        // gameParams adds.
        HashMap<String, String> params = new HashMap<>();
        params.put("Uid", uid);
        params.put("name", name);
        params.put("idCard", idCard);
        params.put("gameId", UgameUtil.getInstance().GAME_ID);
        params.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
        UhttpUtil.post(UgameUtil.getInstance().REAL_NAME, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.fail();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both a success status and an Age field are required. A success without Age
                    // takes the toast-and-fail branch with the server's Msg.
                    if ("1".equals(jsonObject.getString("Status")) && jsonObject.has("Age")) {
                        int age = jsonObject.getInt("Age");
                        // The result is cached before the callbacks run, so the next dialog for
                        // this uid skips the form.
                        preferences.edit().putString("isRealName", "1").putString("age", String.valueOf(age)).commit();
                        // dialog is set here because onClick only runs from the form that
                        // showDialog opened.
                        dialog.dismiss();
                        listener.userSuccess();
                        succeed(age);
                    } else {
                        // optString gives an empty toast when Msg is absent.
                        Toast.makeText(activity, jsonObject.optString("Msg"), Toast.LENGTH_SHORT).show();
                        listener.fail();
                    }
                } catch (JSONException e) {
                    listener.fail();
                }
            }
        });
    }
}
