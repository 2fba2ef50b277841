package com.ss.android.article.base.feature.detail.activity;

/**
 * The comment part of a detail screen. The detail page keeps its state in its own fields and in
 * its ArticleDetailHolder's comment cache.
 */
class DetailCommentController {
}
