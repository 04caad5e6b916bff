/*
 * Payment handler that first asks a server to consume the player's existing balance, and falls
 * back to a YSDK recharge only when that reply is not SUCCESS. pay stores the JSON param and
 * listener; doPay then runs on the UI thread, parses the order, shows a progress dialog and sends
 * the consume request. After a recharge, the SDK callback posts to a Handler that retries the
 * consume request. Most outcomes end in afterPay, which reports to DYIAPMgr and clears the
 * listener so the next request is accepted. Credentials for the request come from setParams after
 * login.
 */
package com.belbevo.open.common;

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

@SuppressLint("HandlerLeak")
public class DYIAPHandlerOpen implements DYIAPMgr.DYIAPHandler {
	private static String TAG = "DYIAPHandlerOpen";
	private static DYIAPHandlerOpen mInstance = null;
	/**
	 * JSON order passed to pay; kept so afterPay can echo it back in the success or failure
	 * callback.
	 */
	private String   	mPayParam    = "";
	/**
	 * Also serves as a busy flag: -1 means idle, and init and pay reject new calls while it holds
	 * a listener.
	 */
	private int	 	 	mListener    = -1;
	private YSDKApi    	mUnipayAPI      = null;    // 支付api

	/**
	 * Endpoint for the consume request built in tryConsumeDYB.
	 */
	private String S_NOTIFY_URL = "http://pay.example:9999/Payment/payment/tencentpaycallback";
	/**
	 * Shown by sdkPay and dismissed by afterPay or by the flag-3100 branch of the pay callback.
	 */
	ProgressDialog mPDialog    = null;

	// 以下p字段为调用发货相应使用到的必要字段
    private String mOrderId    = "";
    private String mProductId  = "";
    private String mProductName = "";
    private String mProductDesc = "";
    private String mProductPrice = "";
    /**
     * userId through pfKey are filled by setParams from the stored login result and stay empty
     * until a login succeeds.
     */
    private String userId = "";
    private String userKey = "";
    private String payToken = "";
    private String sessionId = "";
    private String sessionType = "";
    private String zoneId = "";

    private String pf = "";
    private String pfKey = "";
    private String acctType = "";

    PayListener mUnipayStubCallBack     = null;
    Handler     mUnipayhandler   = null;

	public static DYIAPHandlerOpen getInstance() {
		if ( mInstance == null ) {
			mInstance = new DYIAPHandlerOpen();
		}
		return mInstance;
	}
	
	@Override
	public void init(String param, int listener) {
		// A second init while an init or pay is in flight fails at once with the new listener,
		// leaving the pending one untouched.
		if ( mListener != -1 ) {
			DYIAPMgr.onInitFail(param, listener);
		}
		else {
			mListener = listener;
			DYThreadHelper.runOnUIThread(mInstance, "doInit", param);
		}
	}
	
	/**
	 * sdkInit must run before any pay, so that the Handler and PayListener exist; resetting
	 * mListener lets pay proceed.
	 */
	public void doInit(String param) {
		sdkInit();
		DYIAPMgr.onInitSucc(param, mListener);
		mListener = -1;
	}

	@Override
	public void pay(String param, int listener) {
		// Same busy check as init: an overlapping pay fails at once without touching mPayParam.
		if ( mListener != -1 ) {
			DYIAPMgr.onPayFail(param, listener);
		}
		else {
			mPayParam = param;
			mListener = listener;
			DYThreadHelper.runOnUIThread(mInstance, "doPay", param);
		}
	}
	
	public void doPay(String param) {
		sdkPay();
	}

	@Override
	public void query(String param, int listener) {
	}

	@Override
	public void refund(String param, int listener) {
	}
	
	/**
	 * Exit point for payment outcomes. It notifies DYIAPMgr with the stored param and listener,
	 * then resets both and dismisses the progress dialog, leaving the handler idle.
	 */
	private void afterPay(boolean isSucc) {
		if ( isSucc ) {
			Toast.makeText(BelbeVo.theActivity, "支付成功", Toast.LENGTH_LONG).show();
			DYIAPMgr.onPaySucc(mPayParam, mListener);
		}
		else {
			DYIAPMgr.onPayFail(mPayParam, mListener);
		}
		
		// Cleared only after notifying, because the callbacks above need the listener and param.
		mListener = -1;
		mPayParam = "";
		if ( mPDialog != null ) {
			mPDialog.dismiss();
			mPDialog = null;
		}
	}

