// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served: the share request.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req {
        /** A chat. */
        public static final int WXSceneSession = 0;
        /** The moments. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public int scene;
        public WXMediaMessage message;
    }
}
