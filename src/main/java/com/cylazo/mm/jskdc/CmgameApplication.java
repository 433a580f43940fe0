/*
 * Android application whose onCreate loads the native library "megjb" at process start.
 */
package com.cylazo.mm.jskdc;

public class CmgameApplication extends android.app.Application
{

  @Override
  public void onCreate() {
    System.loadLibrary("megjb");
  }
}
