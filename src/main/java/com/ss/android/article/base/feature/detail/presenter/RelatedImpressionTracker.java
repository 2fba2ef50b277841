/*
 * Reports which items of one related section were seen. The base tracker hands onReport a batch of
 * impressions, and for each one it builds an extra object and logs a related_impression event with
 * the current article's group id and the seen item's id. itemIdAt maps a position back to an item
 * through the presenter's detailData and the section type given to the constructor.
 */
package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.article.base.feature.app.impression.ImpressionTracker;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Impressions of one related section at the foot of an article (8 embedded videos, 9 news, 10
 * galleries, 11 videos, 17 questions): each item that was seen is reported with its id.
 */
class RelatedImpressionTracker extends ImpressionTracker {
    private final DetailFooterPresenter presenter;
    private final String extraJson;
    private final int relatedType;
    private final int impressionType;
    private final boolean isVideo;

    RelatedImpressionTracker(DetailFooterPresenter presenter, String extraJson, int relatedType, int impressionType,
            boolean isVideo) {
        this.presenter = presenter;
        this.extraJson = extraJson;
        this.relatedType = relatedType;
        this.impressionType = impressionType;
        this.isVideo = isVideo;
    }

    /** The group id of the item at position of the tracked section, or 0. */
    private long itemIdAt(int position) {
        ArticleInfo info = presenter.detailData;
        if (info == null || position < 0) {
            return 0;
        }
        List<?> items;
        // Types 8 and 11 both read the related videos list; any type not listed yields 0.
        switch (relatedType) {
            case 8:
            case 11:
                items = info.relatedVideos;
                break;
            case 9:
                items = info.relatedNews;
                break;
            case 10:
                items = info.relatedGallery;
                break;
            case 17:
                return position < info.relatedQa.size() ? info.relatedQa.get(position).id : 0;
            default:
                return 0;
        }
        // A position past the end of the list yields 0 instead of an item id.
        return position < items.size() ? ((Article) items.get(position)).groupId : 0;
    }

    /** Sends one event per item seen, with its position, id and visible time. */
    @Override
    protected void onReport(int listType, List<Impression> impressions) {
        long groupId = presenter.detailData != null ? presenter.detailData.groupId : 0;
        for (Impression impression : impressions) {
            JSONObject extra;
            try {
                // The extra is rebuilt from extraJson for each impression, so keys added for one
                // item never carry over to the next; if parsing or a put fails, the event is still
                // sent with an empty extra.
                extra = extraJson != null ? new JSONObject(extraJson) : new JSONObject();
                extra.put("position", impression.position);
                extra.put("duration", impression.duration);
                extra.put("list_type", listType);
                extra.put("impression_type", impressionType);
            } catch (JSONException e) {
                extra = new JSONObject();
            }
            // When isVideo is set the event goes under the video category, otherwise under detail.
            EventLogger.onEventWithExtra(presenter.activity, isVideo ? "video" : "detail", "related_impression",
                    groupId, itemIdAt(impression.position), extra);
        }
    }
}
