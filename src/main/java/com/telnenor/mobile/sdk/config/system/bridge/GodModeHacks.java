/*
 * Declares the common group's lookups: the View class, its mParent field and its no-argument
 * getWindowToken method. allClasses must run before the field and method lookups. A failed lookup
 * is reported through Hack.
 */
package com.telnenor.mobile.sdk.config.system.bridge;

import com.telnenor.mobile.sdk.config.system.BridgeSystem;
import com.telnenor.mobile.sdk.hack.Hack;

/**
 * The common group: the parent and the window token of a view.
 */
@BridgeSystem.GROUP(TYPE = BridgeSystem.GroupType.COMMON)
public class GodModeHacks implements BridgeSystem.HackCollection {
    private Hack.HackedClass<Object> view;

    @Override
    public void allClasses() {
        view = Hack.into("android.view.View");
    }

    @Override
    public void allFields() {
        view.field("mParent");
    }

    @Override
    public void allMethods() {
        view.method("getWindowToken");
    }
}
