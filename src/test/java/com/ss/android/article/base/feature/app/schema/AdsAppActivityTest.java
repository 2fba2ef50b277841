package com.ss.android.article.base.feature.app.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.app.browser.MiscBrowserActivity;
import com.ss.android.article.base.feature.category.activity.CategoryActivity;
import com.ss.android.article.base.feature.category.activity.CityListActivity;
import com.ss.android.article.base.feature.detail.activity.ArticleCommentActivity;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.detail.activity.EssayDetailActivity;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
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
import com.ss.android.concern.concernhome.ConcernDetailActivity;
import com.ss.android.concern.concernhome.ConcernMoreActivity;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.activity.LoginActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.topic.forum.ForumMoreActivity;
import com.ss.android.topic.forumdetail.ForumDetailActivity;
import com.ss.android.topic.gossip.GossipActivity;
import com.ss.android.topic.postdetail.PostDetailActivity;
import com.ss.android.topic.send.SendPostActivity;
import com.ss.android.wenda.answer.detial.AnswerDetailActivity;
import com.ss.android.wenda.answer.editor.AnswerEditorActivity;
import com.ss.android.wenda.answer.list.AnswerListActivity;
import com.ss.android.wenda.answer.list.FoldAnswerListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11: a sslocal:// link opened in AdsAppActivity starts the screen of its action with the
 * extras its code sets; a link without its id falls back as the code says.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAppActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        // the links are read as by a signed-out user (an earlier test may have signed in)
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().logout();
        }
    }

    /** Opens the link; returns the one screen it started. */
    private static Intent open(String url) {
        // setup takes the activity through create, start and resume, so any screen it starts while
        // handling the link is recorded before the next line reads it.
        Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        // getNextStartedActivity removes the oldest recorded start from the shadow's queue, so
        // this takes the first intent the link produced.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A second removal that finds nothing proves only one screen started. It also leaves the
        // queue empty, so the next open in the same test cannot read a stale intent.
        assertNull(url + " starts one screen", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Null when the link started nothing; check asserts on that before using it.
        return first;
    }

    /** Each row: url, screen, then "key=value" extras it must carry ("!key": must not carry). */
    private static void check(Object[][] rows) {
        // Rows run one after another in the same test, relying on open to empty the start queue
        // between them.
        for (Object[] row : rows) {
            String url = (String) row[0];
            Intent intent = open(url);
            // A null intent fails here with the url as the message, before getComponent would be
            // called on it.
            assertNotNull(url, intent);
            // Compares class names, since the intent's component carries only the name of the
            // started class.
            assertEquals(url, ((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            for (int i = 2; i < row.length; i++) {
                String want = (String) row[i];
                // An entry such as "!flag" asserts that the key flag is absent, whatever its value
                // would be.
                if (want.startsWith("!")) {
                    assertFalse(url + " " + want, intent.hasExtra(want.substring(1)));
                } else {
                    // The key ends at the first '=' only, so any further '=' stays in the expected
                    // value.
                    String key = want.substring(0, want.indexOf('='));
                    // Extras of any type are read as Object and compared through String.valueOf,
                    // so "user_id=7" matches a number 7 and "is_jump_comment=true" a boolean. A
                    // missing key gives the text "null", which none of the expected values here
                    // equal.
                    Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
                    // For "friend_type=2" the '=' is at index 11, so the key is friend_type and
                    // the expected value is the substring from 12, "2".
                    assertEquals(url + " " + key, want.substring(key.length() + 1), String.valueOf(value));
                }
            }
        }
    }

    @Test
    public void eachActionStartsItsScreenWithItsExtras() {
        // Each row names the extras its action's screen must carry. ItemType.ESSAY.getValue() is
        // computed, so that row follows the enum. The gossip url is percent-encoded so the inner
        // http address stays one query value.
        check(new Object[][]{
                {"sslocal://home/news", ArticleMainActivity.class, "open_category_name=__all__", "swipe_mode=2", "!list_type"},
                {"sslocal://home/category", ArticleMainActivity.class, "view_category=true"},
                {"sslocal://relation/follower?uid=7", ProfileFriendActivity.class, "friend_type=2", "user_id=7", "is_self=false"},
                {"sslocal://detail?groupid=6008&item_id=6008&gd_label=click_push&showcomment=1", DetailActivity.class,
                        "group_id=6008", "item_id=6008", "detail_source=click_push", "is_jump_comment=true", "view_single_id=true"},
                {"sslocal://detail?groupid=6008&flags=1", VideoDetailActivity.class, "group_id=6008", "flags=1"},
                {"sslocal://search?keyword=phone&from=link", SearchActivity.class, "keyword=phone", "from=link"},
                {"sslocal://comments?groupid=6008&type=essay", ArticleCommentActivity.class, "intent_fake_groupid=6008",
                        "intent_fake_itemtype=" + ItemType.ESSAY.getValue(), "intent_fake_item=true"},
                {"sslocal://more", BaseSettingActivity.class, "tag=news"},
                {"sslocal://applist", RecommendActivity.class},
                {"sslocal://notification", MessageTabActvity.class, "tab=notify"},
                {"sslocal://msg", MessageTabActvity.class, "tab=reply"},
                {"sslocal://add_friend", ProfileFriendActivity.class},
                {"sslocal://invite_friend", ProfileFriendInviteActivity.class},
                {"sslocal://favorite", FavoriteActivity.class},
                {"sslocal://add_entry", EntryGroupListActivity.class},
                {"sslocal://category_feed?category=news_tech&name=Tech", ArticleMainActivity.class,
                        "open_category_name=news_tech", "open_category_title=Tech"},
                {"sslocal://media_account?entry_id=501", PgcActivity.class, "mediaid=501", "use_swipe=true"},
                {"sslocal://pgcprofile?media_id=502&page_type=1", PgcActivity.class, "mediaid=502", "page_type=1"},
                {"sslocal://essay_detail?groupid=6008", EssayDetailActivity.class, "use_anim=true"},
                {"sslocal://feed?category=news_sports&name=Sports&type=5", CategoryActivity.class,
                        "category=news_sports", "name=Sports", "type=5", "!flag"},
                {"sslocal://thread_detail?tid=3&action_type=2", PostDetailActivity.class, "post_id=3", "show_comments=true"},
                {"sslocal://concern?cid=8&enter_from=link", ConcernDetailActivity.class, "concern_id=8",
                        "gd_ext_json={\"enter_from\":\"link\"}"},
                {"sslocal://concern_guide", ConcernMoreActivity.class},
                {"sslocal://wenda_list?qid=q1", AnswerListActivity.class, "qid=q1"},
                {"sslocal://wenda_list_more?qid=q1", FoldAnswerListActivity.class, "qid=q1"},
                {"sslocal://wenda_detail?ansid=a1", AnswerDetailActivity.class, "answer_id=a1"},
                {"sslocal://wenda_post?qid=q1", AnswerEditorActivity.class, "question_id=q1"},
                {"sslocal://forum?fid=6", ForumDetailActivity.class, "forum_id=6"},
                {"sslocal://forum_guide", ForumMoreActivity.class},
                {"sslocal://my_forums", MiscBrowserActivity.class, "from=2", "show_toolbar=true"},
                {"sslocal://talk?id=12", UpdateDetailActivity.class, "id=12"},
                {"sslocal://choose_city?click_from=feed", CityListActivity.class, "from=feed"},
                {"sslocal://all_category", MiscBrowserActivity.class, "from=3"},
                {"sslocal://pick_forum?group_id=6008", MiscBrowserActivity.class, "from=5"},
                {"sslocal://send_thread?fid=2", SendPostActivity.class, "forum_id=2"},
                {"sslocal://gossip?fid=2&url=http%3A%2F%2Flocalhost%2Fg", GossipActivity.class, "forum_id=2", "hide_more=false"},
                {"sslocal://login?platform=weixin", AuthorizeActivity.class, "platform=weixin"},
                {"sslocal://login?platform=mobile&register=0", MobileActivity.class, "flow_type=2"},
                {"sslocal://blocklist", SocialBlockListActivity.class},
        });
    }

    @Test
    public void missingIdsTakeTheirFallbacks() {
        // These rows cover a missing or zero id, an unknown sub-path, an id under another
        // parameter name, and a link with nothing after the scheme. The launcher rows still assert
        // the class, so a wrong fallback screen fails.
        check(new Object[][]{
                // no group, a profile of someone while signed out, a talk without id: the launcher
                {"sslocal://detail?item_id=1", ArticleMainActivity.class, "stay_tt=1"},
                {"sslocal://profile?uid=5", ArticleMainActivity.class},
                {"sslocal://talk", ArticleMainActivity.class},
                {"sslocal://gossip?fid=2", ArticleMainActivity.class},
                // the other id names the code reads when the first is missing
                {"sslocal://thread_detail?id=4", PostDetailActivity.class, "post_id=4"},
                {"sslocal://forum?id=9", ForumDetailActivity.class, "forum_id=9"},
                {"sslocal://pgcprofile?mediaid=501", PgcActivity.class, "mediaid=501", "!page_type"},
                {"sslocal://relation?uid=0", ProfileFriendActivity.class, "friend_type=1", "is_self=true"},
                {"sslocal://relation/unknown", ArticleMainActivity.class},
                {"sslocal://category_feed?name=Tech", ArticleMainActivity.class, "!open_category_title"},
                {"sslocal://login", LoginActivity.class, "use_swipe=true"},
                // no link at all: the sign-in screen (getFallbackIntent)
                {"sslocal:", LoginActivity.class},
        });
    }

    /**
     * Unlike check, this builds the screen each link started, using that exact intent. It passes
     * only if the expected text shows within the wait and the screen has not finished itself.
     */
    @Test
    public void startedScreensOpenWithWhatTheLinkNamed() throws Exception {
        // Each expected text is matched whole with contentEquals against a shown TextView, exactly
        // as written here.
        String[][] rows = {
                {"sslocal://pgcprofile?media_id=502", "Sports Weekly"},
                {"sslocal://login?platform=mobile&register=0", "手机号登录"},
                {"sslocal://all_category", "搜索频道"},
                {"sslocal://more", "设置"},
        };
        for (String[] row : rows) {
            Intent intent = open(row[0]);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Building with the started intent lets the screen read the same extras AdsAppActivity
            // put in.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            // waitFor idles the main looper and polls for up to ten seconds, so text filled in
            // after work on other threads still counts; a timeout fails with the url.
            assertTrue(row[0], TestSupport.waitFor(() -> TestSupport.findText(root, row[1]) != null));
            // Checked after the text appears, so a screen that shows it and then finishes still
            // fails.
            assertFalse(row[0], activity.isFinishing());
        }
    }
}
