/*
 * Declares the OS group's reflective lookups: the ContextWrapper and Resources classes, then
 * ContextWrapper's mBase field and the no-argument Resources.getSystem. allClasses must run before
 * the other two, which use its fields. The looked-up members are not kept; each call only reports
 * a missing one through Hack.
 */
package com.telnenor.mobile.sdk.config.system.bridge;

import com.telnenor.mobile.sdk.config.system.BridgeSystem;
import com.telnenor.mobile.sdk.hack.Hack;

/**
 * The OS group: the base context of a context wrapper and the system resources.
 */
@BridgeSystem.GROUP(TYPE = BridgeSystem.GroupType.OS)
public class AndroidBridgeHacks implements BridgeSystem.HackCollection {
    private Hack.HackedClass<Object> contextWrapper;
    private Hack.HackedClass<Object> resources;

    @Override
    public void allClasses() {
        contextWrapper = Hack.into("android.content.ContextWrapper");
        resources = Hack.into("android.content.res.Resources");
    }

    @Override
    public void allFields() {
        contextWrapper.field("mBase");
    }

    @Override
    public void allMethods() {
        resources.method("getSystem");
    }
}
