package com.ss.android.article.base.feature.update.model;

/**
 * One row of the updates list. The type picks the row view: 1 an update, 2 a list of users, 3 a
 * forum entry.
 */
public class UpdateCell<T> extends UpdateWrapper<T> {
    public static final int TYPE_UPDATE = 1;

    public final int type;
    /** The same object as {@link #data}. */
    public final T item;

    public UpdateCell(int type, T item) {
        super(item);
        this.type = type;
        this.item = item;
    }
}
