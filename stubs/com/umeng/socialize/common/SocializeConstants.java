package com.umeng.socialize.common;

/**
 * Stand-in for the Umeng social SDK (not served by any registry).
 */
public class SocializeConstants {
    public static boolean DEBUG_MODE = false;
}
