/*
 * Shows invite entries for WeChat, SMS and mail, each sending a fixed invite text. init() loads
 * strings and the WeChat API before super.init() and looks up views after it, hiding the WeChat
 * row when no API is available. onResume reapplies the theme only when the night mode differs from
 * the last one applied, and runs the splash check for a notification launch only on the first
 * resume. shareToWeixin sends a webpage message, and shareByMail copies an asset image to external
 * cache and attaches it.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.IntentUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.sdk.activity.BaseThemedActivity;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.ui.ItemBackground;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 邀请页面， 显示微信，短信，以及email分享入口。
 */
public class ProfileFriendInviteActivity
        extends BaseThemedActivity {

    private View weixinItem;
    private View mailItem;
    private View messageItem;
    private ImageView weixinIcon;
    private ImageView messageIcon;
    private ImageView mailIcon;
    private TextView weixinText;
    private TextView messageText;
    private TextView mailText;
    private ImageView weixinArrow;
    private ImageView messageArrow;
    private ImageView mailArrow;
    private View weixinDivider;
    private View mailDivider;
    private View messageDivider;

    /**
     * Body text of the invite, also used as the mail body in shareByMail.
     */
    String inviteContent;
    private String mailSubject;
    private String weixinContent;

    /**
     * Night mode last applied. Starting at false means a first resume in day mode returns early
     * from applyTheme, so the layout's own colors must be the day ones.
     */
    private boolean nightMode = false;
    private ArticleAppData app;
    private IWXAPI wxApi;

    private boolean fromNotification = false;
    private boolean firstResume = true;

    /**
     * Every invite event is logged under the "add_friends" category with the given label.
     */
    private void trackEvent(String label) {
        EventLogger.onEvent(this, "add_friends", label);
    }

    /**
     * 根据主题变换颜色。
     */
    private void applyTheme() {
        // Resources are reloaded only when the app's mode differs from the last applied one.
        if (nightMode == app.isNightMode()) {
            return;
        }

        nightMode = app.isNightMode();
        Resources res = getResources();

        // 箭头的资源id
        int iconResId;

        // 加载箭头资源图片
        iconResId = ThemeResolver.getThemedResId(R.drawable.arrow_listpage, nightMode);
        weixinArrow.setImageResource(iconResId);
        messageArrow.setImageResource(iconResId);
        mailArrow.setImageResource(iconResId);

        // 设置背景颜色
        int bgColor = ItemBackground.getBackground(this, nightMode);
        ItemBackground.setBackground(weixinItem, bgColor);
        ItemBackground.setBackground(messageItem, bgColor);
        ItemBackground.setBackground(mailItem, bgColor);

        // 设置字体颜色
        int textColor = res.getColor(ThemeResolver.getThemedResId(R.color.profile_friend_invite_name, nightMode));
        weixinText.setTextColor(textColor);
        messageText.setTextColor(textColor);
        mailText.setTextColor(textColor);

        // divider颜色
        int dividerColor = res.getColor(ThemeResolver.getThemedResId(R.color.divider, nightMode));
        weixinDivider.setBackgroundColor(dividerColor);
        mailDivider.setBackgroundColor(dividerColor);
        messageDivider.setBackgroundColor(dividerColor);

        weixinIcon.setImageResource(ThemeResolver.getThemedResId(R.drawable.noticeable_weixin, nightMode));
        messageIcon.setImageResource(ThemeResolver.getThemedResId(R.drawable.noticeable_message, nightMode));
        mailIcon.setImageResource(ThemeResolver.getThemedResId(R.drawable.noticeable_mail, nightMode));
    }

    /**
     * 初始化布局变量。
     */
    private void initViews() {
        // Runs after super.init(), and relies on wxApi already being set by initData.
        titleView.setText(getString(R.string.profile_friend_title_invite));

        // 分享到微信操作
        weixinItem = findViewById(R.id.profile_invite_weixin);
        weixinItem.setOnClickListener(new WeixinInviteClickListener(this));

        // 检验微信可用性
        if (wxApi == null) {
            weixinItem.setVisibility(View.GONE);
        } else {
            weixinItem.setVisibility(View.VISIBLE);
        }

        // 短信分享操作
        messageItem = findViewById(R.id.profile_invite_message);
        messageItem.setOnClickListener(new MessageInviteClickListener(this));

        // 邮箱分享操作
        mailItem = findViewById(R.id.profile_invite_mail);
        mailItem.setOnClickListener(new MailInviteClickListener(this));

        // 三个图标变量
        weixinIcon = (ImageView) findViewById(R.id.profile_friend_weixin_icon);
        messageIcon = (ImageView) findViewById(R.id.profile_friend_message_icon);
        mailIcon = (ImageView) findViewById(R.id.profile_friend_mail_icon);

        // 三个字符串变量
        weixinText = (TextView) findViewById(R.id.profile_friend_weixin_text);
        messageText = (TextView) findViewById(R.id.profile_friend_message_text);
        mailText = (TextView) findViewById(R.id.profile_friend_mail_text);

        // 三个箭头
        weixinArrow = (ImageView) findViewById(R.id.profile_friend_weixin_arrow);
        messageArrow = (ImageView) findViewById(R.id.profile_friend_message_arrow);
        mailArrow = (ImageView) findViewById(R.id.profile_friend_mail_arrow);

        // 三个dividers
        weixinDivider = findViewById(R.id.profile_friend_weixin_divider);
        mailDivider = findViewById(R.id.profile_friend_mail_divider);
        messageDivider = findViewById(R.id.profile_friend_message_divider);
    }

    /**
     * 邮箱分享事件处理。
     */
    final void shareByMail() {
        // If opening the asset fails, nothing is copied but the Uri is still built from the target
        // path; icon stays null only when building the path or saving throws.
        Uri icon = null;
        InputStream iconInput = null;
        try {
            iconInput = getAssets().open("splash.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // For example, the file ends up at <external storage>/Android/data/<package
            // name>/cache/tmp/splash.jpg.
            String imageDirectory = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/"
                    + getPackageName()
                    + "/cache/tmp";
            // 生成邮件icon
            if (iconInput != null) {
                FileUtils.saveInputStream(iconInput, imageDirectory,
                        "splash.jpg");
            }
            icon = Uri.fromFile(new File(imageDirectory + "/"
                    + "splash.jpg"));
        } catch (Exception e) {
            Logger.d("email share error", e.toString() + "");
        }
        // The mail is sent and logged even when no icon could be prepared.
        ErrorHelper.sendMail(this, mailSubject,
                inviteContent, icon);
        trackEvent("invite_mail");
    }

    /**
     * 初始化页面使用的数据全局变量。
     */
    private void initData() {
        app = ArticleAppData.getInstance();
        inviteContent = getString(R.string.profile_invite_content);
        weixinContent = getString(R.string.profile_invite_weixin);
        mailSubject = getString(R.string.profile_invite_subject);

        // May be null; shareToWeixin and initViews both check it.
        wxApi = app.getWxApi(this);

        Intent i = getIntent();
        if (i != null) {
            fromNotification = i.getBooleanExtra("from_notification", false);
        }

        firstResume = true;
    }

    /**
     * 分享给微信事件处理。
     */
    final void shareToWeixin() {
        // Without the API nothing is sent and no event is logged.
        if (wxApi == null) {
            return;
        }

        UrlBuilder builder = new UrlBuilder("http://app.example/news_article/?utm=direct");
        // The shared link carries tt_from=weixin, added by UrlBuilder.
        builder.addParam("tt_from", "weixin");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = builder.build();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.description = weixinContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction tag.
        req.transaction = String.valueOf(System
                .currentTimeMillis());
        req.message = msg;
        wxApi.sendReq(req);
    }

    @Override
    protected void init() {
        // initData must run first because initViews reads wxApi; views are looked up only after
        // super.init().
        initData();
        super.init();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_friend_invite_activity;
    }

    /**
     * Day and night window backgrounds for this page.
     */
    @Override
    protected int getBackgroundColorRes() {
        return R.color.activity_bg_color;
    }

    @Override
    protected int getNightBackgroundColorRes() {
        return R.color.activity_bg_color_night;
    }

    @Override
    public void onBackPressed() {
        // Same behavior as the follow list: at the task root the app's launch intent is started
        // after finish.
        if (!isFinishing()) {
            Intent mainIntent = null;
            if (isTaskRoot()) {
                mainIntent = IntentUtils
                        .getLaunchIntentForPackage(this,
                                getPackageName());
            }
            finish();
            if (mainIntent != null) {
                startActivity(mainIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 主题切换时重新加载资源
        applyTheme();

        // Only the first resume after a notification launch is reported as such to the splash
        // check.
        SplashAdActivity.checkShowSplash(this, fromNotification && firstResume);
        firstResume = false;
    }
}
