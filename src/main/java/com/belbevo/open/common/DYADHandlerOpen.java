/*
 * Lazily created singleton ad handler. init records the listener, and only on the first call posts
 * doInit to the UI thread, which reports init success to DYADMgr. show and hide post doShow and
 * doHide by name to the UI thread, where those methods have empty bodies. canShow always answers
 * false.
 */
package com.belbevo.open.common;

import com.belbevo.common.DYADMgr;
import com.belbevo.common.DYThreadHelper;

public class DYADHandlerOpen implements DYADMgr.DYADHandler {
	private static DYADHandlerOpen mInstance = null;
	private int 		mListener = -1;
	
	public static DYADHandlerOpen getInstance() {
    	if ( mInstance == null ) {
    		mInstance = new DYADHandlerOpen();
    	}
    	return mInstance;
    }

	@Override
	public void init(String param, int listener) {
		if ( mListener != -1 ) {
			mListener = listener;
		}
		else {
			mListener = listener;
			DYThreadHelper.runOnUIThread(
					mInstance, "doInit", param);
		}
	}

	public void doInit(String param) {
		DYADMgr.onInitSucc(param, mListener);
	}

	@Override
	public void show(String adType) {
		DYThreadHelper.runOnUIThread(
				mInstance, "doShow", adType);
	}

	public void doShow(String adType) {
	}

	@Override
	public void hide(String adType) {
		DYThreadHelper.runOnUIThread(
				mInstance, "doHide", adType);
	}

	public void doHide(String adType) {
	}

	@Override
	public boolean canShow(String adType) {
		return false;
	}
}
