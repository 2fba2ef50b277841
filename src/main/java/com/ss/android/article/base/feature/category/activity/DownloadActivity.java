/*
 * Lets the user pick categories for offline download. At creation it builds a scrolling column
 * with one check box per downloadable category, each checked from that category's saved download
 * flag, and a start button. Pressing start writes the boxes back into the categories and stores
 * the chosen keys through setListForType(2, ...). It starts the background download only when at
 * least one category was chosen, then closes the screen.
 */
package com.ss.android.article.base.feature.category.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.feature.category.download.CategoryDownloadManager;
import com.ss.android.article.base.feature.category.download.CategoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline download: the user picks the categories to download (one check box each, the ones
 * chosen before already checked) and starts the download, which then runs in the background.
 */
public class DownloadActivity extends Activity {

    /**
     * Boxes are added in the same order as the categories, so index i of one list matches index i
     * of the other; startDownload depends on this.
     */
    private final List<CheckBox> boxes = new ArrayList<>();
    private List<CategoryItem> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        categories = CategoryManager.getInstance(this).getDownloadableCategories();
        for (CategoryItem item : categories) {
            CheckBox box = new CheckBox(this);
            box.setText(item.getDisplayName());
            box.setChecked(item.download);
            boxes.add(box);
            list.addView(box);
        }
        Button start = new Button(this);
        start.setText(R.string.shared_download_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        list.addView(start);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /** Saves the chosen categories and starts their download. */
    void startDownload() {
        List<String> chosen = new ArrayList<>();
        // Example: with three categories and only the second box checked, all three download flags
        // are rewritten and chosen holds just the second key.
        for (int i = 0; i < categories.size(); i++) {
            CategoryItem item = categories.get(i);
            item.download = boxes.get(i).isChecked();
            if (item.download) {
                chosen.add(item.category);
            }
        }
        CategoryManager.getInstance(this).setListForType(2, chosen);
        // With nothing chosen, the empty list is still saved but no download starts.
        if (!chosen.isEmpty()) {
            CategoryDownloadManager.getInstance(this).startDownload(null);
        }
        finish();
    }
}