	private void sdkInit() {
		// Created on the UI thread during doInit. sendEmptyMessage leaves arg1 at 0, so messages
		// posted by the pay callback always take the consume branch, and the HTTP reply decides
		// success.
		mUnipayhandler = new Handler() {
			@Override
			public void handleMessage( Message msg ) {
				if ( msg.arg1 == 0 ) {
					tryConsumeDYB(new DYHttpMgr.DYHttpHandler() {
						@Override
						public void handleMessage(Message msg) {
							boolean isSucc = false;
							if ( msg.what == DYHttpMgr.ON_RESP_SUCC ) {
								// Only a body equal to SUCCESS, ignoring case, counts; an HTTP
								// failure or any other body fails the payment.
								isSucc = getRespData().equalsIgnoreCase("SUCCESS");
							}
				    		afterPay(isSucc);
						}
					});
				}
				else {
		    		afterPay(false);
				}
			}
		};

		mUnipayStubCallBack = new PayListener() {
			@Override
			public void OnPayNotify(PayRet ret) {
				// Under ret 0, only payState -1 or 0 leads to the server consume; every other
				// state fails the payment.
				if ( ret.ret == 0 ) {
					switch ( ret.payState ) {
					case -1:
					case 0:
						mUnipayhandler.sendEmptyMessage(0);
						break;
					default:
			    		afterPay(false);
						break;
					}
				}
				else {
					switch (ret.flag) {
					// Flag 3100 is reported to DYLoginMgr as a logout and only closes the progress
					// dialog; every other flag fails the payment.
					case 3100:
						DYLoginMgr.onLogoutSucc("", -1);
						if ( mPDialog != null ) {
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

	/**
	 * Sends the credentials from setParams plus mOrderId, so setParams and sdkPay must both have
	 * run first; the fixed org_loc entry goes with them.
	 */
	private void tryConsumeDYB(DYHttpMgr.DYHttpHandler handler) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("session_id", sessionId);
		param.put("session_type", sessionType);
		param.put("org_loc", "/mpay/pay_m");
		param.put("openid", userId);
		param.put("openkey", userKey);
		param.put("pay_token", payToken);
		param.put("pf", pf);
		param.put("pfkey", pfKey);

		param.put("order_id", mOrderId);

		DYHttpMgr.get(S_NOTIFY_URL, param, handler);
	}

	/**
	 * Joins entries as key=value separated by &, then drops the trailing &; order follows HashMap
	 * iteration, so {a=1, b=2} may give a=1&b=2 or b=2&a=1, and an empty map gives "".
	 */
	public String mapToString(HashMap<String, String> encodeMap) {
		StringBuffer strBuff = new StringBuffer();
		for (Map.Entry<String, String> entry : encodeMap.entrySet()) {
			strBuff.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}

		if(strBuff.length() > 0) {
			strBuff.deleteCharAt(strBuff.length() - 1);
		}

		return strBuff.toString();
	}

	/**
	 * Malformed JSON fails the payment before any dialog appears.
	 */
	private void sdkPay() {
		Log.i(TAG, mPayParam);
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(mPayParam);
		} catch (JSONException e) {
			e.printStackTrace();
			afterPay(false);
			return;
		}
		mPDialog = ProgressDialog.show(BelbeVo.theActivity, "", "正在尝试使用DY币支付...", true);
		
		// optString yields "" for missing keys; name then defaults to BelbeVo, and desc defaults
		// to the name.
		mOrderId    	= jObj.optString("orderId");
		mProductId 	= jObj.optString("id");
		mProductName = jObj.optString("name");
		if ( mProductName.length() <= 0 ) mProductName = "BelbeVo";
		mProductDesc = jObj.optString("desc");
		if ( mProductDesc.length() <= 0 ) mProductDesc = mProductName;
		mProductPrice = jObj.optString("price");

		// First attempt spends the existing balance. An HTTP success whose body is anything other
		// than SUCCESS falls through to tryLaunchPay, while an HTTP failure ends the payment.
		tryConsumeDYB(new DYHttpMgr.DYHttpHandler() {
			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == DYHttpMgr.ON_RESP_SUCC ) {
					if ( getRespData().equalsIgnoreCase("SUCCESS") ) {
			    		afterPay(true);
					}
					else {
						tryLaunchPay();
					}
				}
				else {
		    		afterPay(false);
				}
			}
		});
	}
	
	/**
	 * Encodes the app icon as PNG bytes for the recharge call and requests the price times ten,
	 * rounded: price "6" gives 60, and "0.99" gives round(9.9) = 10. An empty or non-numeric price
	 * makes Double.valueOf throw NumberFormatException.
	 */
	private void tryLaunchPay() {
		Bitmap bmp = BitmapFactory.decodeResource(BelbeVo.theActivity.getResources(), R.drawable.icon_pantao);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] appResData = baos.toByteArray();

		long rechargeCount = Math.round(Double.valueOf(mProductPrice) * 10);
		YSDKApi.recharge(zoneId, String.valueOf(rechargeCount), false, appResData, "ysdkExt", mUnipayStubCallBack);
	}
	
	/**
	 * Runs after a successful login. For "wx", the access token is sent as openkey with one
	 * session id/type pair; any other type sends the pay token with another pair. zoneId is always
	 * "1". Nothing changes while no login result is stored.
	 */
	public void setParams(String loginType) {
		JSONObject jObj = DYLoginHandlerOpen.getInstance().getLoginRet();
	    if ( jObj != null ) {
	    	userId     	= jObj.optString("open_id");
	    	if ( loginType.equalsIgnoreCase("wx") ) {
	    		userKey = jObj.optString("access_token");
	    		sessionId = "hy_gameid";
	    		sessionType = "wc_actoken";
	    	}
	    	else {
	    		userKey  	= jObj.optString("pay_token");
	    		sessionId = "openid";
	    		sessionType = "kp_actoken";
	    	}
		    payToken	    = jObj.optString("pay_token");
		    zoneId 			= "1";  //serverId
	        pf		        = jObj.optString("pf");
	        pfKey 			= jObj.optString("pf_key");
	    }
	}

}
