/*
 * Connects Unity calls to UgameSDK and sends the results back to a named Unity object through
 * UnitySendMessage. Init stores the activity and the receiver name and starts the SDK; every other
 * method does nothing until Init has supplied a non-null activity. Each SDK call is posted to the
 * UI thread. Its callbacks log the outcome and forward it as a message such as LoginSuccess,
 * LoginFailed or one of the NV results, unless the receiver name is empty. All three login methods
 * share the same two message names, so Unity cannot tell from the message which login produced it.
 */
package com.game.higameunity;

import android.app.Activity;
import android.util.Log;

import com.dalvarex.gp.UgameSDK;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.unity3d.player.UnityPlayer;

public class LibMain {

    /**
     * Set only by Init; while it is null, every public method returns at once.
     */
    private Activity _mainActivity = null;
    /**
     * Name of the Unity object that receives messages; left empty, results are only written to the
     * log.
     */
    String _delegateName="";
    /**
     * Calling Init again replaces both fields. A null activity is stored as well, which turns the
     * other methods off and skips SDK initialization.
     */
    public void Init(Activity context,String delegateName) {
        _mainActivity = context;
        _delegateName = delegateName;
        if (_mainActivity != null) {
            UgameSDK.sdkInitialize(_mainActivity);
        }
    }

    public void Login()
    {
        if (_mainActivity == null) {return;}
    	// runOnUiThread runs the block at once when already on the UI thread, and otherwise queues
    	// it, so Login returns before the SDK is called.
    	_mainActivity.runOnUiThread(() -> {
            UgameSDK.getInstance().login(_mainActivity, new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String data) {
                    Log.i("登录","Success："+data);
                    // An empty receiver name suppresses the message; the log line above is still
                    // written.
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "LoginSuccess", data);
                    }
                }

                @Override
                public void onLoginFailed(String data) {
                    Log.e("登录","Failed："+data);
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "LoginFailed", data);
                    }
                }
            });
        });
    }
    /**
     * Same flow and message names as Login, but through OneClickLogin.
     */
    public void LoginOneButton()
    {
        if (_mainActivity == null) {return;}
        _mainActivity.runOnUiThread(() -> {
            UgameSDK.getInstance().OneClickLogin(_mainActivity, new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String data) {
                    Log.i("一键登录","Success："+data);
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "LoginSuccess", data);
                    }
                }

                @Override
                public void onLoginFailed(String data) {
                    Log.e("一键登录","Failed："+data);
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "LoginFailed", data);
                    }
                }


            });
        });
    }
    /**
     * loginParams is handed to RoleLogin unchanged; success and failure use the same messages as
     * the other logins.
     */
    public void LoginByRole(String loginParams){
        if (_mainActivity == null) {return;}
        _mainActivity.runOnUiThread(() -> {
            UgameSDK.getInstance().RoleLogin(_mainActivity, loginParams, new OnLoginListener() {
                @Override
                public void onLoginSuccessful(String data) {
                    Log.i("角色登录","Success："+data);
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "LoginSuccess", data);
                    }
                }

                @Override
                public void onLoginFailed(String data) {
                    Log.e("角色登录","Failed："+data);
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "LoginFailed", data);
                    }
                }
            });
        });
    }
    /**
     * Passes the role and server details to checkFailBill. The callback ignores code, msg and
     * orderInfo, so nothing is sent to Unity.
     */
    public void SelectRole(String roleid, String rolename, String severid, String severname) {
        if (_mainActivity == null) {return;}
        _mainActivity.runOnUiThread(() -> {
            UgameSDK.getInstance().checkFailBill(_mainActivity, roleid, rolename, severid, severname, (code, msg, orderInfo) -> {

            });
        });
    }
    /**
     * Starts real-name verification; each of its four outcomes becomes a separate message
     * (NVLoginSuccess, NVUserSuccess, NVGameSuccess, NVFail), with a payload only for
     * NVGameSuccess.
     */
    public void NameVerify()
    {
        if (_mainActivity == null) {return;}
    	_mainActivity.runOnUiThread(() -> {
            //调用实名认证
            UgameSDK.getInstance().getRealResult(_mainActivity, new RealNameListener() {
                @Override
                public void LoginSuccess() {
                    Log.i("实名认证","LoginSuccess");
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "NVLoginSuccess", "");
                    }
                }

                @Override
                public void userSuccess() {
                    Log.i("实名认证","UserSuccess");
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "NVUserSuccess", "");
                    }
                }

                @Override
                public void gameSuccess(Boolean isAdult,int ageGrade) {
                    Log.i("实名认证","gameSuccess");
                    if(!_delegateName.equals("")) {
                        // The payload joins the two values with a comma: an adult with ageGrade 18
                        // gives "true,18".
                        UnityPlayer.UnitySendMessage(_delegateName, "NVGameSuccess", isAdult.toString()+","+String.valueOf(ageGrade));
                    }
                }
                //实名认证失败时回调
                @Override
                public void fail() {
                    Log.e("实名认证","fail");
                    if(!_delegateName.equals("")) {
                        UnityPlayer.UnitySendMessage(_delegateName, "NVFail", "");
                    }
                }
            });
        });

    }

    /**
     * Forwards to the SDK's onDestroy only after Init has supplied an activity; the stored
     * activity and name are not cleared.
     */
    public void Destory() {
        if (_mainActivity != null)
        {
            UgameSDK.getInstance().onDestroy();
        }
    }
}
