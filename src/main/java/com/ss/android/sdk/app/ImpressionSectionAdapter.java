package com.ss.android.sdk.app;

import android.widget.BaseAdapter;

public abstract class ImpressionSectionAdapter<T> extends BaseAdapter {
}
