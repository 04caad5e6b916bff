/*
 * Shows a non-cancelable choice between QQ and WeChat login, starts the chosen login on
 * DYLoginHandlerQQ, then closes itself.
 */
package com.belbevo.open.qq;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belbevo.hyqs.R;

// 让用户选择登录相关
public class DYLoginMainDlg extends Dialog implements View.OnClickListener{
    public DYLoginMainDlg(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dy_login_main);
        // Back presses and outside taps are ignored, so the dialog stays until a button is
        // pressed.
        setCancelable(false);
        initWidgets();
    }

    private void initWidgets(){
        findViewById(R.id.btn_qq_login).setOnClickListener(this);
        findViewById(R.id.btn_wx_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int pViewId = view.getId();
        if(pViewId == R.id.btn_qq_login) {
            DYLoginHandlerQQ.getInstance().sdkLoginQQ();
        }
        else if(pViewId == R.id.btn_wx_login) {
            DYLoginHandlerQQ.getInstance().sdkLoginWX();
        }
        // Either button closes the dialog; the login result then arrives through DYLoginHandlerQQ.
        dismiss();
    }
}
