package com.ss.android.article.base.feature.game;

/**
 * A game shown in a card of the feed.
 */
public class GameItem {

    public long id;
    public String name;
    public String description;
    public String iconUrl;
    public String openUrl;

    /** A game can be shown when it has a name and a page to open. */
    public boolean isAvailable() {
        return name != null && name.length() > 0 && openUrl != null && openUrl.length() > 0;
    }
}
