/*
 * Declares the app group's lookups: the PluginFramework class and its no-argument
 * getPluginClassLoader method. It has no field lookups. allClasses must run before allMethods,
 * which uses the class it stores; a missing class or method is reported through Hack.
 */
package com.telnenor.mobile.sdk.config.system.bridge;

import com.telnenor.mobile.sdk.config.system.BridgeSystem;
import com.telnenor.mobile.sdk.hack.Hack;

/**
 * The app group: the plugin framework the app's plugins are loaded with.
 */
@BridgeSystem.GROUP(TYPE = BridgeSystem.GroupType.APP)
public class CMPluginBridge implements BridgeSystem.HackCollection {
    private Hack.HackedClass<Object> pluginFramework;

    @Override
    public void allClasses() {
        pluginFramework = Hack.into("com.telnenor.mobile.pluginframework.core.PluginFramework");
    }

    @Override
    public void allFields() {
    }

    @Override
    public void allMethods() {
        pluginFramework.method("getPluginClassLoader");
    }
}
