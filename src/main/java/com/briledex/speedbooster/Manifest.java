/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.briledex.speedbooster;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.briledex.speedbooster.pro.permission.C2D_MESSAGE";
  }
}
