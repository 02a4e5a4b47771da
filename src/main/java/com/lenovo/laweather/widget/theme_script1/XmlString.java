/*
 * Defines the element and attribute names that a theme-script XML layout is matched against, along
 * with a logging helper. The constants fall into groups: the Root element, Translate/Language,
 * Animator frames, draw elements (Button, Text, Image and data-bound variants for time, battery,
 * music, weather, SIM and owner info), paired Event*On/Off state elements, and the lock and Target
 * elements. Many constants share the same string (for example "src", "id", "Frame", "x", "w"), so
 * matching a name alone does not tell them apart; the enclosing element decides which one applies.
 * log() builds one line with link() and writes it at info level under the "codeTheme" tag.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.util.Log;

/**
 * Package-private and has only static members, so it is used without creating an instance.
 */
class XmlString {

	/**
	 * Root element of a script; the attributes below (w, h, version, translucent, frameRate, font)
	 * are read from it.
	 */
	static final String TAG_ROOT = "Root";
	static final String TAG_ROOT_ATT_W = "w";
	static final String TAG_ROOT_ATT_H = "h";
	static final String TAG_ROOT_ATT_VERSION = "version";
	static final String TAG_ROOT_ATT_TRANSLUCENT = "translucent";
	static final String TAG_ROOT_ATT_FRAMERATE = "frameRate";
	static final String TAG_ROOT_ATT_FONT = "font";

    static final String TAG_SCREEN = "Screen";

	/**
	 * Translate carries its own src and holds Language children, each pairing a locale with a src.
	 */
	static final String TAG_TRANSLATE = "Translate";
	static final String TAG_TRANSLATE_ATT_SRC = "src";
	static final String TAG_TRANSLATE_LANGUAGE = "Language";
	static final String TAG_TRANSLATE_LANGUAGE_ATT_LOCALE = "locale";
	static final String TAG_TRANSLATE_LANGUAGE_ATT_SRC = "src";

	static final String TAG_ANIMATOR = "Animator";
	static final String TAG_ANIMATOR_ATT_ID = "id";
	static final String TAG_ANIMATOR_ATT_VISIBLE_END = "visibleEnd";
	/**
	 * Holds the same string as TAG_ANIMATOR, so an "Animator" element matches both; whether it is
	 * a definition (with visibleEnd) or an event reference (with times) depends on where it sits
	 * in the tree.
	 */
	static final String TAG_ANIMATOR_EVENT = "Animator";
	static final String TAG_ANIMATOR_EVENT_ATT_ID = "id";
	static final String TAG_ANIMATOR_EVENT_ATT_TIMES = "times";

	static final String TAG_AUDIO = "Audio";
	static final String TAG_AUDIO_ATT_SRC = "src";
	static final String TAG_AUDIO_EVENT_ATT_TIMES = "times";

	/**
	 * Frame elements inside an animator; FrameBegin and FrameEnd bracket the Frame entries, and
	 * each Frame may set the duration, offset, alpha, rotate, scale and visible attributes below.
	 */
	static final String TAG_ANIMATOR_FRAME_BEGIN = "FrameBegin";
	static final String TAG_ANIMATOR_FRAME_END = "FrameEnd";
	static final String TAG_ANIMATOR_FRAME = "Frame";
	static final String TAG_ANIMATOR_FRAME_ATT_DURATION = "duration";
	static final String TAG_ANIMATOR_FRAME_ATT_OFFSETX = "offsetX";
	static final String TAG_ANIMATOR_FRAME_ATT_OFFSETY = "offsetY";
	static final String TAG_ANIMATOR_FRAME_ATT_ALPHA = "alpha";
	static final String TAG_ANIMATOR_FRAME_ATT_ROTATE = "rotate";
	static final String TAG_ANIMATOR_FRAME_ATT_SCALEX = "scaleX";
	static final String TAG_ANIMATOR_FRAME_ATT_SCALEY = "scaleY";
	static final String TAG_ANIMATOR_FRAME_ATT_VISIBLE = "visible";

	/**
	 * Position and size attributes shared by draw elements; "w" and "h" are the same strings as
	 * the Root size attributes.
	 */
	static final String TAG_DRAW_ATT_X = "x";
	static final String TAG_DRAW_ATT_Y = "y";
	static final String TAG_DRAW_ATT_W = "w";
	static final String TAG_DRAW_ATT_H = "h";
	static final String TAG_DRAW_ATT_ALIGNX = "alignX";
	static final String TAG_DRAW_ATT_ALIGNY = "alignY";

