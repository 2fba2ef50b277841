package com.ss.android.newmedia;

/**
 * The saved state of an item (read, digg...) kept by the data provider by group id.
 */
public class ItemState {
}
