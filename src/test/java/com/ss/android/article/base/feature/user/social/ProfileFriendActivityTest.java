/*
 * Opens ProfileFriendActivity with friend_type, is_self and user_id extras and waits until two
 * expected names appear in the window's texts.
 */
package com.ss.android.article.base.feature.user.social;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.article.base.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileFriendActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
    }

    @Test
    public void listsTheUsersFollowed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileFriendActivity.class);
        intent.putExtra("friend_type", 1);
        intent.putExtra("is_self", false);
        intent.putExtra("user_id", 101L);
        ProfileFriendActivity activity = Robolectric.buildActivity(ProfileFriendActivity.class, intent).setup().get();
        StringBuilder screen = new StringBuilder();
        assertTrue(TestSupport.waitFor(() -> {
            // The buffer is cleared on each poll so texts from earlier passes do not pile up;
            // after the wait it holds the last snapshot, which the second check reads.
            screen.setLength(0);
            TestSupport.collectTexts(activity.getWindow().getDecorView(), screen);
            return screen.indexOf("Carol Wang") >= 0;
        }));
        assertTrue(screen.indexOf("Bob Li") >= 0);
    }
}