	/**
	 * A Button takes a separate image source for each of its normal, pressed and disabled states.
	 */
	static final String TAG_DRAW_BUTTON = "Button";
	static final String TAG_DRAW_BUTTON_ATT_SRC_NORMAL = "srcNormal";
	static final String TAG_DRAW_BUTTON_ATT_SRC_PRESSED = "srcPressed";
	static final String TAG_DRAW_BUTTON_ATT_SRC_DISABLE = "srcDisable";

	/**
	 * Text styling attributes: size, color, bold/italic, gravity, a shadow (color, radius, x/y
	 * offset) and an optional background src with start, end, top and bottom parts.
	 */
	static final String TAG_DRAW_TEXT = "Text";
	static final String TAG_DRAW_TEXT_ATT_SIZE = "size";
	static final String TAG_DRAW_TEXT_ATT_COLOR = "color";
	static final String TAG_DRAW_TEXT_ATT_BOLD = "bold";
	static final String TAG_DRAW_TEXT_ATT_ITALIC = "italic";
	static final String TAG_DRAW_TEXT_ATT_GRAVITY_X = "gravityX";
	static final String TAG_DRAW_TEXT_ATT_GRAVITY_Y = "gravityY";
	static final String TAG_DRAW_TEXT_ATT_SHADOW_CLOLOR = "shadowColor";
	static final String TAG_DRAW_TEXT_ATT_SHADOW_R = "shadowR";
	static final String TAG_DRAW_TEXT_ATT_SHADOW_X = "shadowX";
	static final String TAG_DRAW_TEXT_ATT_SHADOW_Y = "shadowY";
	static final String TAG_DRAW_TEXT_ATT_SRC = "src";
	static final String TAG_DRAW_TEXT_ATT_SRC_START = "srcStart";
	static final String TAG_DRAW_TEXT_ATT_SRC_END = "srcEnd";
	static final String TAG_DRAW_TEXT_ATT_SRC_TOP = "srcTop";
	static final String TAG_DRAW_TEXT_ATT_SRC_BOTTOM = "srcBottom";

	static final String TAG_DRAW_IMAGE = "Image";
	static final String TAG_DRAW_TEXT_MULTI= "TextMulti";
	/**
	 * The child of TextMulti has the same name as TAG_DRAW_TEXT, so a "Text" element is read as a
	 * list entry only when it sits inside TextMulti.
	 */
	static final String TAG_DRAW_TEXT_MULTI_TEXT= "Text";
	static final String TAG_DRAW_IMAGE_ATT_SRC = "src";

	/**
	 * Draw elements bound to device data (AM/PM, battery, week and date, hour and minute digits,
	 * alarm) rather than to fixed content.
	 */
	static final String TAG_DRAW_IMAGE_AMPM = "ImageAmPm";
	static final String TAG_DRAW_TEXT_BATTERY = "TextBattery";
	static final String TAG_DRAW_TEXT_BATTERY_NUM = "TextBatteryNum";
	static final String TAG_DRAW_TEXT_WEEK = "TextWeek";
	static final String TAG_DRAW_TEXT_DATE_WEEK = "TextDateWeek";
	static final String TAG_DRAW_TEXT_WEEK_DATE = "TextWeekDate";
	static final String TAG_DRAW_TEXT_DATE = "TextDate";

	static final String TAG_DRAW_TEXT_AMPM = "TextAmPm";
	/**
	 * The hour and minute images are split into a ones digit and a tens digit, with one element
	 * for each.
	 */
	static final String TAG_DRAW_IMAGE_HOUR_1 = "ImageHour1";
	static final String TAG_DRAW_IMAGE_HOUR_10 = "ImageHour10";
	static final String TAG_DRAW_IMAGE_MIN_1 = "ImageMin1";
	static final String TAG_DRAW_IMAGE_MIN_10 = "ImageMin10";
	static final String TAG_DRAW_TEXT_ALARM = "TextAlarm";

