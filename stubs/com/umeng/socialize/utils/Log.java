package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK (not served by any registry): its log switch.
 */
public class Log {
    public static boolean LOG = false;
}
