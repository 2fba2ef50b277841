package com.ss.android.article.base.feature.app.constant;

/**
 * Font-size tables of the four font-size preferences (0 normal, 1 small, 2 large, 3 extra large),
 * with the URLs and limits that go with the feed and its pages, built from {@link Constants}.
 */
public final class TextSizeConfig {

    /** Feed title sizes in sp, by font-size preference. */
    public static final int[] titleSizes = {17, 15, 19, 22};
    /** Feed abstract sizes in sp, by font-size preference. */
    public static final int[] abstractSizes = {14, 12, 16, 18};
    /** Feed comment sizes in sp, by font-size preference. */
    public static final int[] commentSizes = {14, 12, 16, 18};
    /** Essay text sizes in sp, by font-size preference. */
    public static final int[] TEXT_SIZES = {18, 16, 20, 23};

    /** Most comments an update shows in the list before "view all". */
    public static final int MAX_COMMENT_COUNT = 3;

    /** Settings key of the media (PGC) entry page URL. */
    public static final String PGC_ENTRY_URL_KEY = "pgc_entry_url";

    public static final String categoryListUrl = Constants.url("/article/category/get_subscribed/v1/");
    public static final String categorySyncUrl = Constants.url("/article/category/sync/v1/");

    public static final String DELETE_COMMENT_URL = Constants.url("/2/data/delete_comment/");
    public static final String DELETE_REPLY_URL = Constants.url("/2/data/delete_reply/");
    public static final String DELETE_UPDATE_URL = Constants.url("/2/data/delete_update/");

    public static final String myForumsUrl = Constants.url("/2/wap/my_forums/");
    public static final String allCategoryUrl = Constants.url("/2/wap/all_category/");
    public static final String pickForumUrl = Constants.url("/2/wap/pick_forum/");

    public static final String ACTIVITY_URL = Constants.url("/2/wap/activity/");
    public static final String URL_ACTIVITY = ACTIVITY_URL;
    public static final String SELL_URL = Constants.url("/2/wap/sell/");
    public static final String URL_SELL = SELL_URL;

    private TextSizeConfig() {
    }
}
