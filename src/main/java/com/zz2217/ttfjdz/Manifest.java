/*
 * Declares this app package's custom message permission name as a string constant.
 */
package com.zz2217.ttfjdz;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zz2217.ttfjdz.permission.JPUSH_MESSAGE";
  }
}
