package com.ss.android.article.base.feature.update.model;

/**
 * Wraps one update (or other data) shown in a list, with the optional reason line shown above it
 * (for example a recommendation).
 */
public class UpdateWrapper<T> {
    public final T data;
    public String reason;

    public UpdateWrapper(T data) {
        this.data = data;
    }
}