	static final String TAG_DRAW_IMAGE_MUSIC_COVER = "ImageMusicCover";
	static final String TAG_DRAW_BUTTON_MUSIC_PREV = "ButtonMusicPrev";
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY = "ButtonMusicPlay";
	/**
	 * The music play button takes normal and pressed images for each of its play, pause and stop
	 * states. Its disabled attribute has the same string as the plain Button's "srcDisable".
	 */
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY_ATT_SRC_PLAY_NORMAL = "srcPlayNormal";
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY_ATT_SRC_PLAY_PRESSED = "srcPlayPressed";
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY_ATT_SRC_PAUSE_NORMAL = "srcPauseNormal";
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY_ATT_SRC_PAUSE_PRESSED = "srcPausePressed";
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY_ATT_SRC_STOP_NORMAL = "srcStopNormal";
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY_ATT_SRC_STOP_PRESSED = "srcStopPressed";
	static final String TAG_DRAW_BUTTON_MUSIC_PLAY_ATT_SRC_DISABLE = "srcDisable";
	static final String TAG_DRAW_BUTTON_MUSIC_NEXT = "ButtonMusicNext";
	/**
	 * The emergency-call button follows the same pattern: phone and SOS states, each with normal
	 * and pressed images, plus a shared "srcDisable".
	 */
	static final String TAG_DRAW_BUTTON_EMERGENCY_CALL ="ButtonEmergencyCall";
	static final String TAG_DRAW_BUTTON_EMERGENCY_CALL_ATT_SRC_PHONE_NORMAL = "srcPhoneNormal";
	static final String TAG_DRAW_BUTTON_EMERGENCY_CALL_ATT_SRC_PHONE_PRESSED = "srcPhonePressed";
    static final String TAG_DRAW_BUTTON_EMERGENCY_CALL_ATT_SRC_SOS_NORMAL = "srcSosNormal";
    static final String TAG_DRAW_BUTTON_EMERGENCY_CALL_ATT_SRC_SOS_PRESSED = "srcSosPressed";
    static final String TAG_DRAW_BUTTON_EMERGENCY_CALL_ATT_SRC_DISABLE = "srcDisable";

	static final String TAG_DRAW_TEXT_MUSIC_TRACK = "TextMusicTrack";
	static final String TAG_DRAW_TEXT_MUSIC_ALBUM = "TextMusicAlbum";
	static final String TAG_DRAW_TEXT_MUSIC_ARTIST = "TextMusicArtist";
	static final String TAG_DRAW_TEXT_MUSIC_ARTIST_TRACK = "TextMusicArtistTrack";
	static final String TAG_DRAW_TEXT_MUSIC_TRACK_ARTIST = "TextMusicTrackArtist";
	static final String TAG_DRAW_TEXT_MUSIC_ARTIST_ALBUM = "TextMusicArtistAlbum";

	/**
	 * State events come in pairs, such as On/Off for calls, messages, alarm and music, and several
	 * battery levels. The name of the element selects which state it reacts to.
	 */
	static final String TAG_EVENT_CALL_ON = "EventCallOn";
	static final String TAG_EVENT_CALL_OFF = "EventCallOff";
	static final String TAG_EVENT_EMERGENCYCALL_ON = "EventEmergencyCallOn";
	static final String TAG_EVENT_EMERGENCYCALL_OFF = "EventEmergencyCallOff";
	static final String TAG_EVENT_MESSAGE_ON = "EventMessageOn";
	static final String TAG_EVENT_MESSAGE_OFF = "EventMessageOff";
	static final String TAG_EVENT_ALARM_ON = "EventAlarmOn";
	static final String TAG_EVENT_ALARM_OFF = "EventAlarmOff";
	static final String TAG_EVENT_MUSIC_ON = "EventMusicOn";
	static final String TAG_EVENT_MUSIC_OFF = "EventMusicOff";
	static final String TAG_EVENT_MUSIC_PLAY_ON = "EventMusicPlayOn";
	static final String TAG_EVENT_MUSIC_PLAY_OFF = "EventMusicPlayOff";
	static final String TAG_EVENT_AMPM_ON = "EventAmPmOn";
	static final String TAG_EVENT_AMPM_OFF = "EventAmPmOff";
	static final String TAG_EVENT_BATTERY_NORMAL = "EventBatteryNormal";
	static final String TAG_EVENT_BATTERY_LOW = "EventBatteryLow";
	static final String TAG_EVENT_BATTERY_CHARGING = "EventBatteryCharging";
	static final String TAG_EVENT_BATTERY_CHARGED = "EventBatteryCharged";

