package com.ss.android.article.base.feature.detail.model;

/**
 * A picture of a gallery article (Article.relatedItems): the pages of the picture detail.
 */
public class RelatedItem extends PictureItem {
}
