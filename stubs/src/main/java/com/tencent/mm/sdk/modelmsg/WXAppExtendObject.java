// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served: app data to share.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
