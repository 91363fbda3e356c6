package com.ryg.dynamicload.internal;

import android.content.Intent;

/**
 * Stand-in for DynamicLoadApk's DLIntent (an APK plugin framework): an Intent naming a plugin's package and the
 * plugin activity's class.
 */
public class DLIntent extends Intent {

    private final String pluginPackage;
    private final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public String getPluginClass() {
        return pluginClass;
    }
}