	/**
	 * Unlock gesture phases, from idle through start and move to success or failure.
	 */
	static final String TAG_EVENT_UNLOCK_IDLE = "EventUnlockIdle";
	static final String TAG_EVENT_UNLOCK_START = "EventUnlockStart";
	static final String TAG_EVENT_UNLOCK_MOVE = "EventUnlockMove";
	static final String TAG_EVENT_UNLOCK_SUCCESS = "EventUnlockSuccess";
	static final String TAG_EVENT_UNLOCK_FAIL = "EventUnlockFail";

	static final String TAG_DRAW_TEXT_WEATHER= "TextWeather";
	static final String TAG_DRAW_TEXT_WEATHER_TEMPERATURE= "TextWeatherTemperature";
	static final String TAG_DRAW_TEXT_WEATHER_DESCRIPTION= "TextWeatherDescription";
	static final String TAG_DRAW_TEXT_WEATHER_CITY= "TextWeatherCity";
	static final String TAG_DRAW_IMAGE_WEATHER= "ImageWeather";
	static final String TAG_DRAW_IMAGE_WEATHER_BACKGROUND= "ImageWeatherBackground";
	/**
	 * Unlike the neighbouring weather text names, these values ("TemperatureMin",
	 * "TemperatureBreak", "TemperatureMax", "TemperatureUnit") carry no "Text" prefix.
	 */
	static final String TAG_DRAW_TEXT_TEMPERTURE_MIN= "TemperatureMin";
	static final String TAG_DRAW_TEXT_TEMPERTURE_BREAK= "TemperatureBreak";
	static final String TAG_DRAW_TEXT_TEMPERTURE_MAX= "TemperatureMax";
	static final String TAG_DRAW_TEXT_TEMPERAURE_UNIT = "TemperatureUnit";
	static final String TAG_DRAW_IMAGE_MESSAGE_NUM = "ImageMessageNum";

    /**
     * Unlock Target element. It has an id, an area (x, y, w, h, alignment), recover and unlock
     * speeds and an intentUri. The RAPD and RAD degree/distance constants hold the same strings
     * "degree" and "distance", and RAD adds "angle".
     */
    static final String TAG_LOCKTARGET = "Target";
    static final String TAG_LOCKTARGET_ATT_ID = "id";
    static final String TAG_LOCKTARGET_ATT_ATA_X = "x";
    static final String TAG_LOCKTARGET_ATT_ATA_Y = "y";
    static final String TAG_LOCKTARGET_ATT_ATA_W = "w";
    static final String TAG_LOCKTARGET_ATT_ATA_H = "h";
    static final String TAG_LOCKTARGET_ATT_ATA_ALIGNX = "alignX";
    static final String TAG_LOCKTARGET_ATT_ATA_ALIGNY = "alignY";
    static final String TAG_LOCKTARGET_ATT_SPEED_RECOVER = "recoverSpeed";
    static final String TAG_LOCKTARGET_ATT_SPEED_UNLOCK = "unlockSpeed";
    static final String TAG_LOCKTARGET_ATT_INTENTURI = "intentUri";
    static final String TAG_LOCKTARGET_ATT_RAPD_DEGREE = "degree";
    static final String TAG_LOCKTARGET_ATT_RAPD_DISTANCE = "distance";
    static final String TAG_LOCKTARGET_ATT_RAD_DEGREE = "degree";
    static final String TAG_LOCKTARGET_ATT_RAD_DISTANCE = "distance";
    static final String TAG_LOCKTARGET_ATT_RAD_ANGLE = "angle";


	/**
	 * Further On/Off pairs for the weather and owner-info states.
	 */
	static final String TAG_EVENT_WEATHER_ON = "EventWeatherOn";
	static final String TAG_EVENT_WEATHER_OFF = "EventWeatherOff";
	static final String TAG_EVENT_OWNERINFO_ON = "EventOwnerInfoOn";
	static final String TAG_EVENT_OWNERINFO_OFF = "EventOwnerInfoOff";
	static final String TAG_DRAW_TEXT_OWNER_INFO = "TextOwnerInfo";
	static final String TAG_DRAW_IMAGE_MULTI= "ImageMulti";
	/**
	 * The child of ImageMulti shares the string "Image" with TAG_DRAW_IMAGE, and its src attribute
	 * shares the string with TAG_DRAW_IMAGE_ATT_SRC.
	 */
	static final String TAG_DRAW_IMAGE_MULTI_IMAGE= "Image";
	static final String TAG_DRAW_IMAGE_MULTI_IMAGE_ATT_SRC= "src";
	/**
	 * TextEvent and ImageEvent pick an entry with an "index" attribute.
	 */
	static final String TAG_DRAW_TEXT_EVENT = "TextEvent";
	static final String TAG_DRAW_TEXT_EVENT_EVENT_ATT_INDEX = "index";
	static final String TAG_DRAW_IMAGE_EVENT = "ImageEvent";
	static final String TAG_DRAW_IMAGE_EVENT_EVENT_ATT_INDEX = "index";

