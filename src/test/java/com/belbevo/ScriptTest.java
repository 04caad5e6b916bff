/*
 * Base for the script-facing tests: each test starts from cleared singletons, manager handlers and
 * YSDKApi statics, then a new activity whose onCreate installs new handlers. Results are read back
 * from the bridge log, one line per listener call. The main looper stays paused, so posted work
 * waits for idle() or awaitEvents. A local HTTP server answers pay callbacks with scripted bodies
 * and records their queries.
 */
package com.belbevo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYADMgr;
import com.belbevo.common.DYIAPMgr;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYShareMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

/** Starts BelbeVo afresh as Android does, and reads what the engine's scripts receive. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptTest {
	protected ActivityController<BelbeVo> mController;
	protected BelbeVo mActivity;
	protected final List<String> mPayQueries = new ArrayList<String>();
	private HttpServer mPayServer = null;

	@Before
	public void startApp() throws Exception {
		// Clearing each static mInstance keeps any handler object, with whatever it holds, from
		// carrying over from the previous test.
		for (String name : new String[] { "common.DYADHandlerOpen", "common.DYIAPHandlerOpen",
				"common.DYLoginHandlerOpen", "common.DYShareHandlerOpen", "common.DYCommonHandlerOpen",
				"qq.DYLoginHandlerQQ", "qq.DYIAPHandlerQQ" }) {
			Field instance = Class.forName("com.belbevo.open." + name).getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		DYADMgr.setHandler(null);
		DYIAPMgr.setHandler(null);
		DYLoginMgr.setHandler(null);
		DYShareMgr.setHandler(null);
		// YSDKApi keeps its listeners, player, login flag, answer switch and pay result in static
		// fields. These lines restore flag 0, logins answered and no pay result.
		YSDKApi.theUserListener = null;
		YSDKApi.theBuglyListener = null;
		YSDKApi.theScreenCapturer = null;
		YSDKApi.thePlayer = null;
		YSDKApi.theLoginFlag = 0;
		YSDKApi.theLoginAnswers = true;
		YSDKApi.thePayRet = null;
		// setup() runs create through resume, so both onCreate and onResume have run when a test
		// begins.
		mController = Robolectric.buildActivity(BelbeVo.class).setup();
		mActivity = mController.get();
	}

	@After
	public void stopPayServer() {
		if ( mPayServer != null ) {
			mPayServer.stop(0);
		}
	}

	/** The pay servers' hosts are this machine (src/test/resources/hosts); request n gets answers[n]. */
	protected void startPayServer(final String... answers) throws IOException {
		mPayServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
		mPayServer.createContext("/Payment/payment/tencentpaycallback", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body;
				synchronized (mPayQueries) {
					// The answer is picked by how many queries are already recorded, and only then
					// is this query added. Both steps run under the lock payQuery uses, so the
					// first request gets answers[0] and the second answers[1].
					body = answers[mPayQueries.size()].getBytes("UTF-8");
					mPayQueries.add(exchange.getRequestURI().getRawQuery());
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		mPayServer.start();
	}

	protected Map<String, String> payQuery(int index) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		synchronized (mPayQueries) {
			// The raw query is split on & and on the first =, and each value is URL-decoded:
			// openid=A%201&pf=qq gives {openid: A 1, pf: qq}.
			for (String pair : mPayQueries.get(index).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return query;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the listener has had an event, waiting at most 10 s for the pay request's thread. */
	protected List<String> awaitEvents(int listener) throws Exception {
		// Each poll waits up to 100 ms for a message, so 100 rounds give the HTTP thread about 10
		// s. The loop stops at the first event, so later ones may still be queued.
		for (int i = 0; i < 100 && events(listener).isEmpty(); i++) {
			((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
			idle();
		}
		return events(listener);
	}

	/** Calls in from another thread, as the engine's scripts do, so the request waits for the UI thread. */
	protected void fromScriptThread(Runnable call) throws InterruptedException {
		// join returns once the call has queued its work for the UI thread. The paused looper
		// keeps that request pending until idle().
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
	}

	/** What the bridge handed to this listener, in order. */
	protected List<JSONObject> calls(int listener) throws Exception {
		List<JSONObject> calls = new ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			// Each log line is the listener id, a space and then JSON text; the split limit keeps
			// any spaces inside the JSON.
			String[] parts = item.msg.split(" ", 2);
			if ( Integer.parseInt(parts[0]) == listener ) {
				calls.add(new JSONObject(parts[1]));
			}
		}
		return calls;
	}

	protected List<String> events(int listener) throws Exception {
		List<String> events = new ArrayList<String>();
		for (JSONObject call : calls(listener)) {
			events.add(call.getString("event"));
		}
		return events;
	}
}
