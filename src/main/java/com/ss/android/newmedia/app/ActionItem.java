package com.ss.android.newmedia.app;

/**
 * A user action on an item (digg, bury, favourite...) kept by the data provider until it has
 * been sent.
 */
public class ActionItem {
}
