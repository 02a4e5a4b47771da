package com.umeng.update;

/**
 * Stand-in for the Umeng auto-update SDK's answer; the code only passes it along.
 */
public class UpdateResponse {
}
