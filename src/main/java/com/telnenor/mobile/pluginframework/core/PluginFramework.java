package com.telnenor.mobile.pluginframework.core;

/**
 * The plugin framework: plugins are loaded into the app's own class loader.
 */
public final class PluginFramework {
    private PluginFramework() {
    }

    public static ClassLoader getPluginClassLoader() {
        return PluginFramework.class.getClassLoader();
    }
}
