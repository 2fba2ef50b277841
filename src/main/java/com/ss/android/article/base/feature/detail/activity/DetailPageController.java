package com.ss.android.article.base.feature.detail.activity;

/**
 * The pages of a detail screen: which page of the article is shown and how far it was read. The
 * detail page keeps its state in its own fields (pageIndex, lastPageIndex, readPercent).
 */
class DetailPageController {
}
