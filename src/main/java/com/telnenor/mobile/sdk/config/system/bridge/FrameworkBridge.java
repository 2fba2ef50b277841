/*
 * Declares the framework group's lookups: the ActivityThread class, its mInstrumentation field and
 * its no-argument currentActivityThread method. allClasses must run first, since the other two use
 * its field. Each failed lookup is reported through Hack's failure handling.
 */
package com.telnenor.mobile.sdk.config.system.bridge;

import com.telnenor.mobile.sdk.config.system.BridgeSystem;
import com.telnenor.mobile.sdk.hack.Hack;

/**
 * The framework group: the activity thread and its instrumentation.
 */
@BridgeSystem.GROUP(TYPE = BridgeSystem.GroupType.FRAMEWORK)
public class FrameworkBridge implements BridgeSystem.HackCollection {
    private Hack.HackedClass<Object> activityThread;

    @Override
    public void allClasses() {
        activityThread = Hack.into("android.app.ActivityThread");
    }

    @Override
    public void allFields() {
        activityThread.field("mInstrumentation");
    }

    @Override
    public void allMethods() {
        activityThread.method("currentActivityThread");
    }
}
