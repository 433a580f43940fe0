/* Stand-in for the carrier billing SDK's native library, which CmgameApplication loads with
 * System.loadLibrary("megjb"). It is empty: the billing stand-in in stubs/java does its work. */
