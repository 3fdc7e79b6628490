/*
 * Unchecked exception for BI use before startGameServer has been called; constructing it also logs
 * the error to the terminal.
 */
package com.caltanix.sdk.bi.biException;

import com.caltanix.sdk.utils.LogUtil;

public class UnRunSessionStartExcption extends RuntimeException {
    public UnRunSessionStartExcption() {
        super("century game SDK.startGameServer() 方法没有被调用，bi无法使用");
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, "UnRunSessionStartExcption", "error:CGSDK.startGameServer()方法没有被调用，bi无法使用。该方法需要游戏角色进入游戏后调用一次");
    }

}
