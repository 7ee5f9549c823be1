/*
 * Shows a full-screen dialog that the player cannot cancel, and fills it with the reply from a
 * play-time endpoint. The request sends the player's account, role, server and device details. The
 * dialog shows remaining play time, remaining spending amount, real-name age and a minor's
 * recharge cap. Both constructors build and show the dialog first, then copy the game id and
 * secret into fields. The submit button's label is set from the reply, and it alone decides what a
 * click does: "实名认证" starts real-name verification, and any other label ends the process.
 * forceFlag is only handed on to the follow-up calls made after verification.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarex.gp.UgameSDK;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义弹窗
 */
public class HealthTipsDialog implements View.OnClickListener {
    private Activity activity;
    private Dialog dialog;
    private Button submitButton;
    private ImageView backButton;
    private TextView contentText, ageText, timeText, amountText, maxAmountTipsText;
    private String gameId;
    private String clientSecret;
    /**
     * Stays true when the one-argument constructor is used, and is read only when verification
     * finishes.
     */
    private Boolean forceFlag = true;

    public HealthTipsDialog(Activity activity) {
        this.activity = activity;
        // The request is sent inside showHealthTips, before initGameInfo runs, so it reads the
        // game id and secret from UgameUtil directly rather than from these fields.
        showHealthTips();
        initGameInfo();
    }

    public HealthTipsDialog(Activity activity, Boolean forceFlag) {
        this.activity = activity;
        this.forceFlag = forceFlag;
        showHealthTips();
        initGameInfo();
    }

