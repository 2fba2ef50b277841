package com.ss.android.article.base.feature.update.item;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.newmedia.data.NotifyData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of an updates feed from the API.
 */
public class UpdateLoader {
    static final String UPDATE_LIST_URL = Constants.url("/2/data/updates/");

    /** Told by the feed model about its loads. */
    public interface Listener {
        /** The list changed; position is the row to show, or -1. */
        void onFeedItemsChanged(int position);

        /**
         * A load ended. errorCount is 1 when it failed; newItemCount counts the new items of a
         * refresh.
         */
        void onLoadFinished(boolean append, int errorCount, int newItemCount, NotifyData notify);

        void onLoadStateChanged();

        void onAccountRefresh();
    }

    /** One page: its cells, whether more follow, and the cursor of its oldest item. */
    static class Page {
        final List<UpdateCell<UpdateItem>> cells = new ArrayList<UpdateCell<UpdateItem>>();
        boolean hasMore;
        long minCursor;
    }

    /**
     * Loads the page of the feed type older than maxCursor (0 for the newest). Throws on network
     * or server errors.
     */
    static Page load(int feedType, long maxCursor, int count) throws Exception {
        UrlBuilder builder = new UrlBuilder(UPDATE_LIST_URL);
        builder.addParam("type", feedType);
        builder.addParam("count", count);
        if (maxCursor > 0) {
            builder.addParam("max_cursor", maxCursor);
        }
        String body = NetworkUtils.executeGet(1024 * 1024, builder.build());
        JSONObject json = new JSONObject(body);
        if (!"success".equals(json.optString("message"))) {
            throw new Exception("update list error: " + json.optString("message"));
        }
        JSONObject data = json.optJSONObject("data");
        Page page = new Page();
        if (data == null) {
            return page;
        }
        page.hasMore = data.optBoolean("has_more", false);
        page.minCursor = data.optLong("min_cursor");
        JSONArray array = data.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                UpdateItem item = UpdateItem.fromJson(obj);
                if (item != null) {
                    int cellType = obj.optInt("cell_type", UpdateCell.TYPE_UPDATE);
                    UpdateCell<UpdateItem> cell = new UpdateCell<UpdateItem>(cellType, item);
                    cell.reason = obj.optString("reason", null);
                    page.cells.add(cell);
                }
            }
        }
        return page;
    }
}
