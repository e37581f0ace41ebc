package com.talralin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Every module repeats the same app-package permission name; the values must stay identical.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalrelio.taptapdrill.permission.C2D_MESSAGE";
  }
}
