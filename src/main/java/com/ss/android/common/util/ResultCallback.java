package com.ss.android.common.util;

/**
 * Told the result of a background job.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
