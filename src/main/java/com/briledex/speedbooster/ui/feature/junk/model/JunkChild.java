/*
 * Name and package of one app, as AppTable.getJunkChildByCursor returns them.
 */
package com.briledex.speedbooster.ui.feature.junk.model;

public class JunkChild {
    public String appName;
    public String packageName;
}
