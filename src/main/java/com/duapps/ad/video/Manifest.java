package com.duapps.ad.video;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Same permission string as the app package's own Manifest class.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalrelio.taptapdrill.permission.C2D_MESSAGE";
  }
}
