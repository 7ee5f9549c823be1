/*
 * Shows a payment-method dialog, and after a tap posts the order fields to one of two payment
 * endpoints chosen by type, then acts on the Status field of the JSON reply. Building a PayChooser
 * shows the dialog at once. onClick dismisses the dialog and then either calls requestPayUrl with
 * 1 or 2 or reports a cancel. A Status of 1 opens the MorePay activity with the returned URL and
 * order id, 2 opens a real-name dialog, and other values only show a toast. The listener is kept
 * in a static field, so notifyPayResult, which takes the outcome from elsewhere, reaches the
 * listener of the most recent PayChooser.
 */
package com.dalvarex.gp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvarex.gp.listener.PayListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 支付方式选择对话框（微信/支付宝）
 */
public class PayChooser implements View.OnClickListener {

    private SharedPreferences preferences;
    private Activity activity;
    private String userId;
    private String roleId;
    private String serverId;
    private String cpOrderId;
    private String description;
    private String sku;
    private Dialog dialog;
    private ImageView weixinView, alipayView;
    private Button cancelButton;
    /**
     * Static and overwritten by every constructor, so the callbacks in this class and in
     * notifyPayResult all go to the listener of the latest instance.
     */
    private static PayListener payListener;

    public PayChooser(Activity activity, String sku, String serverId, String cpOrderId, String description, PayListener payListener) {
        this.activity = activity;
        PayChooser.payListener = payListener;
        // userId and roleId are read from the "LoginCount" preferences; missing keys give empty
        // strings, and those are still sent in the request.
        preferences = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
        userId = preferences.getString("paysdkUid", "");
        roleId = preferences.getString("payroleId", "");
        this.sku = sku;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.description = description;
        // The dialog is shown as part of construction, so callers only need to create the object.
        showDialog();
    }

    private void showDialog() {
        // The style, layout and view ids are looked up by name through MResource, so the host app
        // must ship resources with these names.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This must be requested before setContentView, or the call throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "pay_choose"));
        //初始化控件
        weixinView = dialog.findViewById(MResource.getIdByName(activity, "id", "weixin"));
        alipayView = dialog.findViewById(MResource.getIdByName(activity, "id", "alipay"));
        cancelButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_cancel"));
        weixinView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Touches outside don't close the dialog, so a choice goes through one of the three views.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * State 1 reports success and 2 reports failure to the static listener. Any other value is
     * logged and dropped, and with no listener set nothing is reported.
     */
    public static void notifyPayResult(int state) {
        if (payListener == null) {
            LogUtil.w("没有监听到支付信息");
            return;
        }
        LogUtil.w("有监听的数据" + state);
        if (state == 1) {
            payListener.success("支付成功");
        } else if (state == 2) {
            payListener.error("支付失败");
        }

    }

    public void requestPayUrl(final int type) {
        // Every value is sent as a string: sku, cpOrderId and description come from the caller,
        // and the game id and key come from UgameUtil.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Sku", sku);
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("serverId", serverId);
        params.put("gameId", UgameUtil.getInstance().GAME_ID);
        params.put("type", "0");
        params.put("cp_orderId", cpOrderId);
        params.put("cText", description);
        params.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
        params.put("name", "higame");
        String payUrl = UgameUtil.getInstance().WECHAT_PAY;
        String payMent;
        // Type 1 picks the WECHAT_PAY endpoint and the "weixin" label; any other value, such as 2
        // from onClick, picks ALI_PAY and "alipay".
        if (type == 1) {
            payUrl = UgameUtil.getInstance().WECHAT_PAY;
            payMent = "weixin";
        } else {
            payUrl = UgameUtil.getInstance().ALI_PAY;
            payMent = "alipay";
        }
        UhttpUtil.post(payUrl, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network or HTTP failure reaches the listener as a failed payment.
                payListener.error("支付失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (TextUtils.isEmpty(response)) {
                } else {
                    LogUtil.k("支付地址====" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String payUrl = "";
                        String orderId = "";
                        if (jsonObject.has("URL")) {
                            payUrl = jsonObject.getString("URL");
                        }
                        if (jsonObject.has("orderId")) {
                            orderId = jsonObject.getString("orderId");
                        }
                        String Msg = "";
                        if (jsonObject.has("Msg")) {
                            Msg = jsonObject.getString("Msg");
                        }
                        // URL, orderId and Msg default to empty, but Status is required. Without
                        // it a JSONException is thrown and reported as a failed payment.
                        String Status = jsonObject.getString("Status");
                        // Status is compared as a string; org.json's getString also converts a
                        // numeric 1 to "1", so both forms match.
                        if ("1".equals(Status)) {
                            LogUtil.w("支付跳转==" + payUrl);
                            dialog.dismiss();
                            //跳转到支付界面
                            Intent payIntent = new Intent(activity, MorePay.class);
                            payIntent.putExtra("payUrl", payUrl);
                            payIntent.putExtra("orderId", orderId);
                            payIntent.putExtra("payMent", payMent);
                            payIntent.putExtra("paySku", sku);
                            activity.startActivity(payIntent);

                        } else if ("2".equals(Status)) {
                            Toast.makeText(activity, Msg, Toast.LENGTH_LONG).show();
                            // For Status 2 the server's message is shown, then the real-name
                            // dialog is opened through the SDK singleton; its listener only logs
                            // the adult flag and the age.
                            UgameSDK.getInstance().getRealResult(activity, new RealNameListener() {
                                @Override
                                public void gameSuccess(Boolean adult, int age) {
                                    LogUtil.e("实名验证结果:" + adult + "年龄：" + age);
                                }

                                @Override
                                public void userSuccess() {

                                }

                                @Override
                                public void fail() {

                                }

                                @Override
                                public void LoginSuccess() {

                                }

                            });
                        } else if ("3".equals(Status)) {
                            // Status 3 only shows the server's message, and the listener isn't
                            // called.
                            Toast.makeText(activity, Msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "支付失败,请联系客服", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        payListener.error("支付失败");
                    }

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click, using the same names as showDialog.
        if (v.getId() == MResource.getIdByName(activity, "id", "weixin")) {
            dialog.dismiss();
            requestPayUrl(1);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "alipay")) {
            dialog.dismiss();
            requestPayUrl(2);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_cancel")) {
            // Only the cancel view tells the listener right away; the payment paths report later
            // through requestPayUrl or notifyPayResult.
            dialog.dismiss();
            payListener.error("取消支付");
        } else {
            dialog.dismiss();
        }
    }
}
