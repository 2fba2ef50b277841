package com.ss.android.sdk.account;

/**
 * Names of the account platforms.
 */
public final class AccountConstants {

    /** A platform an account can be bound to, with its API name. */
    public enum Source {
        MOBILE("mobile"), WEIXIN("weixin"), QZONE("qzone_sns"), WEIBO("sina_weibo");

        public final String platform;

        Source(String platform) {
            this.platform = platform;
        }
    }

    private AccountConstants() {
    }
}
