package com.ss.android.sdk.app;

/**
 * Base of the holders of card rows (a card of several cells in the feed).
 */
public class BaseCardHolder extends BaseViewHolder {
}
