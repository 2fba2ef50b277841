package com.ss.android.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.mine.BaseSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 18: when a screen of the app resumes, the Baidu location stand-in is asked for a fix, and
 * its city and coordinates are kept where LocationConfig reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduLocationHelperTest {

    @After
    public void tearDown() {
        for (String key : new String[]{"latitude", "longitude", "city"}) {
            System.clearProperty("baidu.location." + key);
        }
    }

    @Test
    public void resumedScreenStoresTheBaiduFix() throws Exception {
        TestSupport.apiHost();
        System.setProperty("baidu.location.latitude", "39.915");
        System.setProperty("baidu.location.longitude", "116.404");
        System.setProperty("baidu.location.city", "Beijing");
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: no helper kept from an earlier test (its throttles and its context).
        TestSupport.resetSingletons(LocationHelper.class, BaiduLocationHelper.class, LocationConfig.class);

        Robolectric.buildActivity(BaseSettingActivity.class).setup();

        LocationConfig config = LocationConfig.getInstance(app);
        assertTrue(TestSupport.waitFor(() -> config.getBaiduLocation() != null));
        JSONObject fix = config.getBaiduLocation();
        assertEquals("Beijing", fix.getString("city"));
        assertEquals(39.915, fix.getDouble("latitude"), 1e-9);
        assertEquals(116.404, fix.getDouble("longitude"), 1e-9);
        assertTrue(config.getBaiduLocationTime() > 0);
    }
}