    /**
     * Copies the game id and secret from the UgameUtil singleton into fields and logs the id.
     */
    public void initGameInfo() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginCount", activity.MODE_PRIVATE);
        String uid = sharedPreferences.getString("paysdkUid", "");
        gameId = UgameUtil.getInstance().GAME_ID;
        clientSecret = UgameUtil.getInstance().CLIENT_SECRET;
        LogUtil.d("GAME_ID:" + gameId);
    }

    public void showHealthTips() {
        // Styles, layouts and view ids are all looked up by resource name through MResource at
        // runtime.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // ***一定要在setContentView之前***
        // isVer chooses between the two layouts, and both must define every view id looked up
        // below.
        if (UgameUtil.getInstance().isVer(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_health_tips"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_health_tips_ver"));
        }
        // The back key and outside touches do not close the dialog, so only btn_back or the
        // verification flow dismiss it.
        dialog.setCancelable(false);
        // wheel
        final ProgressWheel pw = dialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));

        submitButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_submit"));
        backButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_back"));
        contentText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_text"));
        ageText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_age"));
        timeText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_time"));
        amountText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_amount"));
        maxAmountTipsText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_max_aount_tips"));

        // Reads the ids saved under the LoginCount preferences, and any missing key is sent as an
        // empty string.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginCount", activity.MODE_PRIVATE);
        String uid = sharedPreferences.getString("paysdkUid", "");
        String roleId = sharedPreferences.getString("payroleId", "");
        String serverId = sharedPreferences.getString("payserverId", "");

        final HashMap<String, String> params = new HashMap<>();//用户信息
        params.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
        params.put("Ugameid", UgameUtil.getInstance().GAME_ID);
        params.put("Serverid", serverId);//区服id
        params.put("Uid", uid);//用户id
        params.put("Roleid", roleId);//角色id
        params.put("Sdktype", "0");//传0
        params.put("Check", "1");//传1
        params.put("version", UgameUtil.getInstance().getVersionName(activity));
        params.put("Uuid", UgameUtil.getInstance().getAndroidId(activity));
        params.put("IMEI", UgameUtil.getInstance().getIMEI(activity));
        params.put("UA", UgameUtil.getInstance().getUA());
        params.put("SystemVersion", UgameUtil.getInstance().getSystemVersion());
        params.put("SystemModel", UgameUtil.getInstance().getSystemModel());
        params.put("DeviceBrand", UgameUtil.getInstance().getDeviceBrand());
        // The reply arrives through a callback after dialog.show() below has already run, so the
        // views show their layout defaults until it comes.
        UhttpUtil.post(UgameUtil.getInstance().UPDATE_PLAY_GAME_TIME, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject data = new JSONObject(response);
                    // Status is required: if it is missing, getString throws, the catch only
                    // prints it, and no view is filled. Every other field falls back to an empty
                    // string.
                    String status = data.getString("Status");
                    String isRealName = data.has("IsRealName") ? data.getString("IsRealName") : "";
                    String text = data.has("Msg") ? data.getString("Msg") : "";
                    String type = data.has("Type") ? data.getString("Type") : "";
                    String age = data.has("Age") ? data.getString("Age") : "";
                    String amount = data.has("Amount") ? data.getString("Amount") : "";
                    String minute = data.has("Minute") ? data.getString("Minute") : "";
                    String maxAmount = data.has("MaxAmount") ? data.getString("MaxAmount") : "";
                    // Only status "1" fills the views, and any other status leaves the layout's
                    // text and button label as they are.
                    if ("1".equals(status)) {
                        if ("1".equals(isRealName)) {
                            // onClick compares against these exact labels, so the strings here and
                            // in onClick must stay identical.
                            submitButton.setText("退出游戏");
                        } else {
                            submitButton.setText("实名认证");
                        }
                        // When Type is "1" the back button is removed, and the submit button
                        // becomes the only way out.
                        if ("1".equals(type)) { //不能关闭
                            backButton.setVisibility(View.GONE);
                        }
                        contentText.setText(text);
                        ageText.setText("实名年龄：" + ("1".equals(isRealName) ? (age + "岁") : "未实名"));
                        // For example, Minute "30" gives "剩余时间：30分钟", while "无限制" is shown with no
                        // unit; Amount "50" gives "剩余额度：¥50".
                        timeText.setText("剩余时间：" + minute + (minute.equals("无限制") ? "" : "分钟"));
                        amountText.setText("剩余额度：" + (amount.equals("无限制") ? "" : "¥") + amount);
                        if ("1".equals(isRealName)) {
                            // Age "16" with MaxAmount "50" shows "未成年用户(16岁)单次充值上限为50元", while age
                            // 18 or over hides the tip.
                            if (Integer.parseInt(age) < 18) {
                                maxAmountTipsText.setText("未成年用户(" + age + "岁)单次充值上限为" + maxAmount + "元");
                            } else {
                                maxAmountTipsText.setVisibility(View.GONE);
                            }
                        } else {
                            maxAmountTipsText.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against the name-resolved ids, because the view ids are not constants
        // here.
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_submit")) {
            LogUtil.d("点击了按钮");
            LogUtil.d(submitButton.getText().toString());
            // The action follows the label set from the server reply, not a separate flag.
            if ("实名认证".equals(submitButton.getText().toString())) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginCount", activity.MODE_PRIVATE);
                String uid = sharedPreferences.getString("paysdkUid", "");
                // These preferences are per user, named "isRealName" plus the uid, and are reset
                // to no status and age "0" before verification starts. Each commit writes
                // synchronously.
                SharedPreferences realNamePreferences = activity.getSharedPreferences("isRealName" + uid, activity.MODE_PRIVATE);
                realNamePreferences.edit().putString("isRealName", "").commit();
                realNamePreferences.edit().putString("age", "0").commit();
                UgameSDK.getInstance().getRealResult(activity, new RealNameListener() {
                    @Override
                    public void userSuccess() {

                    }

                    @Override
                    public void LoginSuccess() {

                    }

                    @Override
                    public void fail() {

                    }

                    // Only this callback acts, so if verification fails or is abandoned, this
                    // dialog stays open.
                    @Override
                    public void gameSuccess(Boolean isReal, int age) {
                        // The dialog closes before the follow-up. A verified player gets a new
                        // play-time check through updatePlayGameTime, and an unverified one has
                        // the tips opened again.
                        dialog.dismiss();
                        if (isReal) {
                            UgameUtil.getInstance().updatePlayGameTime(forceFlag);
                        } else {
                            UgameSDK.getInstance().openHealthTisp(forceFlag);
                        }
                        LogUtil.e("实名验证结果:" + isReal + "年龄：" + age);
                    }
                });
            } else {
                // Any other label ends the process, including "退出游戏" and whatever the layout shows
                // if the reply never set a label.
                System.exit(0);
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_back")) {
            // Closes the dialog and starts nothing else.
            dialog.dismiss();
        }
    }
}
