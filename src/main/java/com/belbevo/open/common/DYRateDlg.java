/*
 * Shows a rating prompt with rate, cancel and skip buttons and reports the choice to a script
 * listener id that showRate stores in a static field. Rate sends EVENT_RATE, opens a market page
 * and dismisses the dialog. Cancel and skip send their own events and cancel it. Because the id is
 * static, the latest showRate call decides which listener every open dialog notifies.
 */
package com.belbevo.open.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belbevo.common.DYCommon;
import com.belbevo.common.BelbeVo;
import com.belbevo.hyqs.R;

public class DYRateDlg extends Dialog implements View.OnClickListener {

	private View mBtnRate = null;
	private View mBtnCancel = null;
	private View mBtnSkip = null;
	
	/**
	 * Listener id shared by all instances; the constructors never set it, so it stays -1 until
	 * showRate runs.
	 */
	private static int mListener = -1;
	
	public static void showRate(int listener) {
		mListener = listener;
		// The dialog is built on BelbeVo.theActivity, so that activity must be set first.
		DYRateDlg dlg = new DYRateDlg(BelbeVo.theActivity, R.style.dy_dialog_style);
		dlg.show();
	}
	
	public DYRateDlg(Context context) {
		super(context);
		initDialog();
	}
	
	public DYRateDlg(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    protected DYRateDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog();
    }

    /**
     * Every constructor calls this after super. The layout must contain all three button ids, or
     * setOnClickListener fails on a null view.
     */
    private void initDialog() {
    	setContentView(R.layout.dy_rate);
    	
    	mBtnRate = findViewById(R.id.btn_rate);
		mBtnRate.setOnClickListener(this);
		
		mBtnCancel = findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		
		mBtnSkip = findViewById(R.id.btn_skip);
		mBtnSkip.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		
		// Buttons are matched by identity against the views saved in initDialog.
		if (v == mBtnRate) {
			toMarket();
			this.dismiss();
		} else if (v == mBtnCancel) {
			DYCommon.notifyScriptListener("EVENT_CANCEL", "", mListener);
			// Cancel and skip use cancel(), which also runs any cancel listener; rate uses
			// dismiss(), which does not.
			this.cancel();
		} else if (v == mBtnSkip) {
			DYCommon.notifyScriptListener("EVENT_SKIP", "", mListener);
			this.cancel();
		}
	}
	
	private static void toMarket() {
		// The rate event is sent before the market page is opened.
		DYCommon.notifyScriptListener("EVENT_RATE", "", mListener);
		String uri = "http://app.qq.com/#id=detail&appid=YOUR_APP_ID";
		DYCommon.toMarket(uri);
	}
}
