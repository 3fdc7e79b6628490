// Stand-in for the Naver Login SDK's com.nhn.android.naverlogin.OAuthLoginHandler: gets the end of the login screen.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler() {
        super();
    }

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }

    public abstract void run(boolean success);
}
