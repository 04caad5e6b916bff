/*
 * Quit and open-link helpers that move to the UI thread by posting a method name to
 * DYThreadHelper. tryQuit either exits at once or shows a two-button dialog. Confirming runs the
 * same finish-then-terminate path; cancelling only dismisses the dialog.
 */
package com.belbevo.open.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYThreadHelper;
import com.belbevo.hyqs.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class DYCommonHandlerOpen {
	private static DYCommonHandlerOpen mInstance = null;
	private int			mListener = -1;

	public static DYCommonHandlerOpen getInstance() {
		if (mInstance == null) {
			mInstance = new DYCommonHandlerOpen();
		}
		return mInstance;
	}

	public void tryQuit(String param, int listener) {
		mListener = listener;
		DYThreadHelper.runOnUIThread(mInstance, "doTryQuit", param);
	}

	public void doTryQuit(String param) {
		// Only "1" or "true", in any case, skip the dialog; every other value, including "0" or
		// "false", shows it.
		if ( param.equalsIgnoreCase("1") || param.equalsIgnoreCase("true") ) {
			doForceQuit();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(BelbeVo.theActivity);
			builder.setMessage(R.string.quit_tips);
			builder.setPositiveButton(R.string.quit_confirm, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doForceQuit();
				}
	
			});
	
			builder.setNegativeButton(R.string.quit_cancel, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	
			builder.create().show();
		}
	}
	
	/**
	 * Shared by the forced path and the dialog's confirm button, so both ways out behave the same.
	 */
	private void doForceQuit() {
		BelbeVo.theActivity.finish();
		Cocos2dxHelper.terminateProcess();
	}

	public void tryGotoLink(String param) {
		DYThreadHelper.runOnUIThread(mInstance, "doGotoLink", param);
	}

	/**
	 * The string is parsed as a URI and opened with an ACTION_VIEW intent. Parse or launch
	 * failures, including Errors, are swallowed, so the caller gets no signal either way.
	 */
	public void doGotoLink(String param) {
		try {
			// 打开网页
			Uri uri = Uri.parse(param);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			BelbeVo.theActivity.startActivity(it);
		} catch (Error e) {
		} catch (Exception e) {
		}
	}
}
