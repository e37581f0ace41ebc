package com.dalrelio.taptapdrill;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The app package's permission name, repeated unchanged in every module.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalrelio.taptapdrill.permission.C2D_MESSAGE";
  }
}
