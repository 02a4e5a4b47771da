/*
 * Holds the default, minimum, maximum and invalid-marker values that theme settings are checked
 * against. The values are grouped by prefix: animator, draw, event, lock target, lock, root and
 * text. The class has no methods, and every value is a compile-time constant.
 */
package com.lenovo.laweather.widget.theme_script1;

class ValidValue {
    static final int ANIMATOR_EVENT_ID_DEF = 0;
    static final int ANIMATOR_EVENT_TIMES_DEF = 1;
    static final float ANIMATOR_FRAME_ALPHA_MAX = 1.0f;
    static final float ANIMATOR_FRAME_ALPHA_MIN = 0.0f;
    static final int ANIMATOR_FRAME_DURATION_DEF = 1;
    static final int ANIMATOR_FRAME_DURATION_MIN = 1;
    static final int ANIMATOR_ID_DEF = 0;
    /**
     * Horizontal alignment is coded as 1 for left, 0 for center and -1 for right, and the default
     * equals center. The DRAW, LOCKTARGET_ATA, LOCK and TEXT_GRAVITY groups all use this same
     * coding.
     */
    static final int DRAW_ALIGNX_CENTER = 0;
    static final int DRAW_ALIGNX_DEF = 0;
    static final int DRAW_ALIGNX_LEFT = 1;
    static final int DRAW_ALIGNX_RIGHT = -1;
    /**
     * Vertical alignment follows the same signs: 1 for top, 0 for center and -1 for bottom, with
     * the default at center.
     */
    static final int DRAW_ALIGNY_BOTTOM = -1;
    static final int DRAW_ALIGNY_CENTER = 0;
    static final int DRAW_ALIGNY_DEF = 0;
    static final int DRAW_ALIGNY_TOP = 1;
    /**
     * The width and height defaults of -2 lie below their minimum of 0, so the default cannot be
     * confused with any in-range size.
     */
    static final int DRAW_H_DEF = -2;
    static final int DRAW_H_MIN = 0;
    static final int DRAW_W_DEF = -2;
    static final int DRAW_W_MIN = 0;
    static final int DRAW_X_DEF = 0;
    static final int DRAW_Y_DEF = 0;
    static final float EVENT_ALPHA_MAX = 1.0f;
    static final float EVENT_ALPHA_MIN = 0.0f;
    static final int EVENT_ID_DEF = 0;
    static final int LOCKTARGET_ATA_ALIGNX_CENTER = 0;
    static final int LOCKTARGET_ATA_ALIGNX_DEF = 0;
    static final int LOCKTARGET_ATA_ALIGNX_LEFT = 1;
    static final int LOCKTARGET_ATA_ALIGNX_RIGHT = -1;
    static final int LOCKTARGET_ATA_ALIGNY_BOTTOM = -1;
    static final int LOCKTARGET_ATA_ALIGNY_CENTER = 0;
    static final int LOCKTARGET_ATA_ALIGNY_DEF = 0;
    static final int LOCKTARGET_ATA_ALIGNY_TOP = 1;
    /**
     * Zero marks an unset lock target width, height or time, the same value the lock and text size
     * groups use as invalid.
     */
    static final int LOCKTARGET_ATA_H_INVALID = 0;
    static final int LOCKTARGET_ATA_W_INVALID = 0;
    static final int LOCKTARGET_ATA_X_DEF = 0;
    static final int LOCKTARGET_ATA_Y_DEF = 0;
    static final int LOCKTARGET_ID_DEF = 1;
    static final int LOCKTARGET_ID_UNKNOWN = 0;
    /**
     * Angles are in degrees. The default of 30 lies in the range 0 to 180, and DEGREE_CIRCLE is a
     * full turn of 360, the same value as the RAPD degree maximum.
     */
    static final float LOCKTARGET_RAD_ANGLE_DEF = 30.0f;
    static final float LOCKTARGET_RAD_ANGLE_MAX = 180.0f;
    static final float LOCKTARGET_RAD_ANGLE_MIN = 0.0f;
    static final float LOCKTARGET_RAD_DEGREE_CIRCLE = 360.0f;
    static final float LOCKTARGET_RAD_DEGREE_DEF = 0.0f;
    static final float LOCKTARGET_RAPD_DEGREE_DEF = 0.0f;
    static final float LOCKTARGET_RAPD_DEGREE_MAX = 360.0f;
    static final float LOCKTARGET_RAPD_DEGREE_MIN = 0.0f;
    static final int LOCKTARGET_RAPD_DISTANCE_MIN = 1;
    static final float LOCKTARGET_T_INVALID = 0.0f;
    static final int LOCK_ALIGNX_CENTER = 0;
    static final int LOCK_ALIGNX_DEF = 0;
    static final int LOCK_ALIGNX_LEFT = 1;
    static final int LOCK_ALIGNX_RIGHT = -1;
    static final int LOCK_ALIGNY_BOTTOM = -1;
    static final int LOCK_ALIGNY_CENTER = 0;
    static final int LOCK_ALIGNY_DEF = 0;
    static final int LOCK_ALIGNY_TOP = 1;
    /**
     * A speed of 0 is the invalid marker, so the default of 2.4 is distinct from it.
     */
    static final float LOCK_ANIMATOR_SPEED_DEF = 2.4f;
    static final float LOCK_ANIMATOR_SPEED_INVALID = 0.0f;
    static final int LOCK_H_INVALID = 0;
    static final int LOCK_ID_DEF = 1;
    /**
     * Dither, distance and velocity thresholds are plain integers, and the velocity threshold is
     * paired with a separate unit value of 1000.
     */
    static final int LOCK_THRESHOLD_DITHER = 20;
    static final int LOCK_THRESHOLD_VALID_DISTANCE = 48;
    static final int LOCK_THRESHOLD_VALID_VELOCITY = 144;
    static final int LOCK_THRESHOLD_VALID_VELOCITY_UNIT = 1000;
    static final int LOCK_W_INVALID = 0;
    static final int LOCK_X_DEF = 0;
    static final int LOCK_Y_DEF = 0;
    /**
     * Frame rate runs from 1 to 100 and defaults to its maximum. Version has minimum, maximum and
     * default all equal to 1, so 1 is its only in-range value.
     */
    static final int ROOT_FRAMERATE_DEF = 100;
    static final int ROOT_FRAMERATE_MAX = 100;
    static final int ROOT_FRAMERATE_MIN = 1;
    static final int ROOT_H_DEF = 1;
    static final int ROOT_H_MIN = 1;
    static final boolean ROOT_TRANSLUCENT_DEF = false;
    static final int ROOT_VERSION_DEF = 1;
    static final int ROOT_VERSION_MAX = 1;
    static final int ROOT_VERSION_MIN = 1;
    static final int ROOT_W_DEF = 1;
    static final int ROOT_W_MIN = 1;
    /**
     * Text colour and shadow colour share the same default. Shadow radius runs from 0 to 54 and
     * defaults to its minimum of 0.
     */
    static final int TEXT_COLOR_DEF = -16777216;
    static final int TEXT_GRAVITYX_CENTER = 0;
    static final int TEXT_GRAVITYX_DEF = 0;
    static final int TEXT_GRAVITYX_LEFT = 1;
    static final int TEXT_GRAVITYX_RIGHT = -1;
    static final int TEXT_GRAVITYY_BOTTOM = -1;
    static final int TEXT_GRAVITYY_CENTER = 0;
    static final int TEXT_GRAVITYY_DEF = 0;
    static final int TEXT_GRAVITYY_TOP = 1;
    static final int TEXT_SHADOWCOLOR_DEF = -16777216;
    static final float TEXT_SHADOWR_DEF = 0.0f;
    static final float TEXT_SHADOWR_MAX = 54.0f;
    static final float TEXT_SHADOWR_MIN = 0.0f;
    static final int TEXT_SIZE_DEF = 0;
    static final int TEXT_SIZE_INVALID = 0;
}
