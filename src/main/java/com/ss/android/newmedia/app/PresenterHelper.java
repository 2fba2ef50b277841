package com.ss.android.newmedia.app;

/**
 * The detail screen's helper of its presenters.
 */
public class PresenterHelper {
}
