package com.ss.android.article.base.feature.pgc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.WebFragment;

/**
 * The readers of the user's media account, of the type of the "reader_type" argument, as the
 * readers page of the API host lists them.
 */
public class ReaderFragment extends WebFragment {

    static final String READERS_URL = Constants.url("/2/wap/pgc_readers/");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString("bundle_url", READERS_URL + "?reader_type=" + args.getInt("reader_type", 1));
        if (getArguments() == null) {
            setArguments(args);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
