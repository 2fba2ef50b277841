package com.ss.android.article.base.feature.detail.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.app.model.ItemInfo;
import com.ss.android.article.base.feature.app.share.WeixinShareHelper;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentCache;
import com.ss.android.article.base.feature.detail.presenter.CommentList;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.video.FullscreenListener;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoController2;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WebViewHelper;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.BrowserHelper;
import com.ss.android.newmedia.app.ContentHost;
import com.ss.android.newmedia.app.DetailHost;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ItemKey;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.comment.PostedComment;
import com.ss.android.sdk.dialog.InputDialogListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageCallback,
		DetailPresenterCallback,
		DetailPresenter.DetailPresenterListener,
		CommentLoader.DetailLoadListener,
		CommentAdapter.CommentAdapterListener,
		VideoController.PlayPositionProvider, VideoHostListener, PictureDetailLayout.PictureCallback,
		MessageHandler.SafeHandlerListener, DetailHost, ContentHost, ActionHost, InputDialogListener {

	Resources resources;

	View bottomBar;

	TextView titleView2;

	BrowserHelper browserHelper;

	final long itemId;

	protected VideoController2 videoController;

	protected Context appContext;

	protected LayoutInflater layoutInflater;

	AppImageLoader imageLoader;

	int fontSizeLevel;

	/** Incremented each time article content is bound */
	int articleIndex;

	int themeIndex;

	protected long startTime;

	protected WeakReference<Dialog> dialogRef;

	final long groupId;

	private String groupTitle;

	private int playMode;

	private int playSpeed;

	private int playStyle;

	private String groupUrl;

	int shareFlag;

	WeixinShareHelper shareHelper;

	boolean hasCommentShown;

	boolean isWebLoaded2;

	DetailPresenter2 presenterState;

	DetailPresenter presenter;

	boolean entered;

	long time;

	long groupId2;

	ArticleExtra detailAdapter;

	Article article;

	int loadMore;

	boolean nightMode;

	ArticleAppData appData;

	private static class ScrollStats {
		public String url;
		public int screenCount;
		public int maxScrollHeight;
		public float percentage;
		public int consumed = 0;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("url = ").append(url);
			builder.append(", screencount = ").append(screenCount);
			builder.append(", precentage = ").append(percentage);
			builder.append(", maxscrollheight = ").append(maxScrollHeight);
			return builder.toString();
		}
	}

	class ArticleSlot {
		int index;
		ItemInfo commentItem;
	}

	private class DetailViewHolder extends FooterViewHolder {
		public DetailViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void bindAll() {
			if (presenterState != null) {
				getArticleState(groupId2, presenterState);
				setFontSize2(presenterState.commentCache.currentTab);
			}
		}

		@Override
		public void onDetached() {
			super.onDetached();
			hideEmptyView();
		}
	}

	/** Injects the context div and the info script into the loaded page. */
	void embedContextInfo(DetailPresenter2 state, ArticleInfo info, boolean insertDiv) {
		if (info == null || state == null) {
			return;
		}
		String divData = info.divData;
		boolean divInserted;
		if (insertDiv && !StringUtils.isEmpty(divData)) {
			StringBuilder builder = new StringBuilder();
			builder.append("javascript:insertDiv(");
			builder.append(divData);
			builder.append(")");
			WebViewHelper.loadUrl(state.webView, builder.toString());
			divInserted = true;
		} else {
			divInserted = false;
		}
		boolean infoScriptLoaded = false;
		try {
			if (!StringUtils.isEmpty(info.infoScript)) {
				infoScriptLoaded = true;
				WebViewHelper.loadUrl(state.webView, "javascript:" + info.infoScript);
			}
		} catch (Exception e) {
			Logger.w("DetailActivity", "load info script exception: " + e);
		}
		if (Logger.debug()) {
			Logger.v("DetailActivity", "embedContextInfo " + groupId2 + " " + divInserted + " " + infoScriptLoaded);
		}
	}

	void bindCommentList(DetailPresenter2 state, CommentCache articleState) {
		if (state == null || articleState == null) {
			return;
		}
		if (articleState.lists[articleState.currentTab].isEmpty()) {
			state.commentHeader.commentModeLayout.setVisibility(View.GONE);
			state.footer.hide();
			boolean banComment = articleState.lists[articleState.currentTab].banComment;
			if (!banComment) {
				banComment = article != null ? article.banComment : false;
			}
			state.commentHeader.setSofaVisible(!banComment);
		} else {
			state.commentHeader.commentModeLayout.setVisibility(View.VISIBLE);
			state.footer.setText(R.string.ss_load_more_comment);
			if (articleState.lists[articleState.currentTab].hasMore) {
				state.footer.show();
			} else {
				state.footer.hide();
			}
			state.commentHeader.setSofaVisible(false);
		}
		if (articleState.loading[articleState.currentTab]) {
			state.footer.showLoading();
		}
		state.commentAdapter.setComments(articleState.lists[articleState.currentTab].comments);
		state.commentAdapter.notifyDataSetChanged();
	}

	/** Builds the article page from the local template and loads it into the web view. */
	void bindContent(DetailPresenter2 state, String content, String h5Extra) {
		if (state == null || this.article == null) {
			return;
		}
		articleIndex++;
		state.contentLoaded = false;
		state.contentLoading = true;
		state.loadToken++;
		state.detailLayout.setVisibility(View.VISIBLE);
		state.emptyView.setVisibility(View.GONE);
		state.errorView.setVisibility(View.GONE);
		Article article = this.article;
		if (article == null) {
			return;
		}
		prepareArticle(article);
		prepareWebView(state);
		String baseUrl = "file:///android_asset/article/?item_id=" + article.groupId + "&token=" + state.loadToken;
		String templateDir = appData.getTemplateDir();
		String prefix;
		if (templateDir != null) {
			prefix = "file://" + templateDir + "/";
		} else {
			prefix = "";
		}
		String jsUrl = prefix + "js/android.js";
		String cssUrl = prefix + "css/android.css";
		String libUrl = prefix + "js/lib.js";
		StringBuilder builder = new StringBuilder();
		if (Logger.debug()) {
			Logger.v("DetailActivity", "bindContent for " + article.groupId + " " + prefix);
		}
		int loadImageMode = appData.getLoadImageMode();
		NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(appContext);
		String loadImage = "thumb";
		int showAvatar = 1;
		if (type == NetworkUtils.NetworkType.NONE) {
			showAvatar = 0;
			loadImage = "none";
		} else if (type != NetworkUtils.NetworkType.WIFI && loadImageMode != 1) {
			if (loadImageMode == 2) {
				loadImage = "none";
				showAvatar = 0;
			}
		} else {
			loadImage = "origin";
		}
		state.detailLayout.setEnableDetectContentSizeChange("thumb".equals(loadImage));
		int userDigg = 0;
		int userBury = 0;
		if (article.userDigg) {
			userDigg = 1;
		}
		if (article.userBury) {
			userBury = 1;
		}
		String fontSize = "m";
		if (fontSizeLevel == 1) {
			fontSize = "s";
		} else if (fontSizeLevel == 2) {
			fontSize = "l";
		} else if (fontSizeLevel == 3) {
			fontSize = "xl";
		}
		builder.append("<html><head>");
		builder.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");
		if (appData.isNightModeToggled()) {
			builder.append("<meta name=\"night_mode\" content=\"1\" >\n");
		}
		int showVideo = 0;
		if (NetworkUtils.isNetworkAvailable(appContext)) {
			showVideo = 1;
		}
		String urlPrefix = null;
		int providerIndex = appData.getAppSettings().getImageProviderIndex();
		if (providerIndex != 13 && providerIndex > 0) {
			urlPrefix = "content://com.ss.android.article.base.ImageProvider" + providerIndex + "/";
		}
		int lazyLoadMode = appData.getLazyLoadMode();
		boolean closeLazyLoad = false;
		if (lazyLoadMode == 2
				&& (type == NetworkUtils.NetworkType.MOBILE_3G || type == NetworkUtils.NetworkType.WIFI)) {
			closeLazyLoad = true;
		}
		if (lazyLoadMode == 1 && type == NetworkUtils.NetworkType.WIFI) {
			closeLazyLoad = true;
		}
		builder.append("<meta name=\"show_avatar\" content=\"").append(showAvatar).append("\" >\n");
		builder.append("<meta name=\"show_video\" content=\"").append(showVideo).append("\" >\n");
		builder.append("<meta name=\"load_image\" content=\"").append(loadImage).append("\" >\n");
		builder.append("<meta name=\"digg_count\" content=\"").append(article.diggCount).append("\" >\n");
		builder.append("<meta name=\"bury_count\" content=\"").append(article.buryCount).append("\" >\n");
		builder.append("<meta name=\"user_digg\" content=\"").append(userDigg).append("\" >\n");
		builder.append("<meta name=\"user_bury\" content=\"").append(userBury).append("\" >\n");
		builder.append("<meta name=\"font_size\" content=\"").append(fontSize).append("\" >\n");
		builder.append("<meta name=\"group_id\" content=\"").append(article.groupId).append("\" >\n");
		builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
		builder.append(cssUrl);
		builder.append("\" />\n");
		if (urlPrefix != null || closeLazyLoad) {
			builder.append("<script type=\"text/javascript\">\n");
			if (urlPrefix != null) {
				builder.append("  var url_prefix = \"" + urlPrefix + "\";\n");
			}
			if (closeLazyLoad) {
				builder.append("  var close_lazyload = true;\n");
			}
			builder.append("</script>\n");
		}
		builder.append("</head><body>");
		builder.append(content);
		if (!StringUtils.isEmpty(h5Extra)) {
			builder.append("<script type=\"text/javascript\">window.h5_extra = ").append(h5Extra)
					.append("; </script>");
		}
		builder.append("<script type=\"text/javascript\" src=\"");
		builder.append(libUrl);
		builder.append("\"></script>");
		builder.append("<script type=\"text/javascript\" src=\"");
		builder.append(jsUrl);
		builder.append("\" ></script>");
		builder.append("</body></html>");
		state.webView.loadDataWithBaseURL(baseUrl, builder.toString(), "text/html", "utf-8", baseUrl);
		int backgroundColor;
		if (isVideoStyle()) {
			backgroundColor = R.color.black;
		} else {
			backgroundColor = ThemeResolver.getResId(themeIndex, nightMode);
		}
		state.webView.setBackgroundColor(resources.getColor(backgroundColor));
		state.webView.setTag(R.id.webview_transform_key, Boolean.TRUE);
		state.webView.setTag(R.id.webview_client_transform_key, null);
		state.webView.setTag(R.id.webview_support_js, null);
		state.webView.setTag(R.id.webview_clear_history_key, baseUrl);
		isWebLoaded2 = true;
		recordVisit(baseUrl);
	}

	void applyNightMode(DetailPresenter2 state, boolean night) {
		if (state == null || state.nightMode == night) {
			return;
		}
		state.nightMode = night;
		state.commentHeader.updateTheme();
		state.listView.setBackgroundResource(ThemeResolver.getResId(R.color.article_detail_color, night));
		state.footerText.setTextColor(getResources().getColor(ThemeResolver.getResId(R.color.list_footer_text, night)));
		state.footerText.setBackgroundResource(ThemeResolver.getResId(R.color.ss_comment_triple_section_bg, night));
		if (hasBottomToolbar() && hasToolbar(presenterState) && presenterState.toolbar.actionBar != null) {
			state.toolbar.actionBar.setNightMode(night);
		}
		if (hasTopToolbar() && hasToolbar(presenterState)) {
			state.toolbar.updateTheme();
		}
		int lineColor = ThemeResolver.getResId(R.color.comment_line, night);
		if (state.footer.topDivider != null) {
			state.footer.topDivider.setBackgroundResource(lineColor);
		}
		if (state.footer.bottomDivider != null) {
			state.footer.bottomDivider.setBackgroundResource(lineColor);
		}
		if (state.infoLayout != null) {
			state.infoLayout.updateTheme();
		}
	}

	@Override
	public void onCommentLoaded(CommentRequest request, boolean success) {
		if (isActivityDestroyed()) {
			return;
		}
		if (request == null || request.article == null) {
			return;
		}
		if (request.version != presenterState.commentCache.lists[request.tab].getVersion()) {
			return;
		}
		boolean isCurrentTab = request.tab == presenterState.commentCache.currentTab && !canLoad();
		long groupId = request.article.groupId;
		long itemId = request.article.itemId;
		if (Logger.debug()) {
			Logger.d("DetailActivity", "onCommentLoaded " + groupId + " " + request.tab + " "
					+ request.offset + " " + success);
		}
		DetailPresenter2 state = presenterState;
		state.commentCache.loading[request.tab] = false;
		if (success) {
			if (isCurrentTab) {
				String[] tabNames = request.tabNames;
				if (tabNames != null && tabNames.length == 2) {
					presenterState.commentHeader.commentModeHot.setText(tabNames[0]);
					presenterState.commentHeader.commentModeTime.setText(tabNames[1]);
				}
			}
			CommentList list = presenterState.commentCache.lists[request.tab];
			if (list.loadTime <= 0L) {
				list.loadTime = System.currentTimeMillis();
			}
			list.addComments(request.comments);
			markItemPositions(list.comments);
			list.offset += request.count;
			if (list.comments.isEmpty()) {
				list.hasMore = false;
			}
			if (presenter != null) {
				presenter.setHotMode(list.mode == 1);
			}
			boolean sofaVisible = list.comments.size() == 0;
			if (sofaVisible) {
				if (isCurrentTab) {
					state.footer.hide();
					boolean banComment = list.banComment || request.article.banComment;
					state.commentHeader.setSofaVisible(!banComment);
					state.commentHeader.commentModeLayout.setVisibility(View.GONE);
				}
			} else {
				if (isCurrentTab) {
					state.commentHeader.commentModeLayout.setVisibility(View.VISIBLE);
					if (list.collapsed && !state.commentsExpanded) {
						state.footer.setText(R.string.label_click_to_view_comments);
						state.footer.show();
					} else {
						state.footer.setText(R.string.ss_load_more_comment);
						if (list.hasMore) {
							state.footer.show();
						} else {
							state.footer.hide();
						}
					}
				}
			}

			if (isCurrentTab) {
				boolean scrollToComments = false;
				if (list.collapsed && !state.commentsExpanded) {
					state.commentAdapter.setComments((List) null);
				} else {
					state.commentAdapter.setComments(list.comments);
					scrollToComments = request.targetCommentId > 0L;
				}
				state.commentAdapter.setCommentTag(list.commentTag);
				state.commentAdapter.notifyDataSetChanged();
				if (scrollToComments) {
					int count = state.listView.getHeaderViewsCount();
					try {
						state.listView.setSelection(count);
					} catch (Exception e) {
					}
				}
			}

			if (list.totalCount >= 0 && request.article != null) {
				if (list.totalCount < list.comments.size()) {
					list.totalCount = list.comments.size();
				}
				if (request.article.commentCount != list.totalCount) {
					request.article.commentCount = list.totalCount;
					CityManager.getInstance(appContext).updateCommentCount(groupId, itemId, list.totalCount);
					DetailPresenter2 state2 = this.presenterState;
					Article article = this.article;
					if (state2 != null && article != null && article == request.article) {
						if (list.banComment) {
							request.article.banComment = true;
						}
						if (isCurrentTab) {
							showArticle(article);
						}
					}
				}
			}
			if (isCurrentTab) {
				onCommentEntered();
			}
			runPendingFullscreen();
		} else if (state != null && isCurrentTab) {
			if (request.error == 12) {
				showEmptyView();
			} else {
				state.footer.showError();
			}
		}
	}

	public void playVideo(FullscreenListener listener) {
		if (listener == null) {
			return;
		}
		videoController.addListener(listener);
	}

	@Override
	public void onCommentPosted(PostedComment comment) {
		if (isActivityDestroyed()) {
			return;
		}
		DetailPresenter2 state = this.presenterState;
		if (state == null) {
			return;
		}
		Article article = this.article;
		if (article == null || comment == null) {
			return;
		}
		boolean sameArticle = article.groupId == comment.groupId && article.itemId == comment.itemId;
		if (!sameArticle) {
			sameArticle = article.getKey().equals(comment.itemKey);
		}
		if (!sameArticle || StringUtils.isEmpty(comment.text)) {
			return;
		}
		CommentCache cache = getArticleState(groupId2, this.presenterState);
		CommentList currentList = cache.lists[cache.currentTab];
		currentList.comments.add(0, CommentItem.fromPosted(comment));
		if (currentList.totalCount >= 0) {
			currentList.totalCount++;
		}
		// the posted comment goes into the other tab's list as well
		CommentList otherList = cache.lists[cache.currentTab == 0 ? 1 : 0];
		otherList.comments.add(0, CommentItem.fromPosted(comment));
		if (otherList.totalCount >= 0) {
			otherList.totalCount++;
		}
		article.commentCount++;
		if (state.commentCache == cache) {
			state.commentHeader.setSofaVisible(false);
			state.commentHeader.commentModeLayout.setVisibility(View.VISIBLE);
			state.commentAdapter.setComments(currentList.comments);
			state.commentAdapter.notifyDataSetChanged();
			showArticle(article);
		}
		if (hasBottomToolbar() && isBottomToolbarReady(this.presenterState)) {
			this.presenterState.toolbar.actionBar.setCommentIconTag(article.commentCount);
		} else if (isVideoStyle() && isVideoToolbarReady(this.presenterState)) {
			this.presenterState.toolbar.bindArticle(article);
		} else {
			updateActionBar(true, 2, true);
		}
		if (shareFlag > 0 && shareHelper != null) {
			shareHelper.onCommentPosted(shareFlag, comment.id);
		}
	}

	protected void openDetail(ItemKey itemKey, long groupId) {
		logEvent("go_detail", itemKey, groupId, buildExtraJson());
	}

	@Override
	public void handleAction(String action) {
		if (hasToolbar(presenterState)) {
			presenterState.toolbar.handleAction(action);
		}
	}

	void openImage(String url, int position) {
		if (!StringUtils.isEmpty(url) && !isActivityDestroyed()) {
			List<ImageInfo> imageList = new ArrayList<ImageInfo>();
			if (detailAdapter != null && detailAdapter.imageList != null) {
				imageList.addAll(detailAdapter.imageList);
			}
			if (imageList.isEmpty() && ErrorHelper.isValidUrl(url)) {
				imageList.add(new ImageInfo(url, null));
			}
			if (!imageList.isEmpty()) {
				EventLogger.onEvent(this, "image", "enter_detail");
				logDetailEvent("image_button");
				openImagePreview(imageList, position);
			}
		}
	}

	public void updateDetailState(String title, int playMode, int playSpeed, int playStyle, int extra, String mobileInfo) {
		this.groupTitle = title;
		this.playMode = playMode;
		this.playSpeed = playSpeed;
		this.playStyle = playStyle;
		logUrl(mobileInfo);
	}

	public void updateTitleInfo(String url, int playSpeed, int playStyle, String mobileInfo) {
		this.groupUrl = url;
		this.playSpeed = playSpeed;
		this.playStyle = playStyle;
		logUrl(mobileInfo);
	}

	public void onRelatedClick(String tag, long id) {
		if (tag != null && tag.equals("related") && id > 0L) {
			EventLogger.onEvent(this, "slide_detail", "click_related", id, 0L);
		}
	}

}
