/*
 * Shows a media account's profile page in a full-screen browser and lets the user share it over
 * several channels. The static launchers pack a media id and list context into an Intent. init
 * reads them back, finishes when the id is not positive, rewrites the Intent data to an entry URL
 * that wraps the profile page, and then lets the superclass set up the browser. A background task
 * fetches the profile, and only after it arrives will showShareDialog open the share dialog. The
 * dialog's clicks come back through onActionClick and are routed to helpers that share, repost,
 * text, mail or hand off the profile. Events use eventTag, which switches to the own-profile tag
 * when the media id matches the logged-in user's.
 */
package com.ss.android.article.base.feature.pgc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.share.QQShareHelper;
import com.ss.android.article.base.feature.share.WeixinShareHelper;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.article.base.feature.subscribe.api.ProfileLoader;
import com.ss.android.article.base.ui.ActionClickListener;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.common.settings.SettingsManager;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.activity.FullScreenBrowserActivity;
import com.ss.android.sdk.app.AccountManager;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PgcActivity extends FullScreenBrowserActivity implements ActionClickListener {
    
    private static final String TAG = "PgcActivity";
    
    /**
     * The first tag is used for other accounts' profiles and the second once init finds the
     * profile belongs to the logged-in user; the last two are event labels.
     */
    private static final String EVENT_PGC = "pgc_profile";
    private static final String EVENT_MY_PGC = "my_pgc_profile";
    private static final String EVENT_ENTER = "enter";
    private static final String EVENT_SHARE_PROFILE = "share_button";

    /**
     * Extra keys written by the launchers and read back in init; a key read under another name
     * silently yields its default.
     */
    private static final String EXTRA_MEDIA_ID = "mediaid";
    private static final String EXTRA_LIST_TYPE = "list_type";
    private static final String EXTRA_FROM_CATEGORY = "from_category";
    private static final String EXTRA_GD_EXT_JSON = "gd_ext_json";
    /**
     * No launcher here writes this key; init only reads it, and when present it causes an extra
     * event.
     */
    private static final String EXTRA_GROWTH_FROM = "growth_from";
    private static final String EXTRA_USE_SWIPE = "use_swipe";
    private static final String EXTRA_SOURCE    = "source";
    
    private static final String EXTAR_PAGE_TYPE = "page_type";

    /**
     * True when the shown media id equals the logged-in user's media id. It is passed to the share
     * helpers and picks the share text format.
     */
    private boolean isMyContent = false;
    /**
     * Null until ProfileLoadTask delivers a non-null result. The share dialog and repost path
     * refuse to run without it, and events log id 0 meanwhile.
     */
    private EntryItem profile;
    /**
     * 0 means no id; init finishes the activity unless this is positive.
     */
    private long mediaId = 0;
    /**
     * Defaults to -1 when absent; getEventSource maps only 1 to 4 to labels.
     */
    private int listType;
    private String fromCategory;
    private JSONObject extJson;
    private WeixinShareHelper shareManager;
    private String eventTag = EVENT_PGC;
    private AccountManager accountManager;
    private String friendSource;
    private QQShareHelper shareHelper;
    private ArticleAppData appData;
    private String source;
    /**
     * -1 means unset; only values above -1 are added to the profile URL.
     */
    private int pageType = -1;

    /**
     * Launch from a list: listType and fromCategory later feed getEventSource, and extJson travels
     * as its string form, parsed back in init.
     */
    public static void launch(final Context context, final long mediaId, final int listType,
            final String fromCategory, final JSONObject extJson) {
        Intent intent = new Intent(context, PgcActivity.class);
        intent.putExtra(EXTRA_MEDIA_ID, mediaId);
        intent.putExtra(EXTRA_LIST_TYPE, listType);
        intent.putExtra(EXTRA_FROM_CATEGORY, fromCategory);
        if (extJson != null) {
            intent.putExtra(EXTRA_GD_EXT_JSON, extJson.toString());
        }
        context.startActivity(intent);
    }

    public static void launchWithSource(Context context,
            long mediaId, String source) {
        // Passes -1 as pageType, so no page_type parameter is added to the profile URL.
        launchWithSwipe(context, mediaId, source, -1);
    }
    
    /**
     * Sets the swipe flag and source but no list type, so init reads listType as -1 and
     * getEventSource yields an empty label for these launches.
     */
    public static void launchWithSwipe(Context context,
            long mediaId, String source, int pageType) {
        Intent intent = new Intent(context, PgcActivity.class);

        intent.putExtra(EXTRA_MEDIA_ID, mediaId);
        intent.putExtra(EXTRA_USE_SWIPE, true);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTAR_PAGE_TYPE, pageType);
        context.startActivity(intent);
    }

    /**
     * Logs label under the current eventTag with the profile's id, or 0 before the profile has
     * loaded; empty labels are dropped.
     */
    private void sendProfileEvent(String label) {
        if (StringUtils.isEmpty(label)) {
            return;
        }
        long mId = 0;
        if (profile != null) {
            mId = profile.mId;
        }
        EventLogger.onEvent(PgcActivity.this, eventTag, label, mId, 0L);
    }

    /**
     * QQ share when isQzone is false, Qzone otherwise; the flag also picks the event label.
     */
    private void shareTo(final boolean isQzone) {
        if (shareHelper == null) {
            return;
        }
        shareHelper.setMyContent(isMyContent);
        shareHelper.shareEntry(profile, isQzone);
        sendProfileEvent(isQzone ? "share_qzone"
                : "share_qq");
    }

    /**
     * Fills the own-profile or other-profile format with name, description and share URL, using
     * empty strings for nulls. Only actions 5 and 6 are trimmed to 140 characters; every other
     * index returns the full text, and a missing profile gives an empty string.
     */
    private String buildShareText(int type) {
        if (profile == null) {
            return "";
        }
        String name = profile.mName != null ? profile.mName : "";
        String desc = profile.mDescription != null ? profile.mDescription : "";
        String profileUrl = profile.mShareUrl != null ? profile.mShareUrl : "";
        String text;
        final String defaultText;
        if (isMyContent) {
            defaultText = getString(R.string.pgc_share_my_content_fmt);
        } else {
            defaultText = getString(R.string.pgc_share_other_content_fmt);
        }

        text = String.format(defaultText, name, desc, profileUrl);

        switch (type) {
        case 5:
        case 6:
            // weibo posts are limited to 140 characters, so shorten the description
            if (text.length() <= 140) {
                return text;
            } else {
                // The text is rebuilt without the description to find how much room is left for
                // it.
                String desc2 = "";
                String text2 = String.format(defaultText, name, desc2, profileUrl);

                // Example: if the bare text is 100 characters, rest is 40 and at most 39
                // description characters are kept, giving at most 139. If the bare text is 140 or
                // more, rest is not positive and the bare text is cut to its first 140 characters.
                int rest = 140 - text2.length();
                if (rest > 0) {
                    desc2 = desc.substring(0, Math.min(rest - 1, desc.length()));
                    text2 = String.format(defaultText, name, desc2, profileUrl);
                } else {
                    text2 = text2.substring(0, 140);
                }
                text = text2;
            }
            break;
        }
        return text;
    }

    /**
     * The Weixin helper is fetched again if null, its state is cleared before each share, and the
     * event label is derived from the channel.
     */
    private void shareWithChannel(int channel) {
        if (shareManager == null) {
            shareManager = WeixinShareHelper.getInstance(this);
        }
        shareManager.clearState();
        shareManager.setMyContent(isMyContent);
        shareManager.share(profile, channel);
        sendProfileEvent(WeixinShareHelper.getEventTag(channel));
    }

    /**
     * Hands the action index to PgcRepostActivity as its platform; nothing happens without a
     * profile or without text.
     */
    private void openRepost(String tag, String shareText, int platform) {
        if (profile == null || StringUtils.isEmpty(shareText)) {
            return;
        }
        PgcRepostActivity.launch(this, platform, profile.mId, shareText);
        sendProfileEvent(tag);
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    protected void init() {
        shareHelper = new QQShareHelper(this);
        shareManager = WeixinShareHelper.getInstance(this);
        accountManager = AccountManager.getInstance();
        appData = ArticleAppData.getInstance();

        // Extras are read before the id check so that the growth event and the ext JSON are
        // available even on the early-exit path.
        Intent intent = getIntent();
        if (intent != null) {
            mediaId = intent.getLongExtra(EXTRA_MEDIA_ID, 0);
            listType = intent.getIntExtra(EXTRA_LIST_TYPE, -1);
            fromCategory = intent.getStringExtra(EXTRA_FROM_CATEGORY);
            String jsonString = intent.getStringExtra(EXTRA_GD_EXT_JSON);
            String from = intent.getStringExtra(EXTRA_GROWTH_FROM);
            if (!StringUtils.isEmpty(jsonString)) {
                try {
                    extJson = new JSONObject(jsonString);
                } catch (JSONException e) {
                    // Malformed JSON is only logged; extJson stays null and the enter event falls
                    // back to the source form.
                    Logger.e(TAG, "exception in initView " + e.toString());
                }
            }
            // Logged under the other-profile tag because ownership is not known until after
            // super.init().
            if (!StringUtils.isEmpty(from)) {
                sendEvent(EVENT_PGC, from, extJson);
            }
            source = intent.getStringExtra(EXTRA_SOURCE);
            pageType = intent.getIntExtra(EXTAR_PAGE_TYPE, -1);
        }
        
        // With no positive id, the base init still runs and the activity finishes without building
        // a URL, logging the enter event or loading a profile.
        if (mediaId <= 0) {
            super.init();
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        
        if (intent != null) {
            // The stored entry URL is the base, and the page for this id is added to it as the
            // next parameter. Example: pageType 2 adds page_type=2 to the inner URL, while -1 adds
            // nothing.
            String originUrl = SettingsManager.getInstance(PgcActivity.this).getString(TextSizeConfig.PGC_ENTRY_URL_KEY);
            UrlBuilder urlBuilder = new UrlBuilder(originUrl);
            String url = String.format("http://m.pgc.example/m%1$d/", mediaId);
            UrlBuilder next = new UrlBuilder(url);
            if(pageType > -1) {
                next.addParam("page_type", pageType);
            }
            urlBuilder.addParam("next", next.build());
            // The data is replaced before super.init() runs, so anything the superclass reads from
            // getIntent() already sees the built URL.
            intent.setData(Uri.parse(urlBuilder.build()));
        }

        super.init();
        
        // Compared only after super.init(); a match switches all later events to the own-profile
        // tag.
        isMyContent = accountManager.getUserMediaId() == mediaId;
        if (isMyContent) {
            eventTag = EVENT_MY_PGC;
            friendSource = isMyContent ? "invite_friend" : "recommend_friend";
        }

        // The enter event carries the ext JSON when present, otherwise a JSON holding only the
        // source extra, which may be null.
        if (extJson != null) {
            sendEvent(eventTag, EVENT_ENTER, extJson);
        } else {
            sendEventWithSource(eventTag, EVENT_ENTER, source);
        }

        // A second event whose label comes from getEventSource.
        sendSourceEvent(eventTag, mediaId, 0L, extJson);

        // Without a network the profile is never fetched, so profile stays null and the share
        // dialog never opens.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new ProfileLoadTask().execute(mediaId);
        }
    }

    /**
     * Ignored when the activity is inactive, before the profile loads, or when the id is not
     * positive or differs from this page's id. Alipay is always disabled and Weixin is offered
     * only when its helper reports ready. This activity is the dialog's click listener, so a
     * choice comes back to onActionClick.
     */
    public void showShareDialog(long mediaId) {
        if (!isActive()) {
            return;
        }

        if (profile == null) {
            return;
        }

        if (mediaId <= 0 || this.mediaId != mediaId) {
            return;
        }
        EnumSet<BaseActionDialog.CtrlFlag> flags = EnumSet.of(BaseActionDialog.CtrlFlag.disableAlipay);

        if (shareManager.isWeixinReady()) {
            flags.add(BaseActionDialog.CtrlFlag.hasWeixin);
        }
        BaseActionDialog dialog = new BaseActionDialog(
                PgcActivity.this,
                this, 205, eventTag,
                BaseActionDialog.DisplayMode.SHARE, flags);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setDurationD(profile.mId);
        EventLogger.onEvent(PgcActivity.this, eventTag, EVENT_SHARE_PROFILE,
                profile.mId, 0L);
    }

    /**
     * Logs eventTag with the list-derived source as its label; an empty tag logs nothing.
     */
    protected void sendSourceEvent(String eventTag, long mId, long extValue, JSONObject json) {
        String source = getEventSource();
        if (StringUtils.isEmpty(eventTag)) {
            return;
        }
        EventLogger.onEvent(this, eventTag, source, mId, extValue, json);
    }

    /**
     * Maps the dialog's action index to a share path. The text is built once up front with the
     * same index, so only actions 5 and 6 get the 140-character limit. Returns false for a null
     * item or an unknown index, and true once the action has been handled.
     */
    @Override
    public boolean onActionClick(BaseActionDialog.ShareItem item, View v,
            BaseActionDialog baseActionDialog) {
        if (item == null) {
            return false;
        }

        int type = item.actionIndex;
        String shareText = buildShareText(type);

        switch (type) {
        case 1: {
            // Index 1 maps to Weixin channel 1 and index 2 to channel 0.
            shareWithChannel(1);
        }
            break;
        case 2: {
            shareWithChannel(0);
        }
            break;
        case 3:
            shareTo(false);
            break;
        case 4:
            shareTo(true);
            break;
        // Actions 5 to 7 pass their index to PgcRepostActivity, which maps 5, 6 and 7 to platform
        // names.
        case 5:
            openRepost("share_weibo",
                    shareText, type);
            break;
        case 6:
            openRepost("share_tweibo",
                    shareText, type);
            break;
        case 7:
            openRepost("share_renren",
                    shareText, type);
            break;
        case 8:
            ErrorHelper.sendSms(this, shareText);
            sendProfileEvent("share_sms");
            break;
        case 9: {
            ErrorHelper.sendMail(this, getAppName(), shareText,
                    null);
            sendProfileEvent("share_mail");
            break;
        }
        case 10:
            shareBySystem();
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * Maps listType to a label: 1 gives click_headline for the __all__ category or click_ plus the
     * category, 3 search, 4 pgc list, 2 favorite. Any other value, or type 1 with no category,
     * gives an empty string. Example: listType 1 with fromCategory "news" yields "click_news".
     */
    protected String getEventSource() {
        String source = "";
        if (StringUtils.isEmpty(source)) {
            if (listType == 1) {
                if ("__all__".equals(fromCategory)) {
                    source = "click_headline";
                } else {
                    if (!StringUtils.isEmpty(fromCategory)) {
                        source = "click_" + fromCategory;
                    }
                }
            } else if (listType == 3) {
                source = "click_search";
            } else if (listType == 4) {
                source = "click_pgc_list";
            } else if (listType == 2) {
                source = "click_favorite";
            }
        }
        return source;
    }

    /**
     * Sends plain text through the system chooser; index 10 means buildShareText applies no length
     * limit.
     */
    protected void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(10));
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
        intent.setType("text/plain");
        intent = Intent.createChooser(intent,
                getResources().getString(R.string.action_system_share));
        // createChooser returns a new Intent, so the NEW_TASK flag is set again on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        sendProfileEvent("share_system");
    }

    /**
     * Fetches the profile off the UI thread. Any Throwable is logged and becomes null, and only a
     * non-null result replaces the stored profile, so a failed load leaves the earlier state
     * untouched.
     */
    private class ProfileLoadTask extends AsyncTask<Long, Void, EntryItem> {

        @Override
        protected EntryItem doInBackground(Long... params) {
            return loadProfile(params);
        }

        protected EntryItem loadProfile(Long... mediaIds) {
            // An execute call with no id yields null rather than an index error.
            if (mediaIds.length == 0) {
                return null;
            }
            EntryItem profile = null;
            try {
                profile = ProfileLoader.fetchProfile(mediaIds[0]);
            } catch (Throwable e) {
                Logger.w(TAG, "get pgc profile exception: " + e);
            }
            return profile;
        }

        @Override
        protected void onPostExecute(EntryItem entry) {
            onProfileLoaded(entry);
        }

        /**
         * Runs on the UI thread through onPostExecute, so setting the title and starting the icon
         * load here is done on the view thread.
         */
        protected void onProfileLoaded(EntryItem profile) {
            if (profile != null) {
                PgcActivity.this.profile = profile;
                if (titleView != null) {
                    titleView.setText(PgcActivity.this.profile.mName);
                }
                if (!StringUtils.isEmpty(profile.mIconUrl)) {
                    ImageInfo imageInfo = new ImageInfo(profile.mIconUrl, null);
                    ErrorHelper
                            .loadImage(PgcActivity.this,
                                    imageInfo,
                                    new AppImageLoader(
                                            PgcActivity.this), false);
                }
            }
        }
    }

    /**
     * If building the params fails, the exception is swallowed and no event is sent.
     */
    private void sendEventWithSource(String tag, String label, String source) {
        try {
            JSONObject params = new JSONObject();
            params.put("source", source);
            sendEvent(tag, label, params);
        } catch (JSONException e) {
            //ignore it
        }
    }

    /**
     * Events sent from here always use 0 for both numeric values.
     */
    private void sendEvent(String tag, String label, JSONObject param) {
        EventLogger.onEvent(PgcActivity.this, tag, label, 0L, 0L, param);
    }
}
