/*
 * Login handler that wraps YSDK QQ and WeChat sign-in behind DYLoginMgr. init and login post work
 * to the UI thread only when mListener is -1, meaning idle. init registers the SDK listeners and
 * reports success at once; login either reuses the type saved in preferences or shows
 * DYLoginMainDlg to pick one. The SDK login callback reports to DYLoginMgr, stores the result and
 * pushes payment credentials into DYIAPHandlerOpen. enter records the current role in a
 * DYPlayerInfo, and logout uses its own listener.
 */
package com.belbevo.open.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class DYLoginHandlerOpen implements DYLoginMgr.DYLoginHandler {
	private static String TAG = "DYLoginHandlerOpen";
	private static DYLoginHandlerOpen mInstance = null;
	// Shared by init and login; any value other than -1 makes new init or login calls fail
	// immediately.
	private int				mListener = -1;
	private boolean 	mInited = false;
	private JSONObject mLoginRet = null;
	private String		mLoginType = "";
	private DYPlayerInfo mPlayerInfo = new DYPlayerInfo();
	// Set while a WeChat login is pending and cleared by the SDK login callback, so
	// tryNotifyWXFail can tell whether a result arrived.
	private boolean		mLoadingWX = false;
	private int				mLogoutListener = -1;

	public static DYLoginHandlerOpen getInstance() {
		if ( mInstance == null ) {
			mInstance = new DYLoginHandlerOpen();
		}
		return mInstance;
	}
	
	public boolean isInited() {
		return mInited;
	}
	
	public JSONObject getLoginRet() {
		return mLoginRet;
	}
	
	@Override
	public void init(String param, int listener) {
		if ( mListener != -1 ) {
			DYLoginMgr.onInitFail(param, listener);
		}
		else {
			mListener = listener;
			DYThreadHelper.runOnUIThread(mInstance, "doInit", param);
		}
	}
	
	public void doInit(String param) {
		sdkInit(param);
	}

	@Override
	public void login(String param, int listener) {
		if ( mListener != -1 ) {
			DYLoginMgr.onLoginFail(param, listener);
		}
		else {
			mListener = listener;
			DYThreadHelper.runOnUIThread(mInstance, "doLogin", param);
		}
	}
	
	public void doLogin(String param) {
		sdkLogin(param);
	}

	@Override
	public void updateEvent(String param, int listener) {
	}

	@Override
	public void logout(String param, int listener) {
		// Logout skips the busy check and keeps its listener apart from mListener, so it can run
		// during a pending login.
		mLogoutListener = listener;
		DYThreadHelper.runOnUIThread(mInstance, "doLogout", param);
	}
	
	public void doLogout(String param) {
		sdkLogout(param);
	}

	@Override
	public void enter(String param, int listener) {
		DYThreadHelper.runOnUIThread(mInstance, "doEnter", param);
	}
	
	// Maps regionId and regionName to zone fields and copies the role fields; missing keys become
	// "", and unparsable JSON leaves the previous player info unchanged.
	public void doEnter(String param) {
		try {
			JSONObject jObj = new JSONObject(param);
			String zoneId = jObj.optString("regionId");
			String zoneName = jObj.optString("regionName");
			String roleId = jObj.optString("roleId");
			String roleName = jObj.optString("roleName");
			String roleLevel = jObj.optString("roleLevel");
			String roleVipLevel = jObj.optString("roleVipLevel");
			mPlayerInfo.reset(zoneId, zoneName, roleId, roleName, roleLevel, roleVipLevel);			
		}
		catch (Exception ex) {
		}
	}
	
	public DYPlayerInfo getPlayerInfo() {
		return mPlayerInfo;
	}

	private void sdkInit(String param) {
		UserListener qqUserListener = new UserListener() {
			@Override
			public void OnWakeupNotify(WakeupRet ret) {
				Log.i(TAG, "OnWakeupNotify: " + ret.toString());
			}

			@Override
			public void OnRelationNotify(UserRelationRet relationRet) {
				Log.i(TAG, "OnRelationNotify: " + relationRet.toString());
			}

			@Override
			public void OnLoginNotify(UserLoginRet ret) {
				Log.i(TAG, "OnLoginNotify: " + ret.toString());
				// Any login result, success or failure, ends the pending WeChat state, which stops
				// tryNotifyWXFail from reporting a second failure.
				mLoadingWX = false;
				switch (ret.flag) {
				case 0: {
					// Flag 0 builds two objects: the full token set kept for payment, and a
					// smaller name/token/param object for the caller. A JSON error is only logged,
					// so the callback still fires with whatever was put.
					JSONObject jObj = new JSONObject();
					JSONObject jOutObj = new JSONObject();

					try {
						jObj.put("open_id", ret.open_id);
						jObj.put("pf", ret.pf);
						jObj.put("pf_key", ret.pf_key);
						jObj.put("platform", ret.platform);

						String accessToken = ret.getAccessToken();
						String refreshToken = ret.getRefreshToken();
						String payToken = ret.getPayToken();
						jObj.put("access_token", accessToken);
						jObj.put("refresh_token", refreshToken);
						jObj.put("pay_token", payToken);
						jObj.put("create_timestamp", ret.create_timestamp);
						jObj.put("update_timestamp", ret.update_timestamp);
						
						// 返回服务器
						jOutObj.put("name", ret.open_id);
						jOutObj.put("token", accessToken);
						jOutObj.put("param", mLoginType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// setParams reads mLoginRet, so it must come after the assignment above it.
					DYLoginMgr.onLoginSucc(jOutObj.toString(), mListener);
					mListener = -1;
					mLoginRet = jObj;
					DYIAPHandlerOpen.getInstance().setParams(mLoginType);
					break;
				}
				// Flags 1004 and 2000 show a toast, forget the saved login type so the next login
				// shows the picker, and fail at once.
				case 1004: {
					Toast.makeText(BelbeVo.theActivity, "QQ未安装", Toast.LENGTH_LONG).show();
					BelbeVo.thePrefs.edit().remove("last_login_type").commit();
					DYLoginMgr.onLoginFail("", mListener);
					mListener = -1;
					break;
				}
				case 2000: {
					Toast.makeText(BelbeVo.theActivity, "微信未安装", Toast.LENGTH_LONG).show();
					BelbeVo.thePrefs.edit().remove("last_login_type").commit();
					DYLoginMgr.onLoginFail("", mListener);
					mListener = -1;
					break;
				}
				default: {
					// Other flags fail after one second, and only if nothing else has cleared
					// mListener by then.
					tryNotifyLoginFailedDelayed(1000);
					break;
				}
				}

			}
		};

		BuglyListener qqBuglyListener = new BuglyListener() {
			@Override
			public String OnCrashExtMessageNotify() {
				Log.e(TAG, "OnCrashExtMessageNotify called");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strTime = formatter.format(new Date());
				return "new Upload extra crashing message for bugly on " +strTime;
			}
			@Override
			public byte[] OnCrashExtDataNotify() {
				return null;
			}
		};

		// The SDK is created and given the launch intent before the listeners are set; init
		// success is reported synchronously, before any login.
		YSDKApi.onCreate(BelbeVo.theActivity);
		YSDKApi.handleIntent(BelbeVo.theActivity.getIntent());
		YSDKApi.setUserListener(qqUserListener);
		YSDKApi.setBuglyListener(qqBuglyListener);
		DYLoginMgr.onInitSucc("", mListener);
		mListener = -1;
		mInited = true;
		YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
		    @SuppressWarnings("deprecation")
			@Override
		    public Bitmap caputureImage() {
		        View view = BelbeVo.theActivity.getWindow().getDecorView();
		        view.setDrawingCacheEnabled(true);
		        view.buildDrawingCache();
		        //获取屏幕整张图片
		        Bitmap bitmap = view.getDrawingCache();
		        //获取状态栏高度
		        Rect rect = new Rect();
		        view.getWindowVisibleDisplayFrame(rect);
		        // The top of the visible frame is taken as the status bar height to crop off.
		        int statusBarHeight = rect.top;

		        WindowManager windowManager = BelbeVo.theActivity.getWindowManager();
		        Display display = windowManager.getDefaultDisplay();
		        DisplayMetrics metrics = new DisplayMetrics();
		        display.getMetrics(metrics);

		        //获取屏幕宽和高
		        int width = metrics.widthPixels;
		        int height = metrics.heightPixels;
		        // With a 1080x1920 display and the frame top at 72, the crop starts at y=72 and is
		        // 1080x1848.
		        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
		        view.destroyDrawingCache();
		        view.setDrawingCacheEnabled(false);
		        return bmp;
		    }
		});

	}

	private void sdkLogin(String param) {
		// A saved type of wx or qq logs in directly; anything else, including the empty value
		// written by logout, shows the picker.
		String lastLoginType = BelbeVo.thePrefs.getString("last_login_type", "");
		if ( lastLoginType.equalsIgnoreCase("wx") ) {
			sdkLoginWX();
		}
		else if ( lastLoginType.equalsIgnoreCase("qq") ) {
			sdkLoginQQ();
		}
		else {
			DYLoginMainDlg dlg = new DYLoginMainDlg(BelbeVo.theActivity, R.style.dy_dialog_style);
			dlg.show();
		}
	}
	
	public void sdkLoginWX() {
		mLoginType = "wx";
		// Saved before the login starts, so a later sdkLogin reuses it; the failure paths remove
		// it again.
		BelbeVo.thePrefs.edit().putString("last_login_type", mLoginType).commit();
		YSDKApi.login(ePlatform.WX);
		mLoadingWX = true;
	}

	// One second after the call, a WeChat login still pending with a listener set is failed, the
	// saved type is cleared and the pending state ends.
	public void tryNotifyWXFail() {
		if ( mLoadingWX ) {
			new Handler() {
		        @Override public void handleMessage(Message msg) {
		        	if ( mLoadingWX ) {
		        		if ( mListener != -1 ) {
		    				mLoadingWX = false;
		    				BelbeVo.thePrefs.edit().remove("last_login_type").commit();
		    				DYLoginMgr.onLoginFail("", mListener);
		    				mListener = -1;
		    			}
		        	}
		        }
		    }.sendEmptyMessageDelayed(0, 1000);
		}
	}

	// mListener is read when the message runs, not when it is posted, so a login that succeeds
	// within the delay suppresses the failure.
	public void tryNotifyLoginFailedDelayed(long delayMillis) {
		new Handler() {
	        @Override public void handleMessage(Message msg) {
	        	if ( mListener != -1 ) {
					BelbeVo.thePrefs.edit().remove("last_login_type").commit();
					DYLoginMgr.onLoginFail("", mListener);
					mListener = -1;
				}
	        }
	    }.sendEmptyMessageDelayed(0, delayMillis);
	}

	public void sdkLoginQQ() {
		mLoginType = "qq";
		BelbeVo.thePrefs.edit().putString("last_login_type", mLoginType).commit();
		YSDKApi.login(ePlatform.QQ);
	}
	
	public void sdkLogout(String param) {
		YSDKApi.logout();
		// Writes an empty type instead of removing the key; sdkLogin treats both the same and
		// shows the picker.
		BelbeVo.thePrefs.edit().putString("last_login_type", "").commit();
		DYLoginMgr.onLogoutSucc(param, mLogoutListener);
	}

}
