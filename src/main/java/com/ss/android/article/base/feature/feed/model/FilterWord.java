package com.ss.android.article.base.feature.feed.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reason the user may give when disliking an item ("not interested in X"). The ids of the
 * selected words are sent with the dislike.
 */
public class FilterWord {

    public String id;
    public String name;
    public boolean selected;

    /** the valid words of a "filter_words" array; empty when there are none */
    public static List<FilterWord> parseList(JSONArray array) {
        List<FilterWord> words = new ArrayList<FilterWord>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            FilterWord word = new FilterWord();
            word.id = json.optString("id");
            word.name = json.optString("name");
            word.selected = json.optBoolean("is_selected");
            if (word.id.length() > 0 && word.name.length() > 0) {
                words.add(word);
            }
        }
        return words;
    }
}
