/*
 * Routes a script's purchase through a server-side deduction request first, and falls back to a
 * YSDK recharge only when the server refuses. One singleton holds all state, and mListener doubles
 * as a busy flag: init and pay each reject a second request while one is pending, and afterPay
 * clears it. Calls must come in order: init builds the recharge callback and handler in sdkInit,
 * and setParams, called by the login handler after a successful login, fills the session fields
 * that every server request sends. pay parses the JSON parameter on the UI thread, shows a
 * progress dialog and asks the server to deduct. On a non-SUCCESS body it starts the recharge, and
 * the recharge callback asks the server again before reporting.
 */
package com.belbevo.open.qq;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYHttpMgr;
import com.belbevo.common.DYIAPMgr;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYThreadHelper;
import com.belbevo.hyqs.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** QQ腾讯平台的计费处理类，先尝试使用DY币支付。*/
@SuppressLint("HandlerLeak")
public class DYIAPHandlerQQ implements DYIAPMgr.DYIAPHandler {
    private static String TAG = "DYIAPHandlerQQ";

    private static DYIAPHandlerQQ mInstance = null;

    private String mPayParam = ""; // 该次支付的参数
    /**
     * -1 means no request is pending; any other value is the script listener of the init or pay in
     * progress.
     */
    private int mListener = -1; // 脚本的监听器

    private YSDKApi mUnipayAPI = null;

    /**
     * Every deduction request goes to this address, both the first try and the check after a
     * recharge.
     */
    private String S_NOTIFY_URL = "http://platform.pay.example:9999/Payment/payment/tencentpaycallback";

    ProgressDialog mPDialog = null;

    // params
    private String mOrderId = "";
    private String mProductId = ""; // 对应DY计费点ID
    private String mProductName = "";
    private String mProductDesc = "";
    private String mProductPrice = "";

    private String userId = ""; // 玩家id
    private String userKey = ""; // 玩家密钥
    private String payToken = "";
    private String sessionId = "";
    private String sessionType = "";
    private String zoneId = "";
    private String pf = ""; // 来源信息
    private String pfKey = ""; // 密钥

    private String acctType = "";

    public static DYIAPHandlerQQ getInstance() {
        if(mInstance == null) {
            mInstance = new DYIAPHandlerQQ();
        }
        return mInstance;
    }

    @Override
    public void init(String theParam, int theListener) {
        // If an init or pay is already pending, this call fails at once with its own listener and
        // leaves the pending one untouched.
        if(mListener != -1) {
            DYIAPMgr.onInitFail(theParam, theListener);
        }
        else {
            mListener = theListener;
            DYThreadHelper.runOnUIThread(mInstance, "doInit", theParam);
        }
    }

    public void doInit(String theParam) {
        sdkInit();

        // Success is reported as soon as sdkInit has built its callbacks; nothing here waits on
        // the SDK.
        DYIAPMgr.onInitSucc(theParam,mListener);
        mListener = -1;
    }

    @Override
    public void pay(String theParam, int theListener) {
        if(mListener != -1) {
            DYIAPMgr.onPayFail(theParam, theListener);
        }
        else {
            mPayParam = theParam;
            mListener = theListener;

            DYThreadHelper.runOnUIThread(mInstance, "doPay", theParam);
        }
    }

    /**
     * theParam is not read here; sdkPay works from mPayParam, which pay stored before posting this
     * call.
     */
    public void doPay(final String theParam) {
        sdkPay();
    }

    /**
     * Every pay attempt ends here. It reports to the stored listener, clears mListener so the next
     * init or pay is accepted, and closes the progress dialog shown by sdkPay.
     */
    private void afterPay(boolean pIsPaySucc)
    {
        if(pIsPaySucc){
            Toast.makeText(BelbeVo.theActivity, "支付成功", Toast.LENGTH_LONG).show();

            DYIAPMgr.onPaySucc(mPayParam, mListener);
        }
        else {
            DYIAPMgr.onPayFail(mPayParam,mListener);
        }

        mListener = -1;
        mPayParam = "";

        if(mPDialog != null){
            mPDialog.dismiss();
            mPDialog = null;
        }
    }

    @Override
    public void refund(String theParam, int theListener) {
        // 不支持退款
    }

    @Override
    public void query(String theParam, int theListener) {
        // do nothing
    }

