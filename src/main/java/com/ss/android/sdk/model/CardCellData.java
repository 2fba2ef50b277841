package com.ss.android.sdk.model;

/**
 * One cell of a feed card.
 */
public class CardCellData {
}
