/*
 * Shows a rating prompt whose three buttons report EVENT_RATE, EVENT_CANCEL or EVENT_SKIP to a
 * script listener, and the rate button also opens the app detail page. showRate stores the
 * listener in a static field and builds the dialog on the current activity. The constructors only
 * inflate the layout and wire up the buttons.
 */
package com.belbevo.open.qq;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belbevo.common.DYCommon;
import com.belbevo.common.BelbeVo;
import com.belbevo.hyqs.R;

/**评分对话框*/
public class DYRateDlg extends Dialog implements View.OnClickListener {
    private View mBtnRate = null;
    private View mBtnCancel = null;
    private View mBtnSkip = null;
    /**
     * Static, so it is shared by every instance; each showRate call replaces it, and clicks report
     * to the most recent listener.
     */
    private static int mListener = -1;

    /**
     * Must run on a thread that can create dialogs, since it builds and shows one directly.
     */
    public static void showRate(int theListener) {
        mListener = theListener;
        DYRateDlg pDlg = new DYRateDlg(BelbeVo.theActivity, R.style.dy_dialog_style);
        pDlg.show();
    }

    public DYRateDlg(Context context) {
        super(context);
        initDialog();
    }

    public DYRateDlg(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    protected DYRateDlg(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog();
    }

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
        // Buttons are matched by identity against the views stored in initDialog.
        if(v == mBtnRate) {
            toMarket();
            // Closed with dismiss rather than cancel, so no cancel listener runs after a rate.
            dismiss();
        }
        else if(v == mBtnCancel) {
            // Cancel and skip differ only in the event name; both close through cancel, which also
            // runs any OnCancelListener passed to the protected constructor.
            DYCommon.notifyScriptListener("EVENT_CANCEL","",mListener);
            cancel();
        }
        else if(v == mBtnSkip) {
            DYCommon.notifyScriptListener("EVENT_SKIP","",mListener);
            cancel();
        }
    }

    public static Intent getIntent(Context context) {
        // Builds a view intent for the app detail page by appending DYSdkConfig.OFFER_ID to the
        // appid query.
        String url = "http://app.qq.com/#id=detail&appid=" + DYSdkConfig.OFFER_ID;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static void toMarket() {
        final Intent intent = getIntent(BelbeVo.theActivity);
        // The event is sent first, then the activity start is posted to the UI thread.
        DYCommon.notifyScriptListener("EVENT_RATE","",mListener);
        BelbeVo.theActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BelbeVo.theActivity.startActivity(intent);
            }
        });
    }
}