    private void sdkInit() {
        // dybi开始回调
        mUnipayhandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The pay callback sends an empty message, so arg1 is 0 on that path and the
                // deduction is requested again; any other arg1 fails the payment.
                if(msg.arg1 == 0) {
                    // 给网站服发送通知
                    DYHttpMgr.DYHttpHandler netHandler = new DYHttpMgr.DYHttpHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            boolean pSucc = false;
                            if(msg.what == DYHttpMgr.ON_RESP_SUCC) {
                                // Only a body equal to SUCCESS, ignoring case, counts as paid; any
                                // other body or a failed request reports failure.
                                if(getRespData().equalsIgnoreCase("SUCCESS")) {
                                    pSucc = true;
                                }
                            }
                            afterPay(pSucc);
                        }
                    };
                    tryConsumeDYB(netHandler);
                }
                else {
                    afterPay(false);
                }
            }
        };

        // dybi结束回调
        mUnipayStubCallBack = new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {

                // A zero ret with payState -1 or 0 does not report success directly. It triggers a
                // second deduction request, so the server decides whether the recharge covered the
                // order.
                if (ret.ret == 0) {
                    switch (ret.payState) {
                        case -1:
                        case 0:
                            // 给网站服发送通知
                            mUnipayhandler.sendEmptyMessage(0);
                            break;

                        default:
                            afterPay(false);

                            break;
                    }
                }
                else
                {
                    switch (ret.flag) {
                        // Flag 3100 reports a logout to the login manager and closes the progress
                        // dialog without calling afterPay.
                        case 3100:
                            // 弹出登录界面
                            DYLoginMgr.onLogoutSucc("", -1);
                            if (mPDialog != null) {
                                mPDialog.dismiss();
                                mPDialog = null;
                            }
                            break;
                        default:
                            afterPay(false);

                            break;
                    }
                }
            }
        };
    }

    private void tryConsumeDYB(DYHttpMgr.DYHttpHandler pHandler) {
        // Session id, type and credentials come from setParams; before any login has run they are
        // still empty strings.
        HashMap<String, String> pParams = new HashMap<String, String>();
        pParams.put("session_id", sessionId);
        pParams.put("session_type", sessionType);
        pParams.put("org_loc", "/mpay/pay_m");
        pParams.put("openid", userId);
        pParams.put("openkey", userKey);
        pParams.put("pay_token" , payToken);
        pParams.put("pf",pf);
        pParams.put("pfkey",pfKey);
        pParams.put("order_id", mOrderId);
        // Sent as a GET. pHandler decides what the response means, so the same request serves both
        // the first try and the post-recharge check.
        DYHttpMgr.get(S_NOTIFY_URL,pParams,pHandler);
    }

    /**
     * 将HashMap转换为 key=value&key=value 形式的字符串
     *
     * @param encodeMap
     *            HashMap
     * @return String
     */
    public String mapToString(HashMap<String, String> encodeMap)
    {
        // Joins the entries in the map's iteration order, which a HashMap does not fix, and
        // appends keys and values as they are. For {a=1} it builds "a=1&" and then drops the
        // trailing ampersand to give "a=1"; an empty map gives an empty string.
        StringBuffer strBuff = new StringBuffer();

        for (Map.Entry<String, String> entry : encodeMap.entrySet())
        {
            strBuff.append(entry.getKey());
            strBuff.append("=");
            strBuff.append(entry.getValue());
            strBuff.append("&");
        }

        if (strBuff.length() > 0)
        {
            strBuff.deleteCharAt(strBuff.length() - 1);
        }

        return strBuff.toString();
    }

    private void sdkPay() {
        Log.i(TAG, mPayParam);

        JSONObject pObj = null;
        try {
            // A parameter that is not valid JSON fails at once, before any dialog is shown.
            pObj = new JSONObject(mPayParam);
        } catch (JSONException e) {
            e.printStackTrace();
            afterPay(false);
            return;
        }

        // The dialog is shown before the request and is closed only in afterPay or the 3100
        // branch.
        mPDialog = ProgressDialog.show(BelbeVo.theActivity, "", "正在尝试使用DY币支付...", true);
        mOrderId = pObj.optString("orderId");
        mProductId = pObj.optString("id");
        mProductName = pObj.optString("name");
        // An empty name falls back to BelbeVo, and an empty desc then falls back to the name.
        if(mProductName.length() <= 0) {
            mProductName = "BelbeVo";
        }
        mProductDesc = pObj.optString("desc");
        if(mProductDesc.length() <= 0) {
            mProductDesc = mProductName;
        }
        // The price is kept as text here; tryLaunchPay parses it as a number.
        mProductPrice = pObj.optString("price");

        DYHttpMgr.DYHttpHandler qqHandler = new DYHttpMgr.DYHttpHandler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == DYHttpMgr.ON_RESP_SUCC) {
                    // A SUCCESS body means the deduction covered the order; any other body is
                    // treated as too little balance and starts a recharge.
                    if(getRespData().equalsIgnoreCase("SUCCESS")) {
                        // 成功
                        afterPay(true);
                    } else {
                        // 不够钱
                        tryLaunchPay();
                    }
                }
                else {
                    afterPay(false);
                }
            }
        };
        tryConsumeDYB(qqHandler);
    }

    private void tryLaunchPay()
    {
        // The app icon is encoded as PNG at quality 100 and passed to the recharge call as its
        // resource data.
        Bitmap bmp = BitmapFactory.decodeResource(BelbeVo.theActivity.getResources(), R.drawable.icon_pantao);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();

        // 价格单位是元，乘以10换算成充值数量
        long pRechargeCount = Math.round(Double.valueOf(mProductPrice) * 10);
        // The result arrives in mUnipayStubCallBack, which exists only after init has run.
        YSDKApi.recharge(zoneId, String.valueOf(pRechargeCount), false, appResData, "ysdkExt", mUnipayStubCallBack);
    }

    PayListener mUnipayStubCallBack = null;

    Handler mUnipayhandler = null;

    /**
     * Called after each successful login with the chosen login type; if no login result is stored,
     * every field keeps its previous value.
     */
    public void setParams(String loginType) {
        JSONObject pObj = DYLoginHandlerQQ.getInstance().getLoginRet();
        if(pObj != null) {
            userId = pObj.optString("open_id");
            // A wx login uses access_token as the key, with session values hy_gameid and
            // wc_actoken; any other type uses pay_token, with openid and kp_actoken. pay_token is
            // also stored on its own in both cases.
            if(loginType.equalsIgnoreCase("wx")) {
                userKey = pObj.optString("access_token");
                sessionId = "hy_gameid";
                sessionType = "wc_actoken";
            }
            else {
                userKey = pObj.optString("pay_token");
                sessionId = "openid";
                sessionType = "kp_actoken";
            }
            payToken = pObj.optString("pay_token");

            // The zone is always 1, whatever zone DYPlayerInfo holds.
            zoneId = "1";
            pf = pObj.optString("pf"); // 来源信息
            pfKey = pObj.optString("pf_key"); // 密钥
        }
    }
}
