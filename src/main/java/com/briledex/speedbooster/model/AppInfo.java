/*
 * Mutable row holder; apps fill uId, games fill state.
 */
package com.briledex.speedbooster.model;

public class AppInfo {
    public String appName;
    public String packageName;
    public int uId;
    public int state;
}
