package com.lenovo.launcher;

/**
 * Readings of a Han character from the pinyin table (PinYinManager, assets/pinyin.db).
 */
public class PinyinHelper {

    /**
     * The readings of ch, lower case and without tones, one per pronunciation. With v the
     * vowel u-umlaut is written "v" (as typed), otherwise "u". A character the table does not
     * know is its own single reading.
     */
    public static String[] getUnformattedHanyuPinyinStringArray(char ch, boolean v) {
        String pinyin = PinYinManager.getPinYinManager().getPinYin(String.valueOf(ch));
        // An empty entry counts as unknown, so the result is never empty.
        if (pinyin == null || pinyin.length() == 0) {
            return new String[] { String.valueOf(ch) };
        }
        // Readings are comma-separated: "lv,lu" gives two entries, and without v both become "lu";
        // duplicates are kept.
        String[] readings = pinyin.split(",");
        if (!v) {
            for (int i = 0; i < readings.length; i++) {
                readings[i] = readings[i].replace('v', 'u');
            }
        }
        return readings;
    }
}
