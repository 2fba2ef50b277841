package com.ss.android.common.app;

import android.support.v7.app.AppCompatActivity;

import com.ss.android.common.activity.LifecycleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: keeps its lifecycle state and passes resume, pause, stop and
 * destroy on to the registered {@link LifeCycleMonitor}s.
 */
public class AbsActivity extends AppCompatActivity implements ComponentHost, PlayerHost, LifecycleActivity,
        StatsActivity {

    private final List<LifeCycleMonitor> monitors = new ArrayList<LifeCycleMonitor>();
    private boolean active;
    private boolean paused;
    private boolean destroyed;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        paused = false;
        for (LifeCycleMonitor m : snapshot()) {
            m.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        paused = true;
        for (LifeCycleMonitor m : snapshot()) {
            m.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleMonitor m : snapshot()) {
            m.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        for (LifeCycleMonitor m : snapshot()) {
            m.onDestroy();
        }
        monitors.clear();
    }

    private List<LifeCycleMonitor> snapshot() {
        return new ArrayList<LifeCycleMonitor>(monitors);
    }

    @Override
    public void addLifecycleMonitor(LifeCycleMonitor monitor) {
        if (monitor != null && !monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }

    @Override
    public void removeLifecycleMonitor(LifeCycleMonitor monitor) {
        monitors.remove(monitor);
    }

    /** The app's screens count their resumes and pauses in the statistics. */
    @Override
    public boolean useStatsTracking() {
        return true;
    }

    /** True while the activity is resumed. */
    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /** True once onDestroy ran. */
    public boolean isPageDestroyed() {
        return destroyed;
    }

    /** True once the activity is finishing or destroyed: its views must not be used any more. */
    public boolean isActivityInvalid() {
        return !isViewValid();
    }

    /** True while the views may be used: not finishing and not destroyed. */
    @Override
    public boolean isViewValid() {
        return !destroyed && !isFinishing();
    }
}
