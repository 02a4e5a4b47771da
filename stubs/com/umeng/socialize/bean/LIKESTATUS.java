package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (not served by any registry): like state of an entity.
 */
public enum LIKESTATUS {
    LIKE, UNLIKE
}
