/*
 * Runs one HTTP GET per call on a new thread and reports through a DYHttpHandler. It sends the
 * body as ON_RESP_SUCC, or an empty ON_RESP_FAIL on any non-200 status or exception. The handler's
 * Looper decides which thread hears the result. dispatchMessage stores a string payload before
 * normal handling, so getRespData can read the body there.
 */
package com.belbevo.common;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** 在后台线程发出HTTP GET请求，结果交给创建DYHttpHandler的线程。*/
public class DYHttpMgr {
	public static final int ON_RESP_SUCC = 1;
	public static final int ON_RESP_FAIL = 2;

	public static class DYHttpHandler extends Handler {
		private String mRespData = "";

		public String getRespData() {
			return mRespData;
		}

		@Override
		public void dispatchMessage(Message msg) {
			// ON_RESP_FAIL carries no object, so a failure leaves the previous body in mRespData.
			if ( msg.obj instanceof String ) {
				mRespData = (String) msg.obj;
			}
			super.dispatchMessage(msg);
		}
	}

	public static void get(final String url, final HashMap<String, String> params, final DYHttpHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String respData = null;
				HttpURLConnection conn = null;
				try {
					StringBuilder query = new StringBuilder();
					// Only values are URL-encoded, in map order: {a=1, b=x y} gives ?a=1&b=x+y. A
					// null map or value throws inside the try and ends as ON_RESP_FAIL.
					for (Map.Entry<String, String> entry : params.entrySet()) {
						query.append(query.length() > 0 ? "&" : "?").append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					conn = (HttpURLConnection) new URL(url + query).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) {
							body.write(buf, 0, n);
						}
						in.close();
						respData = body.toString("UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if ( conn != null ) {
						conn.disconnect();
					}
				}
				if ( respData != null ) {
					handler.obtainMessage(ON_RESP_SUCC, respData).sendToTarget();
				}
				else {
					handler.sendEmptyMessage(ON_RESP_FAIL);
				}
			}
		}).start();
	}
}
