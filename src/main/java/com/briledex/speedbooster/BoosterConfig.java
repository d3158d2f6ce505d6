/*
 * Constants: the content provider authority used by the data tables, and a fixed boolean flag.
 */
package com.briledex.speedbooster;

public class BoosterConfig {
    public static final String PRVIDER_AUTHORITY = "com.briledex.speedbooster.pro.provider";

    public static final boolean IS_BOOSTER_PRO = true;
}
