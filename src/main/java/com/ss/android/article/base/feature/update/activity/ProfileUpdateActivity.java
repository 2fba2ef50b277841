package com.ss.android.article.base.feature.update.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ss.android.article.base.feature.update.item.FeedModel;

/**
 * The updates (dynamics) of the user's friends, or of the user with extra "type" 1, in a list.
 */
public class ProfileUpdateActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.tabcontent);
        setContentView(container);
        UpdateListFragment fragment = new UpdateListFragment();
        Bundle args = new Bundle();
        args.putInt("type", getIntent().getIntExtra("type", 0));
        fragment.setArguments(args);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    /** The updates list of a feed type, loaded by a {@link FeedModel}. */
    public static class UpdateListFragment extends BaseUpdateFragment {

        @Override
        public void bindViews() {
        }

        @Override
        protected void initPresenter() {
            mFeedModel = new FeedModel(feedType);
        }

        @Override
        protected void initArguments() {
            mCategoryName = "update";
            mEventSource = "update";
        }

        @Override
        protected void initOthers() {
        }
    }
}
