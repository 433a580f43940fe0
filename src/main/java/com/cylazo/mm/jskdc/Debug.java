/*
 * Bit-flag debug switches tested by on; log ignores severity and forwards only the message to
 * Platform.log.
 */
package com.cylazo.mm.jskdc;

public class Debug
{
   public static final int guard = 1631;

   public static final int GENERAL = 1;
   public static final int LOAD    = 2;
   public static final int MENU    = 4;
   public static final int GAME    = 8;
   public static final int SOUND   = 16;
   public static final int SPRITES = 32;
   public final static int CONSOLE = 64;
   public final static int LANGFORM = 128;
   
   public final static int LDT = 512;
   
   public final static int LOM = 1024;

   public final static int UIMG = 256;
  
   /**
    * Mask 0x65f, equal to guard, passes GENERAL, LOAD, MENU, GAME, SOUND, CONSOLE, LDT and LOM;
    * on(SPRITES) is false because 32 & 0x65f is 0.
    */
   public static final boolean on( int severity )
   {   
      return ( severity & 0x65f ) != 0;
   }
   
   
   public static final void log( int severity, String message )
   {
      Platform.log( message );
   }
}
