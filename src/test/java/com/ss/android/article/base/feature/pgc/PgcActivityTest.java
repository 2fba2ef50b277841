package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImplComm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PgcActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        System.setProperty(WXApiImplComm.INSTALLED_PROPERTY, "true");
    }

    private static void clickAction(PgcActivity activity, int label) throws Exception {
        activity.showShareDialog(501L);
        View root = ((BaseActionDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        String text = activity.getString(label);
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(root, text) != null));
        ((View) TestSupport.findText(root, text).getParent()).performClick();
    }

    /** The media page loads its profile by id; its share dialog shares it to WeChat and opens the repost. */
    @Test
    public void showsProfileAndSharesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PgcActivity.class)
                .putExtra("mediaid", 501L).putExtra("list_type", 1).putExtra("from_category", "news_hot");
        PgcActivity activity = Robolectric.buildActivity(PgcActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.title);
        assertTrue(TestSupport.waitFor(() -> "Tech Daily".contentEquals(title.getText())));

        clickAction(activity, R.string.action_weixin_share);
        SendMessageToWX.Req req = WXApiImplComm.getLastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.description, req.message.description.contains("Tech Daily"));

        clickAction(activity, R.string.action_weibo_share);
        Intent repost = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PgcRepostActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals(501L, repost.getLongExtra("media_id", 0L));
    }
}
