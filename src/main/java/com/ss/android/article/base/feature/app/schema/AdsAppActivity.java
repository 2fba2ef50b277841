/*
 * Turns an app-schema link, already split by SchemaActivity into action, path, uri and query
 * parameters, into an Intent for one of the app's screens and starts it. startAppActivity calls
 * getAppIntent, which tests the action against each supported name, and only one branch can match
 * because each compares against a different literal. Some branches hand off to a helper (home,
 * profile, relation, search, favorite, login). A shared final pass then copies common tracking
 * parameters onto the chosen intent. startAppActivity then adds notification extras, picks the
 * task behaviour with shouldStayOriginTask and the inherited stayOnTask flag, and launches the
 * intent.
 */
package com.ss.android.article.base.feature.app.schema;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.app.CategoryNavigator;
import com.ss.android.article.base.feature.app.VideoFlags;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.article.base.feature.app.browser.MiscBrowserActivity;
import com.ss.android.article.base.feature.article.Article2;
import com.ss.android.article.base.feature.category.activity.CategoryActivity;
import com.ss.android.article.base.feature.category.activity.CityListActivity;
import com.ss.android.article.base.feature.detail.activity.ArticleCommentActivity;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.detail.activity.EssayDetailActivity;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.message.MessageTabActvity;
import com.ss.android.article.base.feature.mine.BaseSettingActivity;
import com.ss.android.article.base.feature.mine.RecommendActivity;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.search.SearchActivity;
import com.ss.android.article.base.feature.subscribe.activity.EntryGroupListActivity;
import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.base.feature.user.account.MobileActivity;
import com.ss.android.article.base.feature.user.social.ProfileFriendActivity;
import com.ss.android.article.base.feature.user.social.ProfileFriendInviteActivity;
import com.ss.android.article.base.feature.user.social.SocialBlockListActivity;
import com.ss.android.article.base.feature.video.VideoDetailActivity;
import com.ss.android.article.base.utils.UrlUtils;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.concern.concernhome.ConcernDetailActivity;
import com.ss.android.concern.concernhome.ConcernMoreActivity;
import com.ss.android.newmedia.helper.RecommendHelper;
import com.ss.android.newmedia.data.SchemaActivity;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.activity.LoginActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.account.AccountConstants;
import com.ss.android.topic.forum.ForumMoreActivity;
import com.ss.android.topic.forumdetail.ForumDetailActivity;
import com.ss.android.topic.gossip.GossipActivity;
import com.ss.android.topic.model.Comment;
import com.ss.android.topic.model.User;
import com.ss.android.topic.postdetail.PostDetailActivity;
import com.ss.android.topic.send.SendPostActivity;
import com.ss.android.wenda.answer.detial.AnswerDetailActivity;
import com.ss.android.wenda.answer.editor.AnswerEditorActivity;
import com.ss.android.wenda.answer.list.AnswerListActivity;
import com.ss.android.wenda.answer.list.FoldAnswerListActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsAppActivity extends SchemaActivity {

    /**
     * Makes the target the only activity left on its stack. CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance instead of stacking a new one. On API 11 and up, CLEAR_TASK also empties
     * the task, but Android honours it only together with FLAG_ACTIVITY_NEW_TASK, which
     * startAppActivity adds in its new-task branches. A null intent is ignored, so getHomeIntent
     * can pass its result in without checking it first.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addTaskFlags(Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
    }
    
    /**
     * 处理打开应用Schema串的主体
     * @return Intent 下次将打开Activity的Intent 
     */
    private Intent getAppIntent() {
        if (Logger.debug()) {
            Logger.d("AdsAppActivity", "getAppIntent start");
        }
        // Stays null when the action is unknown or when a branch's own precondition fails (for
        // example "detail" with no positive groupid). startAppActivity treats null as "open the
        // launcher screen".
        Intent intent = null;
        try {
            if ("home".equals(action)) {
                intent = getHomeIntent();
            }
            if ("profile".equals(action)) {
                intent = getProfileIntent();
            }
            if ("relation".equals(action)) {
                intent = getRelationIntent();
            }
            if ("detail".equals(action)) {
                if (Logger.debug()) {
                    Logger.d("AdsAppActivity", "detail start");
                }
                // group_flags and flags are read separately because either one can mark the item
                // as video. article_type defaults to -1 and the others to 0.
                int groupFlags = getIntParam("group_flags", 0);
                int articleType = getIntParam("article_type", -1);
                long flags = getLongParam("flags", 0);
                long groupId = getLongParam("groupid");
                long itemId = getLongParam("item_id", 0);
                int aggrType = getIntParam("aggr_type", 0);
                long adId = getLongParam("ad_id");
                long fromGroupId = getLongParam("from_gid");
                
        		/* 跳到指定的评论中 */
                boolean showComment = uri == null ? false
                        : parseBool(uri.getQueryParameter("showcomment"));
                
                // 详情页不允许使用硬件加速
                boolean noHwAcceleration = uri == null ? false
                        : parseBool(uri.getQueryParameter("no_hw"));
                // Without a positive group id no detail intent is built, and the whole method
                // returns null for this action.
                if (groupId > 0) {
                    String gdLabel = getStringParam("gd_label");
                    String articleUrl = getStringParam("article_url");

                    Intent i = new Intent(this, DetailActivity.class);
                    // Video items go to VideoDetailActivity with the same extras as
                    // DetailActivity. For example, flags that VideoFlags.isVideoFlag accepts
                    // switch the class even when group_flags is 0.
                    if (VideoFlags.isVideoFlag(flags)
                            || VideoFlags.isVideoType(groupFlags)) {
                        i.setClass(this, VideoDetailActivity.class);
                    }
                    i.putExtra("view_single_id", true);
                    i.putExtra("group_id", groupId);
                    i.putExtra("item_id", itemId);
                    i.putExtra("aggr_type", aggrType);
                    i.putExtra("group_flags", groupFlags);
                    i.putExtra("article_type", articleType);
                    i.putExtra("flags", flags);
                    i.putExtra("enter_from", getStringParam("enter_from"));
                    i.putExtra("from_gid", fromGroupId);
                    
                    // An explicit gd_label wins as detail_source. Without one, notification type 1
                    // gives "click_news_notify" and type 2 gives "click_news_alert". Any other
                    // type, or a launch that did not come from a notification, leaves
                    // detail_source unset.
                    if (!StringUtils.isEmpty(gdLabel)) {
                        i.putExtra("detail_source", gdLabel);
                    } else if (fromNotification) {
                        switch (notificationType) {
                        case 1:
                            i.putExtra("detail_source", "click_news_notify");
                            break;
                        case 2:
                            i.putExtra("detail_source", "click_news_alert");
                            break;
                        }
                    }

                    // article_url is forwarded only together with a positive ad id. Without an ad
                    // id it is dropped even when present.
                    if (adId > 0) {
                        i.putExtra("ad_id", adId);
                        if (!StringUtils.isEmpty(articleUrl)) {
                            i.putExtra("article_url", articleUrl);
                        }
                    }

					// 详情页不允许使用硬件加速
					if (noHwAcceleration) {
						i.putExtra("bundle_no_hw_acceleration",
								noHwAcceleration);
					}
	
					if (showComment) {
						i.putExtra("is_jump_comment", showComment);
					}

		            intent = i;
                    if (Logger.debug()) {
                        Logger.d("AdsAppActivity", "detail end");
                    }
                }
            }
            if ("search".equals(action)) {
                intent = getSearchIntent();
            }
            // Opens only the comment list, described by the "intent_fake_*" extras instead of a
            // loaded article. type "essay" or "image" selects that item type, and any other value,
            // including none, means ARTICLE. The enum is passed as its getValue() number.
            if ("comments".equals(action)) {
                long groupId = getLongParam("groupid");
                long itemId = getLongParam("item_id", 0);
                int aggrType = getIntParam("aggr_type", 0);
                String type = getStringParam("type");

                if (groupId > 0) {
                    ItemType itemType = ItemType.ARTICLE;
                    if ("essay".equals(type))
                        itemType = ItemType.ESSAY;
                    else if ("image".equals(type))
                        itemType = ItemType.IMAGE;
                    Intent intent2 = new Intent(this, ArticleCommentActivity.class);

                    intent2.putExtra("allow_network_image", true);
                    intent2.putExtra("use_swipe", false);
                    intent2.putExtra("intent_fake_item", true);
                    intent2.putExtra("intent_fake_groupid",
                            groupId);
                    intent2.putExtra("intent_fake_item_id",
                            itemId);
                    intent2.putExtra("intent_fake_aggr_type",
                            aggrType);
                    intent2.putExtra("intent_fake_itemtype",
                            itemType.getValue());
                    
                    intent = intent2;
                }
            }
            if ("more".equals(action)) {
                Intent i = new Intent(this, BaseSettingActivity.class);
                i.putExtra("tag", "news");

                intent = i;
            }
            // The stored recommend-info JSON is unpacked into extras by RecommendHelper, so
            // RecommendActivity gets its settings from app data and not from the link.
            if ("applist".equals(action)) {
                Intent i = new Intent(this, RecommendActivity.class);
                String settingsJson = ArticleAppData.getInstance().getAppContext()
                        .getRecommendInfo();
                Bundle bundle = new Bundle();
                RecommendHelper.putRecommendExtras(this, bundle, settingsJson);
                i.putExtras(bundle);

                intent = i;
            }
            // "notification" and "msg" open the same message screen and differ only in the tab
            // name, "notify" or "reply".
            if ("notification".equals(action)) {
                intent = MessageTabActvity.createIntent(this, false, "notify", 0);

            }
            if ("msg".equals(action)) {
                intent = MessageTabActvity.createIntent(this, false, "reply", 0);
            }
            if ("add_friend".equals(action)) {
                intent = ArticleAppData.getInstance().getAddFriendIntent(this);
            }
            if ("invite_friend".equals(action)) {
                intent = new Intent(this, ProfileFriendInviteActivity.class);
            }
            if ("favorite".equals(action)) {
                intent = getFavoriteIntent();
            }
            if ("add_entry".equals(action)) {
                intent = new Intent(this, EntryGroupListActivity.class);
            }
            // Needs a non-empty category. The home navigator's intent gets the same clear-task
            // flags as the "home" action, so the feed opens as a fresh root. type and name are
            // optional and added only when non-empty.
            if ("category_feed".equals(action)) {
                String category = getStringParam("category");
                String cType = getStringParam("type");
                String cName = getStringParam("name");
                if (!StringUtils.isEmpty(category)) {
                    Intent i = CategoryNavigator.getInstance()
                            .createIntent();
                    addTaskFlags(i);
                    i.putExtra("open_category_name",
                            category);
                    if (!StringUtils.isEmpty(cType)) {
                        i.putExtra("open_category_type",
                                cType);
                    }
                    if (!StringUtils.isEmpty(cName)) {
                        i.putExtra("open_category_title",
                                cName);
                    }

                    intent = i;
                }
            }
            // Both action names open the same media page. entry_id takes priority over media_id,
            // and media_id falls back to the "mediaid" spelling when it reads as -1. For example,
            // entry_id=0 with mediaid=7 puts mediaid 7. If no id is positive, no mediaid extra is
            // set.
            if ("media_account".equals(action)
                    || "pgcprofile".equals(action)) {
                Intent i = new Intent(this, PgcActivity.class);
                long mediaId = getLongParam("entry_id");
                long mediaIdTmp = getLongParam("media_id");
                String gdExtJson = getStringParam("gd_ext_json");
                if (mediaIdTmp == -1) {
                    mediaIdTmp = getLongParam("mediaid");
                }
                if (mediaId > 0) {
                    i.putExtra("mediaid", mediaId);
                } else if (mediaIdTmp > 0) {
                    i.putExtra("mediaid", mediaIdTmp);
                }
                
                if (!StringUtils.isEmpty(gdExtJson)) {
                    i.putExtra("gd_ext_json", gdExtJson);
                }
                
                // page_type is parsed only when the raw query value is non-empty, so a missing
                // value leaves pgcPageType at -1 and no extra is added.
                String testPageType = uri.getQueryParameter("page_type");
                int pgcPageType = -1;
                if (!StringUtils.isEmpty(testPageType)) {
                    pgcPageType = getIntParam("page_type");
                }
                if (pgcPageType > -1) {
                    i.putExtra("page_type", pgcPageType);
                }
                i.putExtra("use_swipe", true);
                intent = i;
            }
            // The group id is not put on the intent. It is passed through ArticleAppData's pending
            // group id, after the pending article and the account manager's pending item are
            // cleared, so only the id is left pending for the detail screen.
            if ("essay_detail".equals(action)) {
                Intent i = new Intent(this, EssayDetailActivity.class);
                long groupId = getLongParam("groupid");
                ArticleAppData appData = ArticleAppData.getInstance();
                boolean allowImages = appData.canUseNetworkImage(this);
                appData.setPendingGroupId(groupId);
                appData.setPendingArticle((Article2) null);
                AccountManager.getInstance().setPendingItem((ArticleItem) null);
                i.putExtra("allow_network_image", allowImages);
                i.putExtra("use_swipe", true);
                i.putExtra("use_anim", true);
                intent = i;
            }

            if ("feed".equals(action)) {
                Intent i = new Intent(this, CategoryActivity.class);
                i.putExtra("category", getStringParam("category"));
                i.putExtra("name", getStringParam("name"));

                // type and flag are forwarded only when they read as non-negative, while category,
                // name and web_url are always put, even when empty.
                if (getIntParam("type") >= 0) {
                    i.putExtra("type", getIntParam("type"));
                }
                i.putExtra("web_url", getStringParam("web_url"));
                if (getIntParam("flag") >= 0) {
                    i.putExtra("flag", getIntParam("flag"));
                }
                if (!StringUtils.isEmpty(getStringParam("extra"))) {
                    i.putExtra("extra", getStringParam("extra"));
                }
                // Only show_subscribe=1 turns subscription support on. Any other value, including
                // none, gives false.
                boolean showSubscribe = getIntParam("show_subscribe") == 1 ? true
                        : false;
                i.putExtra("support_subscribe", showSubscribe);
                i.putExtra("enter_from", getStringParam("enter_from"));
                intent = i;
            }

            if ("thread_detail".equals(action)) {
                // The post id comes from tid, or from id when tid reads as negative. Any
                // show_forum value other than 0 shows the forum header.
                long threadId = getLongParam("tid");
                if (threadId < 0) {
                    threadId = getLongParam("id");
                }
                boolean showForum = getIntParam("show_forum") == 0 ? false
                        : true;
                int actionType = getIntParam("action_type");

                Intent i = new Intent(this, PostDetailActivity.class);
                i.putExtra("post_id", threadId);
                i.putExtra("show_forum", showForum);
                i.putExtra("gd_ext_json", getGdExtJson());
                String apiParam = getStringParam("api_param");
                if (!TextUtils.isEmpty(apiParam)) {
                    i.putExtra("api_param", apiParam);
                }
                // action_type 1 opens the comment input bar and 2 scrolls to the comments. Other
                // values add neither extra.
                if (actionType == 1) {
                    i.putExtra("show_comment_bar", true);
                } else if (actionType == 2) {
                    i.putExtra("show_comments", true);
                }

                User user = null;
                Comment comment = null;
                long userId = getLongParam("user_id");
                String userName = getStringParam("screen_name");
                long commentId = getLongParam("comment_id");

                // A reply target is built only when all three of user_id, screen_name and
                // comment_id are usable. If any is missing, no reply_comment extra is sent.
                if (userId > 0 && !StringUtils.isEmpty(userName)
                        && commentId > 0) {
                    user = new User();
                    user.mId = userId;
                    user.mScreenName = userName;
                    comment = new Comment();
                    comment.mUser = user;
                    comment.mId = commentId;
                }
                if (null != comment) {
                    i.putExtra("reply_comment", comment);
                }

                intent = i;
            }

            // Topic pages always receive a gd_ext_json, either the link's own value or one built
            // from enter_from by getGdExtJson, so the receiver never gets it missing.
            if ("concern".equals(action)) {
                long concernId = getLongParam("cid");
                String source = getStringParam("tab_sname");
                
                Intent i = new Intent(this, ConcernDetailActivity.class);
                i.putExtra("concern_id", concernId);
                if (!StringUtils.isEmpty(source)) {
                    i.putExtra("tab_sname", source);
                }
                
                String gdExtJson = getGdExtJson();
                i.putExtra("gd_ext_json",
                        gdExtJson);
                String apiParam = getStringParam("api_param");
                if (!TextUtils.isEmpty(apiParam)) {
                    i.putExtra("api_param", apiParam);
                }
                
                intent = i;
            }

            if ("concern_guide".equals(action)) {
                intent = new Intent(this, ConcernMoreActivity.class);
            }

            // The question and answer branches all forward the same generated gd_ext_json. They
            // differ only in the target screen and in whether qid or ansid is passed, as "qid",
            // "answer_id" or "question_id".
            if ("wenda_list".equals(action)) {
                Intent i = new Intent(this, AnswerListActivity.class);
                String gdExtJson = getGdExtJson();
                i.putExtra("gd_ext_json", gdExtJson);
                i.putExtra("qid",
                        getStringParam("qid"));
                intent = i;
            }
            
            if ("wenda_list_more".equals(action)) {
                Intent i = new Intent(this, FoldAnswerListActivity.class);
                String gdExtJson = getGdExtJson();
                i.putExtra("gd_ext_json", gdExtJson);
                i.putExtra("qid",
                        getStringParam("qid"));
                intent = i;
            }

            if ("wenda_detail".equals(action)) {
                Intent i = new Intent(this, AnswerDetailActivity.class);
                String gdExtJson = getGdExtJson();
                i.putExtra("gd_ext_json", gdExtJson);
                i.putExtra("answer_id",
                        getStringParam("ansid"));

                intent = i;
            }

            if ("wenda_post".equals(action)) {
                Intent i = new Intent(this, AnswerEditorActivity.class);
                String gdExtJson = getGdExtJson();
                i.putExtra("gd_ext_json", gdExtJson);
                i.putExtra("question_id",
                        getStringParam("qid"));

                intent = i;
            }

            if ("forum".equals(action)) {
                Intent i = new Intent(this, ForumDetailActivity.class);
                long forumId = getLongParam("fid");
                // fid falls back to the generic "id" parameter when it reads as -1, as tid does in
                // "thread_detail".
                if (forumId == -1) {
                    forumId = getLongParam("id");
                }
                long pushId = getLongParam("pushId");
                i.putExtra("forum_id", forumId);

                String gdExtJson = getGdExtJson();
                i.putExtra("gd_ext_json", gdExtJson);
                String apiParam = getStringParam("api_param");
                if (!TextUtils.isEmpty(apiParam)) {
                    i.putExtra("api_param", apiParam);
                }
                
                intent = i;
            }

            if ("forum_guide".equals(action)) {
                intent = new Intent(this, ForumMoreActivity.class);
            }
            
            // Web-based screens open MiscBrowserActivity with a URL that UrlUtils.buildUrl
            // combines from a TextSizeConfig base URL and the settings JSON. The "from" number (2,
            // 3 or 5) tells the browser which of these screens it is showing.
            if ("my_forums".equals(action)) {
                Intent i = new Intent(this, MiscBrowserActivity.class);
                i.setData(Uri.parse(UrlUtils.buildUrl(
                        TextSizeConfig.myForumsUrl, ArticleAppData.getInstance()
                        .getSettingsJson())));
                i.putExtra("from", 2);
                i.putExtra("title", getString(R.string.topic_find_more_title));
                i.putExtra("show_toolbar", true);
                i.putExtra("swipe_mode", 2);
                intent = i;
            }

            if ("talk".equals(action)) {
                Intent i = new Intent(this, UpdateDetailActivity.class);
                // The id comes as a string and is parsed here. A non-numeric or missing id throws,
                // the outer catch returns null, and startAppActivity opens the launcher screen
                // instead.
                i.putExtra("id",
                        Long.valueOf(getStringParam("id")).longValue());

                intent = i;
            }

            if ("choose_city".equals(action)) {
                Intent i = new Intent(this, CityListActivity.class);
                i.putExtra("from", getStringParam("click_from"));

                intent = i;
            }

            if ("all_category".equals(action)) {
                Intent i = new Intent(this, MiscBrowserActivity.class);
                i.setData(Uri.parse(UrlUtils.buildUrl(
                        TextSizeConfig.allCategoryUrl,
                        ArticleAppData.getInstance().getSettingsJson())));
                i.putExtra("from", 3);
                i.putExtra("title", getString(R.string.search_category_title));
                i.putExtra("show_toolbar", true);
                i.putExtra("swipe_mode", 2);

                intent = i;
            }

            if ("pick_forum".equals(action)) {

                Intent i = new Intent(this, MiscBrowserActivity.class);
                UrlBuilder builder = new UrlBuilder(
                        TextSizeConfig.pickForumUrl);

                // Only positive ids are added to the picker URL. For example, group_id=5 with no
                // item_id builds the base URL with just group_id=5.
                long groupId = getLongParam("group_id");
                if (groupId > 0) {
                    builder.addParam("group_id", groupId);
                }

                long itemId = getLongParam("item_id");
                if (itemId > 0) {
                    builder.addParam("item_id", itemId);
                }

                int aggrType = getIntParam("aggr_type");
                if (aggrType > 0) {
                    builder.addParam("aggr_type", aggrType);

                }
                i.setData(Uri.parse(UrlUtils.buildUrl(builder.build(),
                        ArticleAppData.getInstance().getSettingsJson())));
                i.putExtra("from", 5);
                i.putExtra("title", getString(R.string.topic_pick_title));
                i.putExtra("show_toolbar", true);
                i.putExtra("swipe_mode", 2);
                i.putExtra("enter_anim",
                        R.anim.slide_in_bottom);
                i.putExtra("exit_anim", R.anim.transition_keep);
                intent = i;
            }

            // The forum id and both int flags are forwarded as read, with no range check, so
            // missing values reach SendPostActivity as whatever the getters return.
            if ("send_thread".equals(action)) {
                Intent i = new Intent(this, SendPostActivity.class);
                i.putExtra("forum_id", getLongParam("fid"));
                i.putExtra(
                        "show_et_status",
                        getIntParam("show_et_status"));
                i.putExtra("from_where", getIntParam("from_where"));

                intent = i;
            }

            if ("gossip".equals(action)) {
                Intent i = new Intent(this, GossipActivity.class);
                i.putExtra("forum_id", getLongParam("fid"));
                // The page URL comes from the url parameter and is set as the intent data.
                // hide_more defaults to 0, so hiding needs a positive value.
                i.setData(Uri.parse(getStringParam("url")));
                i.putExtra("hide_more", getIntParam("hide_more", 0) > 0);

                intent = i;
            }
            
            // else-if chain here only because both tests read the same action. It does not change
            // which branch runs.
            if ("login".equals(action)) {
                intent = getLoginIntent();
            } else if ("blocklist".equals(action)) {
                intent = new Intent(this, SocialBlockListActivity.class);
            }

            // Shared pass for every action that produced an intent. It copies the tracking
            // parameters that are present, and a non-empty gd_ext_json from the link replaces any
            // value a branch set. swipe_mode is forced to 2 for every target. list_type is skipped
            // when it reads as -1.
            if (intent != null) {
                String growthFrom = uri.getQueryParameter("growth_from");
                if (!TextUtils.isEmpty(growthFrom)) {
                    intent.putExtra("growth_from", growthFrom);
                }
                long categoryId = getLongParam("category_id");
                if (categoryId > 0) {
                    intent.putExtra("category_id", categoryId);
                }
                String fromCategory = getStringParam("from_category");
                if (!StringUtils.isEmpty(fromCategory)) {
                    intent.putExtra("from_category", fromCategory);
                }
                String gdExtJson = getStringParam("gd_ext_json");
                if (!StringUtils.isEmpty(gdExtJson)) {
                    intent.putExtra("gd_ext_json", gdExtJson);
                }
                
                int listType = getIntParam("list_type");
                if (listType != -1) {
                    intent.putExtra("list_type", listType);
                }
                
                intent.putExtra("swipe_mode", 2);
                
                return intent;
            }
            return intent;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the link's gd_ext_json unchanged when present. Otherwise it builds a JSON object
     * from enter_from alone. For example, enter_from=click_feed gives {"enter_from":"click_feed"},
     * and with neither parameter present the result is "{}", never null.
     */
    private String getGdExtJson() {
        String gdExtJson = getStringParam("gd_ext_json");
        if (!TextUtils.isEmpty(gdExtJson)) {
            return gdExtJson;
        } else {
            JSONObject gdExtJsonObj = new JSONObject();
            String enterFrom = getStringParam("enter_from");
            if (TextUtils.isEmpty(enterFrom)) {
                return gdExtJsonObj.toString();
            }
            try {
                gdExtJsonObj.put("enter_from", enterFrom);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return gdExtJsonObj.toString();
        }
    }

    /**
     * Needs the parsed uri. keyword and from are read raw from the query and may be null on the
     * intent.
     */
    private Intent getSearchIntent() {
        if (uri == null)
            return null;
        Intent i = new Intent(this, SearchActivity.class);
        i.putExtra("keyword", uri.getQueryParameter("keyword"));
        i.putExtra("from", uri.getQueryParameter("from"));
        return i;
    }

    /**
     * REORDER_TO_FRONT brings an existing favorites screen forward instead of stacking a second
     * one.
     */
    private Intent getFavoriteIntent() {

        Intent i = new Intent(this, FavoriteActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return i;
    }

    /**
     * Maps the path to a home-screen mode: /news opens the "__all__" category, /activity the
     * update view and /category the category view. Any other path leaves intent null, and
     * addTaskFlags then does nothing. A non-empty growth_from is logged as a "launch" event
     * whatever the path.
     */
    private Intent getHomeIntent() {
        Intent intent = null;
        if ("/news".equals(path)) {
            intent = CategoryNavigator.getInstance().createIntent();
            intent.putExtra("open_category_name",
                    "__all__");
        }
        if ("/activity".equals(path)) {
            intent = CategoryNavigator.getInstance().createIntent();
            intent.putExtra("view_update", true);
        }
        if ("/category".equals(path)) {
            intent = CategoryNavigator.getInstance().createIntent();
            intent.putExtra("view_category", true);
        }
        addTaskFlags(intent);
        String growthFrom = uri == null ? ""
                : uri.getQueryParameter("growth_from");
        if (!StringUtils.isEmpty(growthFrom)) {
            EventLogger.logEvent(this, "launch", growthFrom);
        }
        return intent;

    }

    /**
     * Returns an intent only when the uid is positive, someone is logged in and the uid is that
     * user's own id. Any other uid gives null. Path /repin selects tab 2 and /comments tab 3, and
     * other paths add no tab extra.
     */
    private Intent getProfileIntent() {
        Intent intent = null;
        long profileUserId = getLongParam("uid");
        if (profileUserId > 0
                && accountManager.isLogin()
                && profileUserId == accountManager.getUserId()) {
            intent = ArticleAppData.getInstance().getProfileIntent(this,
                    false);
            // 默认展示个人主页
            if (!"/activity".equals(this.path)
                    && StringUtils.isEmpty(this.path)) {
            }

            if ("/repin".equals(this.path)) {
                intent.putExtra("bundle_tab_type",
                        2);
            }

            if ("/comments".equals(this.path)) {
                intent.putExtra("bundle_tab_type",
                        3);
            }
        }
        return intent;
    }

    /**
     * 获取打开登录相关的intent
     */
    private Intent getLoginIntent() {
        String binding = getStringParam("platform");
        
        // register defaults to 1, so only an explicit register=0 starts the mobile flow at
        // flow_type 2 instead of 1.
        boolean noRegisterFirst = 0 == getIntParam("register", 1);
        // For "mobile", a logged-out user gets the sign-in flow. A logged-in user goes to the
        // account screen when a mobile number is already bound, and otherwise to the bind flow
        // (flow_type 4).
        if ("mobile".equals(binding)) {
            if (!accountManager.isLogin()) {
                Intent intent = new Intent(this, MobileActivity.class);
                if (noRegisterFirst) {
                    intent.putExtra("flow_type", 2);
                } else {
                    intent.putExtra("flow_type", 1);
                }
                return intent;
            } else {
                if (accountManager.isBound(AccountConstants.Source.MOBILE)) {
                    return new Intent(this, AccountActivity2.class);
                } else {
                    Intent intent = new Intent(this, MobileActivity.class);
                    intent.putExtra("flow_type",
                            4);
                    return intent;
                }
                
            }
        } else if ("weibo".equals(binding)) {
            Intent intent = new Intent(this, AuthorizeActivity.class);
            intent.putExtra("platform", "sina_weibo");
            return intent;
        } else if ("weixin".equals(binding)) {
            Intent intent = new Intent(this, AuthorizeActivity.class);
            intent.putExtra("platform", "weixin");
            return intent;
        } else if ("qq".equals(binding)) {
            Intent intent = new Intent(this, AuthorizeActivity.class);
            intent.putExtra("platform", "qzone_sns");
            return intent;
        } else {
            // Any other or missing platform opens the account screen for a logged-in user and the
            // login screen otherwise.
            Intent intent;
            if (accountManager.isLogin()) {
                intent = new Intent(this, AccountActivity2.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            intent.putExtra("use_swipe", true);
            return intent;
        }
    }

    /**
     * Ignores appIntent and picks only by login state, the same choice as the default case of
     * getLoginIntent.
     */
    @Override
    protected Intent getFallbackIntent(Intent appIntent) {
        if (accountManager.isLogin()) {
            return new Intent(this, AccountActivity2.class);
        } else {
            return new Intent(this, LoginActivity.class);
        }
    }

    @Override
    protected void startAppActivity() {
        if (Logger.debug()) {
            Logger.d("AdsAppActivity", "startAppActivity start");
        }
        // A null result from getAppIntent falls back to this package's launch intent, so a link
        // that cannot be resolved still opens the app.
        Intent intent = getAppIntent();
        if (intent == null) {
            intent = IntentUtils.getLaunchIntent(this, getPackageName());
        }
        try {
            if (fromNotification) {
                intent.putExtra("from_notification", true);
                if (!StringUtils.isEmpty(notificationSource)) {
                    intent.putExtra("notification_source",
                            notificationSource);
                }
            }
            
            // Computed before the branches so both the third-app and own-task paths use the same
            // decision.
            boolean stayOnOriginTask = shouldStayOriginTask(uri);
            
            // With stayOnTask set, the intent is launched in the current task with stay_tt 1 and
            // none of the checks below. Otherwise stay_tt 0 marks a launch that stays in the
            // caller's task, and stay_tt 1 marks one that moves to a new task.
            if (stayOnTask) {
                intent.putExtra("stay_tt", 1);
            } else {
                if (isActivityInThirdAppTask()) {
                    if (Logger.debug()) {
                        Logger.d("AdsAppActivity", "isActivityInThirdAppTask = " + true);
                    }
                    if (stayOnOriginTask) {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + true);
                        }
                        intent.putExtra("stay_tt", 0);
                    } else {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + false);
                        }
                        // Without NEW_TASK the screen would open inside the other app's task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("stay_tt", 1);
                    }
                } else {
                    if (Logger.debug()) {
                        Logger.d("AdsAppActivity", "isActivityInThirdAppTask = " + false);
                    }
                    if (stayOnOriginTask) {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + true);
                        }
                        intent.putExtra("stay_tt", 0);

                        // 记录上一个任务的信息
                        try {
                            // getRecentTasks lists the most recent task first, so index 1 is the
                            // task that was in front before this one. Its id and base intent, as
                            // an intent: URI, are passed on. Failures are swallowed, so this extra
                            // is best effort and never blocks the launch.
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<RecentTaskInfo> taskInfos = am.getRecentTasks(2,
                                    ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                            RecentTaskInfo taskInfo = null;
                            if (taskInfos != null && taskInfos.size() > 1) {
                                taskInfo = taskInfos.get(1);
                            }
                            if (taskInfo != null && taskInfo.baseIntent != null) {
                                intent.putExtra("previous_task_id", taskInfo.id);
                                intent.putExtra("previous_task_intent", taskInfo.baseIntent.toUri(Intent.URI_INTENT_SCHEME));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + false);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("stay_tt", 1);
                    }
                }
            }
            
            startActivity(intent);
            if (Logger.debug()) {
                Logger.d("AdsAppActivity", "startAppActivity end");
            }
        } catch (Exception e) {
            Logger.e("ads app activity", "start error" + e.toString());
        }
    }
    
    // 详情页来自特定渠道，或带有 stay_tt=0 时，留在原任务栈
    @Override
    protected boolean shouldStayOriginTask(Uri uri) {
        if (uri != null) {
            String gdLabel = uri.getQueryParameter("gd_label");

            if ("detail".equals(uri.getHost())) {
                if ("baidu_inapp".equals(gdLabel)) {
                    return true;
                }

                if ("toutiao_yy".equals(gdLabel)) {
                    return true;
                }


                try {
                    String stay = uri.getQueryParameter("stay_tt");
                    if ("0".equals(stay)) {
                        return true;
                    }

                } catch (Exception e) {
                }
            }

        }


        return false;

    }
    
    /**
     * An empty path or /following gives type 1, /follower 2 and /subscribe 3, and any other path
     * returns null. A uid of zero or less, or the logged-in user's own uid, opens the user's own
     * list with user_id 0 and is_self true. For example, /follower with uid 42 belonging to
     * someone else gives type 2, user_id 42 and is_self false.
     */
    protected Intent getRelationIntent() {
        int friendType = -1;
        if ("/following".equals(this.path)
                || StringUtils.isEmpty(this.path)) {
            friendType = 1;
        } else if ("/follower".equals(this.path)) {
            friendType = 2;
        } else if ("/subscribe".equals(this.path)) {
            friendType = 3;
        }
        if (friendType < 0) {
            return null;
        }
        long uid = getLongParam("uid");
        if ((accountManager.isLogin() && uid == accountManager
                .getUserId()) || uid <= 0) {
                Intent intent = new Intent(this, ProfileFriendActivity.class);
                intent.putExtra("friend_type", friendType);
                intent.putExtra("user_id", 0);
                intent.putExtra("is_self", true);
                return intent;
        } else {
            Intent intent = new Intent(this, ProfileFriendActivity.class);
            intent.putExtra("friend_type", friendType);
            intent.putExtra("user_id", uid);
            intent.putExtra("is_self", false);
            return intent;
        }
    }

}
