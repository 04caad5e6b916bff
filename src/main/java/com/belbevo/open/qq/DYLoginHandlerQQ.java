/*
 * Runs QQ and WeChat login through YSDK for the script-facing login manager, and passes each
 * successful login's credentials on to the payment handler. A singleton holds the state; mListener
 * serves init and login as a busy flag, while logout keeps its own listener and is never refused.
 * init registers the user, crash-report and screenshot callbacks on the UI thread and reports
 * success at once. login reuses the type saved under last_login_type, or shows DYLoginMainDlg when
 * none is saved. The result comes back through OnLoginNotify, which reports to the pending
 * listener, stores the login data and configures DYIAPHandlerQQ.
 */
package com.belbevo.open.qq;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYThreadHelper;
import com.belbevo.hyqs.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**登录QQ的适配器*/
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class DYLoginHandlerQQ implements DYLoginMgr.DYLoginHandler {
    private static String TAG = "DYLoginHandlerQQ";

    private static DYLoginHandlerQQ mInstance = null;

    // -1 means no init or login is waiting; OnLoginNotify and the delayed failure handlers reset
    // it after reporting.
    private int mListener = -1; // 脚本的监听器
    private boolean mInited = false;
    private JSONObject mLoginRetObj = null;
    // Set by sdkLoginQQ or sdkLoginWX before the SDK call. It is sent back to the script as param
    // and passed to DYIAPHandlerQQ.setParams.
    private String mLoginType = ""; // 将用户的选择记录下来
    private DYPlayerInfo mPlayerInfo = new DYPlayerInfo();
    // True from the start of a WeChat login until any login result arrives; tryNotifyWXFail reads
    // it to tell whether a result has come.
    private boolean mLoadingWX = false;
    private int mLogoutListener = -1; // 登出的监听器

    public static DYLoginHandlerQQ getInstance() {
        if(mInstance == null) {
            mInstance = new DYLoginHandlerQQ();
        }
        return mInstance;
    }

    public boolean isInited(){
        return mInited;
    }

    // Null until the first successful login; DYIAPHandlerQQ.setParams reads it to fill its request
    // fields.
    public JSONObject getLoginRet(){
        return mLoginRetObj;
    }

    @Override
    public void init(String theParam, int theListener) {
        // A second init or login while one is pending fails at once with the caller's listener.
        if(mListener != -1) {
            DYLoginMgr.onInitFail(theParam, theListener);
        }
        else {
            mListener = theListener;
            DYThreadHelper.runOnUIThread(mInstance, "doInit", theParam);
        }
    }

    // sdkInit reports success itself, so nothing follows it here.
    public void doInit(String theParam) {
        sdkInit();
    }

    @Override
    public void login(String theParam, int theListener) {
        if(mListener != -1) {
            DYLoginMgr.onLoginFail(theParam, theListener);
        }
        else {
            mListener = theListener;
            DYThreadHelper.runOnUIThread(mInstance, "doLogin", theParam);
        }
    }

    public void doLogin(String theParam) {
        sdkLogin(theParam);
    }

    @Override
    public void updateEvent(String theParam, int theListener) {
        // do nothing
    }

    @Override
    public void logout(String theParam, int theListener) {
        // Any earlier logout listener is overwritten without a busy check, so logout runs even
        // while a login is pending.
        mLogoutListener = theListener;
        DYThreadHelper.runOnUIThread(mInstance, "doLogout", theParam);
    }

    public void doLogout(String theParam) {
        sdkLogout(theParam);
    }

    @Override
    public void enter(String theParam, int theListener) {
        // No listener is kept; the call only records role data and reports nothing back.
        DYThreadHelper.runOnUIThread(mInstance, "doEnter", theParam);
    }

    public void doEnter(String theParam) {
        // A parse failure is caught and leaves mPlayerInfo as it was.
        try {
            JSONObject pObj = new JSONObject(theParam);

            String zoneId = pObj.optString("regionId");//服务器ID
            String zoneName = pObj.optString("regionName");//服务器名称
            String roleId = pObj.optString("roleId");//角色ID
            String roleName = pObj.optString("roleName");//角色名称
            String roleLevel = pObj.optString("roleLevel");//角色等级
            String roleVipLevel = pObj.optString("roleVipLevel");

            // 记录游戏内的信息
            mPlayerInfo.reset(zoneId,zoneName,roleId,roleName,roleLevel,roleVipLevel);
        }
        catch (Exception ex) {
        }
    }

    public DYPlayerInfo getPlayerInfo() {
        return mPlayerInfo;
    }

    private void sdkInit() {
        UserListener qqUserListener = new UserListener()
        {
            //用于监听唤醒结果
            @Override
            public void OnWakeupNotify(WakeupRet ret)
            {
                Log.i(TAG, "OnWakeupNotify: " + ret.toString());
            }

            // 用来监听好友关系
            @Override
            public void OnRelationNotify(UserRelationRet relationRet)
            {
                Log.i(TAG, "OnRelationNotify: " + relationRet.toString());
            }

            // 用来监听登录结果
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                Log.i(TAG, "OnLoginNotify: " + ret.toString());
                // Any login result ends the WeChat wait, so a tryNotifyWXFail timer firing later
                // does nothing.
                mLoadingWX = false;
                switch (ret.flag) {
                    case 0:
                    {
                        JSONObject pObj = new JSONObject();
                        JSONObject outObj = new JSONObject();
                        // If a put throws, the exception is only printed, and the partly built
                        // objects are still sent and stored below.
                        try {
                            pObj.put("open_id", ret.open_id);
                            pObj.put("pf", ret.pf);
                            pObj.put("pf_key", ret.pf_key);
                            pObj.put("platform", ret.platform);

                            String accessToken = ret.getAccessToken();
                            String refreshToken = ret.getRefreshToken();
                            String payToken = ret.getPayToken();

                            pObj.put("access_token", accessToken);
                            pObj.put("refresh_token", refreshToken);
                            pObj.put("pay_token", payToken);
                            pObj.put("create_timestamp", ret.create_timestamp);
                            pObj.put("update_timestamp", ret.update_timestamp);

                            // 拼出统一的json
                            outObj.put("name", ret.open_id);
                            outObj.put("token", accessToken);
                            outObj.put("param", mLoginType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 通知玩家已经登陆成功
                        DYLoginMgr.onLoginSucc(outObj.toString(), mListener);
                        mListener = -1;
                        // 记录下来登录的ret
                        mLoginRetObj = pObj;
                        // 设置支付参数
                        DYIAPHandlerQQ.getInstance().setParams(mLoginType);
                        break;
                    }

                    case 1004:
                        Toast.makeText(BelbeVo.theActivity, "QQ未安装", Toast.LENGTH_LONG).show();
                        // Removing the saved type makes the next login show the choice dialog
                        // instead of going straight to the same app again.
                        BelbeVo.thePrefs.edit().remove("last_login_type").commit();
                        DYLoginMgr.onLoginFail("", mListener);
                        mListener = -1;
                        break;
                    case 2000:
                        Toast.makeText(BelbeVo.theActivity, "微信未安装", Toast.LENGTH_LONG).show();
                        BelbeVo.thePrefs.edit().remove("last_login_type").commit();
                        DYLoginMgr.onLoginFail("", mListener);
                        mListener = -1;
                        break;
                    default:
                        // Any other flag fails the login after 1000 ms, but only if no later
                        // result has already reset mListener.
                        tryNotifyLoginFailedDelayed(1000);
                        break;
                }
            }
        };

        BuglyListener qqBuglyListener = new BuglyListener()
        {
            @Override
            public String OnCrashExtMessageNotify() {
                Log.e(TAG,"OnCrashExtMessageNotify called");

                // Supplies extra text for crash reports, stamped with the current local time; no
                // extra binary data is given.
                return "new Upload extra crashing message for bugly on " +
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return null;
            }
        };

        // The SDK is created and the launch intent handled before the listeners are registered.
        YSDKApi.onCreate(BelbeVo.theActivity);//初始化sdk
        YSDKApi.handleIntent(BelbeVo.theActivity.getIntent());//处理启动的Intent
        YSDKApi.setUserListener(qqUserListener);//注册用户回调函数，包括登录等。
        YSDKApi.setBuglyListener(qqBuglyListener);

        // Init is reported as successful right after registration, without waiting on any SDK
        // callback.
        DYLoginMgr.onInitSucc("", mListener);
        mListener = -1;
        mInited = true;

        YSDKApi.setScreenCapturer(new IScreenImageCapturer()
        {
            @Override
            public Bitmap caputureImage()
            {
                // The decor view's drawing cache is turned on only for this capture and turned off
                // again after the crop.
                View cv = BelbeVo.theActivity.getWindow().getDecorView();
                cv.setDrawingCacheEnabled(true);
                cv.buildDrawingCache();

                // 获取状态栏高度
                Rect rect = new Rect();
                cv.getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;

                WindowManager wm = BelbeVo.theActivity.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int screenWidth = outMetrics.widthPixels;
                int screenHeight = outMetrics.heightPixels;

                Bitmap bmp = cv.getDrawingCache();

                // 截掉状态栏部分
                bmp = Bitmap.createBitmap(bmp,0, statusBarHeight, screenWidth,
                        screenHeight - statusBarHeight);
                cv.destroyDrawingCache();
                cv.setDrawingCacheEnabled(false);

                return bmp;
            }
        });
    }

    private void sdkLogin(String theParam) {
        // A missing key and the empty string written by sdkLogout both lead to the choice dialog.
        String pLastLoginType = BelbeVo.thePrefs.getString("last_login_type","");
        if(pLastLoginType.equalsIgnoreCase("wx")) {
            sdkLoginWX();
        }
        else if(pLastLoginType.equalsIgnoreCase("qq")) {
            sdkLoginQQ();
        }
        else {
            DYLoginMainDlg pDlg = new DYLoginMainDlg(BelbeVo.theActivity,R.style.dy_dialog_style);
            pDlg.show();
        }
    }

    public void sdkLoginWX() {
        mLoginType = "wx";
        // The type is saved before the SDK call, so the next login goes straight to WeChat; commit
        // writes it synchronously.
        BelbeVo.thePrefs.edit().putString("last_login_type",mLoginType).commit();
        YSDKApi.login(ePlatform.WX);//第三方授权登录，QQ或WX
        mLoadingWX = true;
    }

    // Does nothing unless a WeChat login is loading when called. Otherwise, after one second, it
    // fails the login only if the wait is still on and a listener is still waiting, and clears the
    // saved type so the dialog shows next time.
    public void tryNotifyWXFail() {
        if(mLoadingWX) {
            // 如果1秒钟后还是loading的状态 那么就通知登录失败
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if(mLoadingWX && mListener != -1) {
                        mLoadingWX = false;
                        BelbeVo.thePrefs.edit().remove("last_login_type").commit();
                        DYLoginMgr.onLoginFail("", mListener);
                        mListener = -1;
                    }
                }
            }.sendEmptyMessageDelayed(0,1000);
        }
    }

    public void tryNotifyLoginFailedDelayed(long theTime) {
        // 延迟之后如果监听器还在 那么就通知登录失败
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(mListener != -1) {
                    BelbeVo.thePrefs.edit().remove("last_login_type").commit();
                    DYLoginMgr.onLoginFail("", mListener);
                    mListener = -1;
                }
            }
        }.sendEmptyMessageDelayed(0,theTime);
    }

    // Works like sdkLoginWX but for QQ, except that it leaves mLoadingWX as it is.
    public void sdkLoginQQ() {
        mLoginType = "qq";
        BelbeVo.thePrefs.edit().putString("last_login_type",mLoginType).commit();
        YSDKApi.login(ePlatform.QQ);//第三方授权登录，QQ或WX
    }

    public void sdkLogout(String theParam) {
        YSDKApi.logout();
        // Clears the saved type so the next login shows the choice dialog; the logout is reported
        // as successful without waiting on the SDK.
        BelbeVo.thePrefs.edit().putString("last_login_type","").commit();
        DYLoginMgr.onLogoutSucc(theParam, mLogoutListener);
    }
}
