package com.zx.mrj.wandoujia;

/**
 * Don't modify this file.
 * Changes will be overwritten on build.
 */
public final class BuildConfig {

  /**
   * Whether it is a debug build.
   */
  public static final boolean DEBUG = false;

}
