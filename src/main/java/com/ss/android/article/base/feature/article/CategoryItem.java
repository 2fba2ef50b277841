package com.ss.android.article.base.feature.article;

/**
 * A feed category: its key (category), display name, type (4 article feed, 1 images, 3 essays,
 * 5 web page), icon and
 * web url, with the user's state of it (selected, offline download, new tip).
 */
public class CategoryItem {

    /** Type of a category shown as a web page. */
    public static final int TYPE_WEB = 5;
    /** flags: the web page of the category may run JavaScript. */
    public static final int FLAG_SUPPORT_JS = 0x1;

    public final int type;
    public final String category;
    public String name;
    public final String description;
    public final String image;
    public final String web_url;
    public long id;
    public int flags;
    public boolean tip_new;
    public boolean default_add;
    public boolean selected;
    public boolean download;

    public CategoryItem(String category, String name) {
        this(4, category, name, "", "", null);
    }

    public CategoryItem(int type, String category, String name, String description, String image) {
        this(type, category, name, description, image, null);
    }

    public CategoryItem(int type, String category, String name, String description, String image,
            String webUrl) {
        this.type = type;
        this.category = category;
        this.name = name;
        this.description = description;
        this.image = image;
        this.web_url = webUrl;
    }

    /** A category needs a key and a name; a web category also needs its url. */
    public boolean isValid() {
        if (category == null || category.length() == 0 || name == null || name.length() == 0) {
            return false;
        }
        return type != TYPE_WEB || (web_url != null && web_url.length() > 0);
    }

    public String getDisplayName() {
        return name;
    }

    public boolean supportJs() {
        return (flags & FLAG_SUPPORT_JS) != 0;
    }
}
