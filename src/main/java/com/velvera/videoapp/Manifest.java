/*
 * Holds the custom permission name strings, nested under a permission class so code can refer to
 * them by constant.
 */
package com.velvera.videoapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.velvera.video.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.velvera.video.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA = "com.velvera.video.permission.UA_DATA";
  }
}
