package com.ss.android.sdk.model;

/**
 * The digg and bury state of an item: counts and the user's own vote (1 voted, 0 not).
 */
public class DiggStats {
    public int userDigg;
    public int diggCount;
    public int userBury;
    public int buryCount;
}
