package com.ss.android.article.base.feature.update.item;

/**
 * The topic (event label) of a feed: its category, "headline" for the all-news category, with the
 * feed type added for feeds other than the news feed (type 0).
 */
public final class TopicNameUtils {

    private TopicNameUtils() {
    }

    public static String getTopicName(int feedType, String category) {
        if (category == null || category.length() == 0) {
            return "";
        }
        String name = "__all__".equals(category) ? "headline" : category;
        return feedType > 0 ? name + "_" + feedType : name;
    }
}