	/**
	 * TextAnimator reuses the same visibleEnd, times, FrameBegin/FrameEnd/Frame and duration
	 * strings as the general Animator.
	 */
	static final String TAG_DRAW_TEXT_ANIMATOR = "TextAnimator";
	static final String TAG_DRAW_TEXT_ANIMATOR_ATT_VISIBLE_END = "visibleEnd";
	static final String TAG_DRAW_TEXT_ANIMATOR_EVENT_ATT_TIMES = "times";
	static final String TAG_DRAW_TEXT_ANIMATOR_FRAME_BEGIN = "FrameBegin";
	static final String TAG_DRAW_TEXT_ANIMATOR_FRAME_END = "FrameEnd";
	static final String TAG_DRAW_TEXT_ANIMATOR_FRAME = "Frame";
	static final String TAG_DRAW_TEXT_ANIMATOR_FRAME_ATT_DURATION = "duration";
	static final String TAG_DRAW_TEXT_SIM_4 = "TextSim4";
    static final String TAG_DRAW_TEXT_SIM_ALL = "TextSimAll";

	/**
	 * ImageAnimator frames add a "src" attribute, so each frame can show a different image.
	 */
	static final String TAG_DRAW_IMAGE_ANIMATOR = "ImageAnimator";
	static final String TAG_DRAW_IMAGE_ANIMATOR_ATT_VISIBLE_END = "visibleEnd";
	static final String TAG_DRAW_IMAGE_ANIMATOR_EVENT_ATT_TIMES = "times";
	static final String TAG_DRAW_IMAGE_ANIMATOR_FRAME_BEGIN = "FrameBegin";
	static final String TAG_DRAW_IMAGE_ANIMATOR_FRAME_END = "FrameEnd";
	static final String TAG_DRAW_IMAGE_ANIMATOR_FRAME = "Frame";
	static final String TAG_DRAW_IMAGE_ANIMATOR_FRAME_ATT_DURATION = "duration";
	static final String TAG_DRAW_IMAGE_ANIMATOR_FRAME_ATT_SRC = "src";
    /**
     * LockAta element. Besides area and speed attributes it has a "type" and an "id", and its
     * events can carry "enable".
     */
    static final String TAG_LOCK_ATA = "LockAta";
    static final String TAG_LOCK_ATT_X = "x";
    static final String TAG_LOCK_ATT_Y = "y";
    static final String TAG_LOCK_ATT_W = "w";
    static final String TAG_LOCK_ATT_H = "h";
    static final String TAG_LOCK_ATT_ALIGNX = "alignX";
    static final String TAG_LOCK_ATT_ALIGNY = "alignY";
    static final String TAG_LOCK_ATT_TYPE = "type";
    static final String TAG_LOCK_ATT_ID = "id";
    static final String TAG_LOCK_ATT_SPEED_RECOVER = "recoverSpeed";
    static final String TAG_LOCK_ATT_SPEED_UNLOCK = "unlockSpeed";
    static final String TAG_LOCK_EVENT_ATT_ENABLE = "enable";
    /**
     * EventUnlockT attributes end in "T" (scaleXT, offsetXT, alphaT, rotateT and so on), which
     * keeps them apart from the plain event attributes further down.
     */
    static final String TAG_EVENT_UNLOCK_T = "EventUnlockT";
    static final String TAG_EVENT_ATT_SCALEXT = "scaleXT";
    static final String TAG_EVENT_ATT_SCALEYT = "scaleYT";
    static final String TAG_EVENT_ATT_OFFSETXT = "offsetXT";
    static final String TAG_EVENT_ATT_OFFSETYT = "offsetYT";
    static final String TAG_EVENT_ATT_ALPHAT = "alphaT";
    static final String TAG_EVENT_ATT_ROTATET = "rotateT";

