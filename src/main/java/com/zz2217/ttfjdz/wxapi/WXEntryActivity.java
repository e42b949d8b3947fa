package com.zz2217.ttfjdz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvilia.login.WeChatLogin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.AndroidBrige;

/**
 * WeChat's answer to this app arrives here. A share's answer goes to the game through
 * AndroidBrige.shareSuccess and this activity finishes; every other answer is handed to
 * WeChatLogin, which finishes this activity once it has read the answer.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLogin.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current, because onResp hands getIntent() to WeChatLogin for a login
        // answer.
        setIntent(intent);
        WeChatLogin.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a share's answer is settled here; any other type is read again from the intent by
        // WeChatLogin.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Any code other than ERR_OK, a cancel included, reports the share as failed.
            AndroidBrige.shareSuccess(resp.errCode == BaseResp.ErrCode.ERR_OK);
            finish();
        } else {
            WeChatLogin.handleIntent(getIntent(), this);
        }
    }
}
