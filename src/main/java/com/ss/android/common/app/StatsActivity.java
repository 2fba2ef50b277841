package com.ss.android.common.app;

/**
 * An activity that says whether its pauses and resumes are counted in the statistics.
 */
public interface StatsActivity {
    boolean useStatsTracking();
}
