package com.ss.android.article.base.feature.update.model;

/**
 * The update shown by the detail screen, as cached by the update manager.
 */
public class UpdateResult<T> extends UpdateCell<T> {

    public UpdateResult(T item) {
        super(TYPE_UPDATE, item);
    }
}
