package com.ss.android.sdk.model;

/**
 * One cell of a feed card.
 */
public class CardCellData {
    public String title;
    /** The link the cell opens. */
    public String openUrl;
}
