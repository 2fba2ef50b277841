// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served. Nothing is handed to
// another app: sendReq keeps the last request (getLastRequest) so that a run can read what would
// have been shared. isWXAppInstalled answers the system property "wechat.installed" (false by
// default); as in the SDK, registerApp fails while WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXApiImplComm implements IWXAPI {
    public static final String INSTALLED_PROPERTY = "wechat.installed";
    private static volatile SendMessageToWX.Req sLastRequest;

    WXApiImplComm(String appId) {
    }

    /** The last request sent through any API object, or null. */
    public static SendMessageToWX.Req getLastRequest() {
        return sLastRequest;
    }

    @Override
    public boolean registerApp(String appId) {
        return appId != null && appId.length() > 0 && isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        return Boolean.parseBoolean(System.getProperty(INSTALLED_PROPERTY, "false"));
    }

    @Override
    public boolean sendReq(SendMessageToWX.Req req) {
        if (req == null || req.message == null) {
            return false;
        }
        sLastRequest = req;
        return isWXAppInstalled();
    }
}
