/*
 * Drives inline video playback in the main feed from start to end. It registers a 240000 ms media
 * length for the video's address, opens the main activity, waits for the row showing VIDEO and
 * taps its cover. It then fires the surface callbacks by hand until the controller plays. The play
 * button pauses and continues the video, a seek moves it, and the clock is advanced past its end.
 * The test then checks the AppLog events for each step and the final statistics event. setUp must
 * run before the activity is built, and tearDown restores the frame delay for later tests.
 */
package com.ss.android.article.base.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;
import com.ss.android.article.base.TestSupport;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.common.applog.AppLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedVideoTest {

    /**
     * Text the feed is searched for to find the video's row; the row itself is reached by climbing
     * from this text.
     */
    private static final String VIDEO = "How a bridge is lifted into place";

    @Before
    public void setUp() throws Exception {
        TestSupport.apiHost();
        // With 3600000 ms between animator frames, no second frame falls due within the 130 s the
        // clock is later advanced, so animations stay still during the test.
        ValueAnimator.setFrameDelay(3600000L);
    }

    @After
    public void tearDown() {
        // Puts back a 10 ms frame delay so tests run later in the same process animate normally.
        ValueAnimator.setFrameDelay(10L);
    }

    /**
     * A tap on a video row's cover fetches the play address and plays the video inline; the play
     * button pauses and continues it, a seek moves it, and its end is reported with its statistics.
     */
    @Test
    public void videoPlaysInlineInTheFeed() throws Exception {
        // the stand-in's address of article 6006's video, as the media player finds it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.apiHost() + "/video/v6006.mp4"),
                new ShadowMediaPlayer.MediaInfo(240000, 0));
        ArticleMainActivity activity = Robolectric.buildActivity(ArticleMainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findText(screen, VIDEO) != null));
        View row = TestSupport.findText(screen, VIDEO);
        // Climbs from the title view to the row whose id is R.id.root; the loop relies on the
        // title sitting inside such a view.
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        ((View) row.findViewById(R.id.large_image).getParent()).performClick();

        // the window makes the player's surface each time the player shows it, once the address came
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.video);
        VideoController controller = activity.getVideoController();
        // Each poll calls surfaceCreated on every callback now registered on the shadow holder.
        // Callbacks added after the play address arrives are therefore reached on a later poll,
        // and playing starts only once the controller has had that call.
        assertTrue(TestSupport.waitFor(() -> {
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            return controller.isPlaying();
        }));

        View playButton = screen.findViewById(R.id.video_play);
        // First click pauses and second click continues, giving the feed_pause and feed_continue
        // events that are checked later.
        playButton.performClick();
        assertTrue(controller.isVideoPaused());
        playButton.performClick();
        // 120000 ms is half of the 240000 ms length registered above.
        controller.seekTo(120000);
        assertTrue(TestSupport.waitFor(() -> controller.isPlaying() && controller.getCurrentPosition() >= 120000));

        // From about 120 s, advancing 130 s reaches 250 s, past the 240 s end, so the player
        // completes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(130));
        assertTrue(TestSupport.waitFor(() -> !controller.isPlaying()
                && AppLog.getEvents().stream().anyMatch(e -> "video_playq".equals(e.category))));
        for (String label : new String[] {"feed_play", "feed_pause", "feed_continue", "feed_over"}) {
            assertTrue(label, hasEvent("video", label));
        }
        // A full play to the end must report percent 100; get() fails the test if no video_over
        // event was logged.
        AppLog.Event over = AppLog.getEvents().stream().filter(e -> "video_over".equals(e.tag)).findFirst().get();
        assertEquals(100, over.extJson.getInt("percent"));
        AppLog.Event stats = AppLog.getEvents().stream().filter(e -> "video_playq".equals(e.category)).findFirst().get();
        assertEquals("v6006", stats.extJson.getString("v"));
        assertEquals(TestSupport.apiHost() + "/video/v6006.mp4", stats.extJson.getString("vu"));
    }

    /**
     * True when any logged event matches both the tag and the label.
     */
    private static boolean hasEvent(String tag, String label) {
        return AppLog.getEvents().stream().anyMatch(e -> tag.equals(e.tag) && label.equals(e.label));
    }
}
