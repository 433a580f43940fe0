package com.cylazo.mm.jskdc;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
