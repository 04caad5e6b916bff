/*
 * Runs init, share and feedback requests through one pending-listener slot. Each request stores
 * its listener and posts the matching do-method to the UI thread by name. That method reports
 * success and clears the slot. While a request is pending, any other request fails at once with
 * its own listener.
 */
package com.belbevo.open.common;

import com.belbevo.common.DYShareMgr;
import com.belbevo.common.DYThreadHelper;

public class DYShareHandlerOpen implements DYShareMgr.DYShareHandler {

	private static DYShareHandlerOpen mInstance = null;
	
	public static DYShareHandlerOpen getInstance() {
		if (mInstance == null) {
			mInstance = new DYShareHandlerOpen();
		}
		return mInstance;
	}
	
	/**
	 * The value -1 means no request is pending; all three operations share this slot.
	 */
	private int mListener = -1;
	
	@Override
	public void init(String params, int listener) {

		if (mListener != -1) {
			DYShareMgr.onInitFail(params, listener);
		} else {
			mListener = listener;
			// The method is named by a string on mInstance, so doInit must keep this name, and
			// getInstance must have run first.
			DYThreadHelper.runOnUIThread(mInstance, "doInit", params);
		}
	}

	public void doInit(String params) {
		
		DYShareMgr.onInitSucc(params, mListener);
		// Clearing the slot after reporting lets the next request through.
		mListener = -1;
	}
	
	@Override
	public void share(String params, int listener) {

		if (mListener != -1) {
			DYShareMgr.onShareFail(params, listener);
		} else {
			mListener = listener;
			DYThreadHelper.runOnUIThread(mInstance, "doShare", params);
		}
	}

	public void doShare(String params) {
		
		DYShareMgr.onShareSucc(params, mListener);
		mListener = -1;
	}
	
	@Override
	public void feedback(String params, int listener) {
		
		if (mListener != -1) {
			DYShareMgr.onFeedbackFail(params, listener);
		} else {
			mListener = listener;
			DYThreadHelper.runOnUIThread(mInstance, "doFeedback", params);
		}
	}

	public void doFeedback(String params) {
		
		DYShareMgr.onFeedbackSucc(params, mListener);
		mListener = -1;
	}
}
