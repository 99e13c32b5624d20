package com.calneno.cn;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
