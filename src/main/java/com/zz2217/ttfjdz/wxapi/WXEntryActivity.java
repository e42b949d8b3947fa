package com.zz2217.ttfjdz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvilia.login.WeChatLogin;

/**
 * WeChat's answer to this app arrives here; it is handed to WeChatLogin, which finishes this
 * activity once it has read the answer.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLogin.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeChatLogin.handleIntent(intent, this);
    }
}
