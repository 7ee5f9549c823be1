/*
 * Holds one shared SDK object that starts and binds the floating-view service, sets up device and
 * analytics data, and forwards login, payment, real-name and health-tip calls to dialogs and
 * activities. sdkInitialize must run first with an Activity: it stores that Activity statically
 * and builds the instance. The instance's constructor binds the service and calls initSDK, which
 * ends in initUData. The service handles and floatView arrive later through the ServiceConnection,
 * so methods that use them see null until the bind completes. onDestroy clears the instance so
 * that the next sdkInitialize builds a new one.
 */
package com.dalvarex.gp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.dalvarex.gp.floatview.FloatViewController;
import com.dalvarex.gp.listener.IFuntionCheck;
import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.OnUpGradeListener;
import com.dalvarex.gp.listener.PayListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.ui.HealthTipsDialog;
import com.dalvarex.gp.ui.LoginDialog;
import com.dalvarex.gp.ui.RealNameDialog;
import com.dalvarex.gp.utils.ButtonUtil;
import com.dalvarex.gp.utils.LanucherMonitor;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UgameUtil;

import java.util.HashMap;

/**
 * Description :  SDK初始化和悬浮窗
 */
public class UgameSDK {
    public Context context = null;
    private static Activity mActivity;
    private SharedPreferences preferences;
    public OnFloatLintener onFloatLintener;
    public RealNameListener onRealNameListener;
    /**
     * Shared singleton, cleared by onDestroy and rebuilt by sdkInitialize whenever it is null or
     * has no context.
     */
    private static UgameSDK instance;
    /**
     * Set only in onServiceConnected and cleared on disconnect; the null checks in the float
     * methods rely on this.
     */
    private FloatViewService mFloatViewService;
    private FloatViewController floatView;//浮动窗口控制
    private int type = 0;
    /**
     * Set by checkFailBill; onResume shows the floating view only once this is true.
     */
    public boolean isChoolse = false;


    /**
     * Description : 执行SDK的初始化操作
     * 在主Activity的OnCreate()中执行
     */
    public UgameSDK(Context context) {
        // With a null context the constructor returns with every field unset and initSDK skipped;
        // sdkInitialize keeps this object only until it is called with an Activity.
        if (context == null) {
            return;
        }
        this.context = context;
        // Starting as well as binding keeps the service running after an unbind, until stopService
        // in destroy. Any failure here is ignored, and initSDK still runs.
        try {
            Intent intent = new Intent(this.context, FloatViewService.class);
            this.context.startService(intent);
            this.context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        initSDK(context);

    }

    /**
     * If sdkInitialize was never called, mActivity is null here and the instance built has no
     * context, until sdkInitialize replaces it.
     */
    public static UgameSDK getInstance() {
        if (instance == null) {
            synchronized (UgameSDK.class) {
                if (instance == null) {
                    sdkInitialize(mActivity);
                }
            }
        }
        return instance;
    }

    /**
     * Every call updates mActivity, even when the existing instance is kept.
     */
    public static UgameSDK sdkInitialize(Activity activity) {
        mActivity = activity;
        // An instance built with a null context, as getInstance does before any Activity is known,
        // is replaced here rather than kept.
        if (instance == null || instance.context == null) {
            synchronized (UgameSDK.class) {
                if (instance == null || instance.context == null) {
                    instance = new UgameSDK(activity);
                    LogUtil.k("20180124,Version=1.0.4");
                }
            }
        }


        return instance;
    }

    /**
     * @descript 悬浮球服务接口
     */

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.k("init,成功连接服务");
            // 通过服务传回的IBinder实例取得服务
            FloatViewService.FloatViewServiceBinder binder = (FloatViewService.FloatViewServiceBinder) service;
            mFloatViewService = binder.getService();
            // The binder is cast both to the service's binder type and to OnFloatLintener, so the
            // service must return an object of both types.
            onFloatLintener = (OnFloatLintener) binder;
            LogUtil.k("init,成功连接服务" + onFloatLintener);
            LogUtil.k("UgameSDK mFloatViewService==" + mFloatViewService);
            // floatView gets the Activity that sdkInitialize stored most recently at the moment
            // the connection completes.
            floatView = new FloatViewController(mActivity, mFloatViewService);
        }

