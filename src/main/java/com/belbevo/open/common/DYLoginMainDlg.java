/*
 * Non-cancellable login picker whose two buttons start a QQ or WeChat login through the
 * DYLoginHandlerOpen singleton and then close the dialog.
 */
package com.belbevo.open.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belbevo.hyqs.R;

public class DYLoginMainDlg extends Dialog implements View.OnClickListener {
	public DYLoginMainDlg(Context context, int theme) {
		super(context, theme);
        setContentView(R.layout.dy_login_main);
        setCancelable(false);
        initWidgets();
	}

	private void initWidgets() {
		findViewById(R.id.btn_qq_login).setOnClickListener(this);
		findViewById(R.id.btn_wx_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int resId = view.getId();
		if (resId == R.id.btn_qq_login) {
			DYLoginHandlerOpen.getInstance().sdkLoginQQ();
		} else if (resId == R.id.btn_wx_login) {
			DYLoginHandlerOpen.getInstance().sdkLoginWX();
		}
		// Dismissed right after the login starts; the result arrives later through the SDK login
		// callback.
		dismiss();
	}
}
