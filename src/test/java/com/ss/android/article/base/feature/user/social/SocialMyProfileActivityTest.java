/*
 * Checks that SocialMyProfileActivity shows the signed-in account. A worker thread signs out,
 * authorizes as qzone_sns and follows user 101 through the API before the activity is built.
 * tearDown signs out again, so the account does not carry into later tests.
 */
package com.ss.android.article.base.feature.user.social;

import static org.junit.Assert.assertTrue;

import com.ss.android.article.base.TestSupport;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.sdk.app.AccountManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialMyProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    /** Signs out, so that later tests of the run see the stand-in's guest again. */
    @After
    public void tearDown() throws Exception {
        // Runs on its own thread and is joined, so logout completes before the method returns.
        Thread logout = new Thread(AccountManager.getInstance()::logout);
        logout.start();
        logout.join();
    }

    @Test
    public void showsTheSignedInUser() throws Exception {
        Thread login = new Thread(() -> {
            AccountManager account = AccountManager.getInstance();
            account.logout();
            account.authorize("qzone_sns", 0);
            try {
                NetworkUtils.executePost(4096, TestSupport.apiHost() + "/2/relation/follow/", Arrays.asList(
                        new RequestParam("session_key", account.getSessionKey()), new RequestParam("user_id", "101")));
            } catch (Exception e) {
                // Rethrown unchecked because the lambda cannot throw. An exception on the worker
                // does not make join fail, so the test would then fail at the screen check.
                throw new IllegalStateException(e);
            }
        });
        login.start();
        login.join();
        SocialMyProfileActivity activity = Robolectric.buildActivity(SocialMyProfileActivity.class).setup().get();
        StringBuilder screen = new StringBuilder();
        assertTrue(TestSupport.waitFor(() -> {
            // Cleared on each poll so that texts from an earlier pass cannot satisfy the check.
            screen.setLength(0);
            TestSupport.collectTexts(activity.getWindow().getDecorView(), screen);
            // The follow made above is what should give the count of 1.
            return screen.indexOf("qzone_sns user") >= 0 && screen.indexOf("关注 1") >= 0;
        }));
    }
}