    static final String TAG_EVENT_ATT_OFFSETXA = "offsetXA";
    static final String TAG_EVENT_ATT_OFFSETYA = "offsetYA";
    /**
     * EventInit and EventShow, with p1/p2 and the plain offset, alpha, rotate, scale and visible
     * attributes.
     */
    static final String TAG_EVENT_INIT = "EventInit";
    static final String TAG_EVENT_SHOW = "EventShow";
    static final String TAG_EVENT_ATT_P1 = "p1";
    static final String TAG_EVENT_ATT_P2 = "p2";
    static final String TAG_EVENT_ATT_OFFSETX = "offsetX";
    static final String TAG_EVENT_ATT_OFFSETY = "offsetY";
    static final String TAG_EVENT_ATT_ALPHA = "alpha";
    static final String TAG_EVENT_ATT_ROTATE = "rotate";
    static final String TAG_EVENT_ATT_SCALEX = "scaleX";
    static final String TAG_EVENT_ATT_SCALEY = "scaleY";
    static final String TAG_EVENT_ATT_VISIBLE = "visible";
    /**
     * The LockRad and LockRapd element names; the offsetXR/offsetYR attributes end in "R".
     */
    static final String TAG_LOCK_RAD = "LockRad";
    static final String TAG_LOCK_RAPD = "LockRapd";
    static final String TAG_EVENT_ATT_OFFSETXR = "offsetXR";
    static final String TAG_EVENT_ATT_OFFSETYR = "offsetYR";

	/**
	 * DEBUG_D, DEBUG_I, DEBUG_E and DEBUG_N are boxed Boolean values and are unboxed when used as
	 * conditions, while CALL_STACK is a primitive boolean. Nothing in this class reads any of
	 * these flags.
	 */
	static public final Boolean DEBUG_D = true;
	static public final Boolean DEBUG_I = true;
	static public final Boolean DEBUG_E = true;
	static public final Boolean DEBUG_N = false;
	static public final boolean CALL_STACK = false;

    private static final int CALL_STACK_SIGN_MAX = 100;
    /**
     * Fixed at CALL_STACK_SIGN_MAX (100) slots; every entry starts as null.
     */
    private static String[] mCallStackSign = new String[CALL_STACK_SIGN_MAX];
    private static boolean mCallStackSignInit = false;
    /**
     * Not final, so the log tag could be reassigned at run time; log() reads it on every call.
     */
    private static String TAG = "codeTheme";

	/**
	 * Synchronized on the class, so concurrent log lines are built one at a time. Calling with no
	 * extra arguments passes an empty array, which gives a line with no <...> parts. packageName
	 * is always passed as null.
	 */
	static public final synchronized void log(String className, String methodName, String ... parameter){
		Log.i(TAG, link(null, className, methodName, parameter));
	}

	// Builds "(tid.priority/threadName/threadId.priority)[class]{method}<param>..."
	static public final synchronized String link(String packageName, String className, String methodName, String []parameter){
        // link() ignores packageName. Because it is also static synchronized, log() calling it
        // re-enters the same class monitor, and Java monitors allow this re-entry.
        Thread t = Thread.currentThread();
        // myTid() is the kernel thread id, which is not the same number as Thread.getId() used
        // below. getThreadPriority(tid) returns the Linux nice value (-20 to 19), while
        // Thread.getPriority() is the Java scale (1 to 10).
        int tid = android.os.Process.myTid();
		// For example, tid 1234 at nice 0 on a Java thread named "main" with id 1 and priority 5
		// gives "(1234.0/main/1.5)".
		String tmp = 
			"(" + 
			tid + "." + 
			android.os.Process.getThreadPriority(tid) + "/" +
			t.getName() + "/" + 
			t.getId() + "." + 
			t.getPriority() +
			")"
			;
		// A null className or methodName is concatenated as the text "null", giving "[null]" or
		// "{null}".
		tmp += "[" + className + "]";
		tmp += "{" + methodName + "}";

		// A null array adds nothing. A null element inside the array is still appended, as
		// "<null>". With a parameter array of {"a","b"}, the line ends in "{method}<a><b>".
		if(parameter != null){
			for(String s:parameter){
				tmp += 
					"<" +
					s +
					">";
			}
		}

		return tmp;
	}
}
