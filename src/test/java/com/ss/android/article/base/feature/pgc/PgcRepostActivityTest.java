/*
 * Tests reposting a media item to a bound platform. open builds PgcRepostActivity with action_id
 * 5, a media id and a starting text. Signed out with media 0 and empty text the screen closes at
 * once. With media 501, send first shows the not-signed-in toast. After two platforms are
 * authorized, the edited text is sent, the screen closes with the success toast, and the app's own
 * updates must not contain the text.
 */
package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.sdk.app.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PgcRepostActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    private static PgcRepostActivity open(long mediaId, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PgcRepostActivity.class)
                .putExtra("action_id", 5).putExtra("media_id", mediaId).putExtra("repost_content", text);
        return Robolectric.buildActivity(PgcRepostActivity.class, intent).setup().get();
    }

    /**
     * Signed out, send asks for the platform; bound to it (and to another), the edited text is
     * posted to it alone and the screen closes.
     */
    @Test
    public void repostsEditedText() throws Exception {
        AccountManager.getInstance().logout();
        // Media id 0 with empty text makes the screen finish during setup.
        assertTrue(open(0L, "").isFinishing());

        PgcRepostActivity activity = open(501L, "Tech Daily is worth reading");
        activity.findViewById(R.id.ss_share_btn).performClick();
        assertEquals(activity.getString(R.string.ss_error_not_login), ShadowToast.getTextOfLatestToast());
        // authorize must succeed for both platforms before the second send.
        assertTrue(AccountManager.getInstance().authorize("sina_weibo", 0));
        assertTrue(AccountManager.getInstance().authorize("qq_weibo", 0));

        ((EditText) activity.findViewById(R.id.ss_share_text)).setText("Worth it");
        // After the text becomes the 8-character "Worth it", the counter reads 112, so it follows
        // the edited text (8 + 112 = 120).
        assertEquals("112", ((android.widget.TextView) activity.findViewById(R.id.ss_limit_text)).getText().toString());
        activity.findViewById(R.id.ss_share_btn).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(activity.getString(R.string.ss_post_ok), ShadowToast.getTextOfLatestToast());
        // it went to the bound platform, not to the app's own updates
        try (InputStream in = new URL(TestSupport.apiHost() + "/2/data/updates/?count=50").openStream()) {
            // The posted text must be absent there, since it went only to the platform.
            assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Worth it"));
        }
    }
}