        public void onServiceDisconnected(ComponentName className) {
            LogUtil.k("init,连接服务失败");
            mFloatViewService = null; //不能够接收到service时，的处理
        }
    };


    /**
     * Description : 初始化SDK的方法
     */
    public void initSDK(Context context) {
        LogUtil.d("init == 2022-1-18 14:34:22");
        Log.e("iiu_kong", "initSDK context=" + context.toString());
        Log.e("iiu_kong", "initSDK context PackageName=" + context.getPackageName());
        UgameUtil.uInitialize(context);
        Log.e("iiu_kong", "IMEI =" + UgameUtil.getIMEI(context));
        Log.e("iiu_kong", "Android Id =" + UgameUtil.getAndroidId(context));
        Log.e("iiu_kong", "UA =" + UgameUtil.getUA());
        Log.e("iiu_kong", "SystemVersion =" + UgameUtil.getSystemVersion());
        Log.e("iiu_kong", "SystemModel =" + UgameUtil.getSystemModel());
        Log.e("iiu_kong", "DeviceBrand =" + UgameUtil.getDeviceBrand());
        //监听桌面管理类
        LanucherMonitor.LanucherInitialize((Activity) context);

        try {
            LogUtil.d("检测是否开启巨量引擎收集数据");

            //巨量引擎的App Id从资源ugame_tt_id读取，为空则不开启
            String ttAppId = context.getResources().getString(MResource.getIdByName(context, "string", "ugame_tt_id"));
            if (ttAppId.isEmpty()) {
                LogUtil.d("无需开启巨量引擎收集数据");
            } else {
                LogUtil.d("巨量引擎初始化开始");
                LogUtil.d("巨量引擎App Id : " + ttAppId);


                //1.创建一个InitConfig
                final InitConfig config = new InitConfig(ttAppId, "hiGame");
                //2.设置上报地址配置
                config.setUriConfig(0);
                //3.拦截内部日志输出
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String s, Throwable throwable) {
                        // AppLog内部Log输出
                    }
                });
                //4.开启游戏时长统计
                config.setEnablePlay(true);
                //5.关闭ab测试功能
                config.setAbEnable(false);

                config.setAutoStart(true);
                //6.初始化AppLog
                AppLog.init(context, config);
                LogUtil.d("巨量引擎初始化结束");


                //设置动态公参
                HashMap<String, Object> params = new HashMap<>();
                params.put("level", 8);
                params.put("gender", "female");
                AppLog.setHeaderInfo(params);

                // Tells UgameUtil that AppLog was initialized; the flag is not set when analytics
                // are skipped.
                UgameUtil.getInstance().RangersAppLogStatus = true;
            }
        } catch (Exception e) {
            LogUtil.d("发生异常,无需开启巨量引擎收集数据");
        }
        initUData(context);
        LogUtil.w("___init iiuData 之后");
    }


    /**
     * Description : 初始化基础数据
     */

    public void initUData(Context context) {
        LogUtil.d("initUData");
        UgameUtil.getInstance().changeLang(context);
        // It reads from the static mActivity rather than the context argument. preferences is
        // assigned only here and onResume reads it, so onResume needs initialization to have
        // finished.
        preferences = mActivity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
        UgameUtil.getInstance().getKeyhash(context);
        UgameUtil.getInstance().getUpGradeGame(context, new OnUpGradeListener() {
            public void success() {
                LogUtil.k("UgameSDK-initEd更新");
            }

            public void faile() {
                LogUtil.k("UgameSDK-initEd失败");
            }
        });

    }

    /**
     * Description : 悬浮窗
     */
    public void showFloatView(Activity activity, String userId) {
        // Rapid repeat calls are dropped, and the activity and userId arguments are not used.
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        showFloatingView();
    }

    public void morePay(String prePayUrl, String getOrderStatusUrl) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        //跳转到支付界面
        Intent payIntent = new Intent(mActivity, MorePay.class);
        payIntent.putExtra("payUrl", prePayUrl);
        payIntent.putExtra("sPcText", getOrderStatusUrl);
        mActivity.startActivity(payIntent);
    }

    public void goMorepay(final Activity activity, String sku, String userId, String roleId, String orderId, final PayListener payListener) {
        if (ButtonUtil.isFastDoubleClick()) {
            return;
        }
        // The PayChooser constructor shows its dialog itself.
        new PayChooser(activity, sku, userId, roleId, orderId, payListener);
    }

    public void destroy() {
        // The service is stopped only while connected. It is unbound from the context that bound
        // it; unbindService throws when nothing is bound, as on a second call, and that and any
        // other failure is swallowed.
        try {
            if (mFloatViewService != null)
                mActivity.stopService(new Intent(mActivity, FloatViewService.class));
            context.unbindService(mServiceConnection);
            hideFloatingView();
        } catch (Exception e) {
        }
    }


    public void getRealResult(Activity activity, RealNameListener loginListener) {
        // The user id comes from the "Login_Info" preferences, and an empty string is passed when
        // none was saved.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Login_Info", Activity.MODE_PRIVATE);
        String uid = sharedPreferences.getString("userId", "");
        Log.e("iiu_kong", "平台的用户ID:" + uid);
        new RealNameDialog(activity, uid, loginListener, "login");
    }

    public void openHealthTisp(Boolean forceFlag) {
        new HealthTipsDialog(mActivity, forceFlag);
    }

    public void openHealthTisp() {
        new HealthTipsDialog(mActivity);
    }

    /**
     * Description : 设置登录时可自登录
     */
    public void setAutoLoginStauts(Context context, boolean AutoLogin) {
        UgameUtil.getInstance().setAutoLoginStauts(context, AutoLogin);
    }

    public void OneClickLogin(final Activity activity, final OnLoginListener loginListener) {
        UgameUtil.getInstance().stopPlayGameTime();
        Log.e("iiu_kong", "OneClickLogin ");
        new LoginDialog(activity, loginListener);
    }

    public void RoleLogin(final Activity activity, String loginParams, final OnLoginListener loginListener) {
        UgameUtil.getInstance().stopPlayGameTime();
        Log.e("iiu_kong", "RoleLogin ");
        new LoginDialog(activity, loginParams, loginListener);
    }

    /**
     * Description : 显示登录对话框
     */
    public void login(final Activity activity, final OnLoginListener loginListener) {
        UgameUtil.getInstance().stopPlayGameTime();
        Log.e("iiu_kong", "login activity=" + activity.toString());
        // The listener, service and floatView passed here are null if the service has not
        // connected yet.
        new LoginDialog(activity, loginListener, onFloatLintener, mFloatViewService, floatView);
    }


    //支付前检测游戏是否开放还原订单
    public void checkFailBill(Activity activity, String roleId, String roleName, String serverId, String
            serverName, IFuntionCheck checkLintener) {
        UgameUtil.getInstance().checkFuction(roleId, roleName, serverId, serverName, checkLintener, mFloatViewService, floatView);
        isChoolse = true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Description : 隐藏浮点窗口
     */
    public void hideFloatingView() {
        LogUtil.k("mFloatViewService hide====" + mFloatViewService);
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }

    /**
     * Description : 显示浮点窗口
     */
    public void showFloatingView() {
        LogUtil.k("mFloatViewService====" + mFloatViewService);
        if (mFloatViewService != null) {
            mFloatViewService.showFloat();
        }
    }

    /**
     * Description : onStop 生命周期
     */
    public void onStop() {
        LogUtil.k("sdk onStop() onFloatLintener==" + onFloatLintener);
    }

    /**
     * Description : 游戏生命周期
     */
    public void onDestroy() {
        LogUtil.k("onDestroy");
        // The instance is cleared first so that the next sdkInitialize builds a fresh one. destroy
        // then stops and unbinds the service using the fields this object still holds.
        instance = null;
        UgameUtil.getInstance().clean();
        hideFloatingView();
        destroy();
    }

    public void onResume() {
        LogUtil.k("sdk onResume");
        // Resume and pause are reported to AppLog against the Activity last given to
        // sdkInitialize.
        AppLog.onResume(mActivity);
        String floatStatus = preferences.getString("floatStatus", "");
        String floatgiftStatus = preferences.getString("floatgiftStatus", "");
        // The view is shown only when the stored floatStatus is "0" and checkFailBill has run; any
        // other or missing status leaves it as it is.
        if ("0".equals(floatStatus)) {
            if (isChoolse) {
                showFloatingView();
            }
        }
    }


    public void onPause() {
        AppLog.onPause(mActivity);

    }

}
