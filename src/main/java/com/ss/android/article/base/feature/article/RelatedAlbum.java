package com.ss.android.article.base.feature.article;

import org.json.JSONObject;

/**
 * An album (series of articles) related to an article, shown under its detail page.
 */
public class RelatedAlbum {

    public long id;
    public String title;
    public String openUrl;
    public String imageUrl;
    public int itemCount;

    /** Reads one entry of "related_album"; null when it has no title or url. */
    public static RelatedAlbum parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        RelatedAlbum album = new RelatedAlbum();
        album.id = json.optLong("album_id");
        album.title = json.optString("title");
        album.openUrl = json.optString("open_url");
        album.imageUrl = json.optString("image_url");
        album.itemCount = json.optInt("item_count");
        if (album.title.length() == 0 || album.openUrl.length() == 0) {
            return null;
        }
        return album;
    }
}
