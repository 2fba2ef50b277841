/*
 * Tests EditProfileActivity with an account signed in through setUp and signed out in tearDown. A
 * click on the avatar opens a picker dialog: item 0 starts a camera intent and item 1 a content
 * picker. The picker's result is fed back with a small local PNG, and the upload is seen in the
 * account's avatar URL. The user name is then saved with finish_btn.
 */
package com.ss.android.article.base.feature.user.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.sdk.app.AccountManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        Thread login = new Thread(() -> {
            // Signing out before authorizing gives every test the same fresh account.
            AccountManager.getInstance().logout();
            AccountManager.getInstance().authorize("tencent_wb", 0);
        });
        login.start();
        login.join();
    }

    /** Signs out, so that later tests of the run see the stand-in's guest again. */
    @After
    public void tearDown() throws Exception {
        Thread logout = new Thread(AccountManager.getInstance()::logout);
        logout.start();
        logout.join();
    }

    @Test
    public void savesNameAndUploadsAvatar() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // the camera is handed an address in the app that it may write its picture to
        activity.findViewById(R.id.avatar).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 starts the camera; the test checks that its output Uri uses the content scheme
        // and that the write-permission flag bit is set.
        Shadows.shadowOf(picker.getListView()).performItemClick(0);
        Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        activity.findViewById(R.id.avatar).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 starts a picker for a result; the test answers that request itself below.
        Shadows.shadowOf(picker.getListView()).performItemClick(1);
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 ARGB image saved as PNG at quality 100 in the cache directory serves as
            // the picked picture, passed back as a file: Uri.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload is seen when the account's avatar URL contains the /image/avatar_ path.
        assertTrue(TestSupport.waitFor(() -> AccountManager.getInstance().getAvatarUrl().contains("/image/avatar_")));

        ((EditText) activity.findViewById(R.id.username_input)).setText("Eve");
        // Saving both sends the name and finishes the activity; the account's user name must then
        // be the new one.
        activity.findViewById(R.id.finish_btn).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals("Eve", AccountManager.getInstance().getUserName());
    }
}
