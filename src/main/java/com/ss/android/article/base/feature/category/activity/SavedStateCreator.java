/*
 * Rebuilds a category tab strip's saved state from a parcel for the platform's Parcelable
 * machinery.
 */
package com.ss.android.article.base.feature.category.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Restores the saved state (the selected tab) of a CategoryTabStrip.
 */
public class SavedStateCreator implements Parcelable.Creator<CategoryTabStrip.SavedState> {

    @Override
    public CategoryTabStrip.SavedState createFromParcel(Parcel in) {
        return new CategoryTabStrip.SavedState(in);
    }

    @Override
    public CategoryTabStrip.SavedState[] newArray(int size) {
        // Gives an array of the requested size with every slot null, as Parcelable.Creator
        // expects.
        return new CategoryTabStrip.SavedState[size];
    }
}
