/*
 * Checks the three invite buttons of ProfileFriendInviteActivity. The weixin share is read back
 * through the SDK's last recorded request, the SMS invite through a started ACTION_SENDTO intent,
 * and the mail through the subject, text and attachment extras of the next started intent. Before
 * the activity is built, a system property marks the weixin app as installed, and an activity is
 * registered for the smsto: SENDTO intent.
 */
package com.ss.android.article.base.feature.user.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImplComm;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ProfileFriendInviteActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    @Test
    public void invitesThroughWeixinSmsAndMail() throws Exception {
        // Set before the activity is built, so the check that reads this property sees the app as
        // installed.
        System.setProperty(WXApiImplComm.INSTALLED_PROPERTY, "true");
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Compose";
        // Registers an activity that resolves the smsto: SENDTO intent, so the package manager has
        // an SMS app to offer.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), smsApp);
        ProfileFriendInviteActivity activity = Robolectric.buildActivity(ProfileFriendInviteActivity.class).setup().get();

        activity.findViewById(R.id.profile_invite_weixin).performClick();
        // The shared page URL must carry tt_from=weixin.
        String page = ((WXWebpageObject) WXApiImplComm.getLastRequest().message.mediaObject).webpageUrl;
        assertTrue(page, page.contains("tt_from=weixin"));

        activity.findViewById(R.id.profile_invite_message).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call below yields the
        // mail intent.
        Intent sms = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(activity.getString(R.string.profile_invite_content), sms.getStringExtra("sms_body"));

        activity.findViewById(R.id.profile_invite_mail).performClick();
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.profile_invite_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.profile_invite_content), mail.getStringExtra(Intent.EXTRA_TEXT));
        // the app's splash.jpg asset, copied to a file the mail attaches
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path is relative to the working directory, so the test must run from the module's
        // directory; byte equality shows the attachment is a full copy.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/splash.jpg")),
                Files.readAllBytes(Paths.get(attachment.getPath())));
    }
}
