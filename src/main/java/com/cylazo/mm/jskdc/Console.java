/*
 * Debug output hook whose debug method ignores its argument and does nothing.
 */
package com.cylazo.mm.jskdc;

public class Console
{
   public static final void debug(String str)
   {
   }
}
