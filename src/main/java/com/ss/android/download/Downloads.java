package com.ss.android.download;

/**
 * Names of the app's downloads: their table, columns and states, and the callback of a
 * download's owner.
 */
public final class Downloads {

    private Downloads() {
    }

    /** Told of the downloads of its owner. */
    public interface Callback {
    }

    static final String TABLE = "downloads";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_LOCAL_FILENAME = "local_filename";
    static final String COLUMN_STATUS = "status";
    static final String COLUMN_URI = "uri";
}
