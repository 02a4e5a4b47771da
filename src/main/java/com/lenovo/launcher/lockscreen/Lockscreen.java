/*
 * Keeps one static current instance: newLockscreen replaces it, toShow reports whether it is
 * empty, and unlock clears it, so only the current instance can take itself down. The constructor
 * reads the unlock type, words and wallpaper from the preferences once, and registers a receiver
 * on the application context. An unlock from the view either opens the pattern page, where a
 * confirmed pattern leads to unlock(true), or unlocks at once; the ACTION_UNLOCK receiver unlocks
 * without starting any app. The static settings methods read and write the preferences file with
 * their defaults. enableLockscreen writes the wallpaper file, the words and the enabled flag, then
 * starts LockscreenService.
 */
package com.lenovo.launcher.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.launcher.Utilities;
import com.lenovo.launcher.lockscreen.lockpattern.AppendPatternCallback;
import com.lenovo.launcher.lockscreen.lockpattern.LockPattern;
import com.lenovo.launcher.lockscreen.lockpattern.PatternView;
import com.lenovo.launcher.lockscreen.lockpattern.Point;
import com.lenovo.umeng.fb.UmengHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The lock screen on show, plus the lock screen's settings, kept in their own preferences file
 * (off until the user turns the lock on). MainActivity builds one with newLockscreen and adds its
 * view to the WindowManager; it goes away when the user unlocks (slide, then the saved pattern if
 * there is one) or on the unlock broadcast sent for calls.
 */
public class Lockscreen implements LockscreenView.OnUnlockListener, AppendPatternCallback {
    private static final String TAG = "Lockscreen";

    public static final String ACTION_UNLOCK = "com.lenovo.launcher.lockscreen.unlock";

    /**
     * These values are stored under KEY_UNLOCK_TYPE and handed to LockscreenView. getUnlockType
     * falls back to UNLOCK_SLIDE_LEFT when none is saved, and getUnlockTypeNameRes also maps any
     * unknown value to the slide-left name.
     */
    public static final int UNLOCK_SLIDE_LEFT = 1;
    public static final int UNLOCK_MIRROR = 2;
    public static final int UNLOCK_SLIDE_UP = 3;
    /**
     * These values are stored under KEY_WALLPAPER_TYPE. WALLPAPER_FILE means the picture saved by
     * enableLockscreen; any other value means the system wallpaper.
     */
    public static final int WALLPAPER_SYSTEM = 1;
    public static final int WALLPAPER_FILE = 2;

    private static final String PREFS_NAME = "lockscreen";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_UNLOCK_TYPE = "unlock_type";
    private static final String KEY_WALLPAPER_TYPE = "wallpaper_type";
    private static final String KEY_WORDS = "words";
    private static final String WALLPAPER_FILE_NAME = "lockscreen_wallpaper.jpg";

    /**
     * Holds the lock screen on show, or null. newLockscreen sets it, unlock clears it and toShow
     * reads it, so all three share this one static slot across activities.
     */
    private static Lockscreen sCurrent;
    /**
     * Both flags are static, so they outlive any instance. setCalling and setCallingUnlock set
     * them from outside, and the unlock receiver turns sCallingUnlock on only while sCalling is
     * true.
     */
    private static boolean sCalling;
    private static boolean sCallingUnlock;

    private final Activity mActivity;
    private final ViewGroup mView;
    private final LockscreenView mLockscreenView;
    private View mPatternPage;
    /**
     * The button the user unlocked with is kept across the pattern page, so its app can still open
     * once the pattern is confirmed.
     */
    private RoundButton mUnlockButton;

    private final BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An unlock for a call is remembered, so LockscreenService shows the lock again after
            // the call.
            if (sCalling) {
                sCallingUnlock = true;
            }
            // Passing false means an unlock from the broadcast never starts a button's app.
            unlock(false);
        }
    };

    private Lockscreen(Activity activity) {
        mActivity = activity;
        // The view is inflated with no parent because it is added to the WindowManager rather than
        // to a layout.
        mView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.lockscreen_view, null);
        mLockscreenView = (LockscreenView) mView.findViewById(R.id.lockscreenView);
        // The settings are read only here, so a change saved while this lock screen shows applies
        // to the next one.
        mLockscreenView.setUnlockType(getUnlockType(activity));
        mLockscreenView.setWords(getWords(activity));
        mLockscreenView.setWallpaper(loadWallpaper(activity));
        mLockscreenView.setOnUnlockListener(this);
        // The view outlives the activity that added it, so its receivers go on the application.
        activity.getApplicationContext().registerReceiver(mUnlockReceiver, new IntentFilter(ACTION_UNLOCK));
    }

    /**
     * Builds the lock view for the host activity and makes it the current lock screen.
     */
    public static View newLockscreen(Activity activity) {
        // Any earlier instance is replaced without being unlocked; a later unlock on that instance
        // does nothing because it is no longer sCurrent.
        sCurrent = new Lockscreen(activity);
        return sCurrent.mView;
    }

    public static Lockscreen getCurrent() {
        return sCurrent;
    }

    /**
     * False while a lock view is already on screen.
     */
    public static boolean toShow() {
        return sCurrent == null;
    }

    public void onReceiveScreenOn() {
        mLockscreenView.updateClock();
    }

    /**
     * The screen going off starts the unlock over: cover back in place, pattern page closed.
     */
    public void onReceiveScreenOff() {
        if (mPatternPage != null) {
            // Dropping the page means the next slide inflates a fresh pattern page and the pattern
            // is asked for from the start.
            mView.removeView(mPatternPage);
            mPatternPage = null;
        }
        mLockscreenView.reset();
    }

    @Override
    public void onUnlock(RoundButton button) {
        mUnlockButton = button;
        // When a pattern is saved, the pattern page goes over the lock view; when none is saved,
        // the slide alone unlocks.
        if (LockPattern.getPattern(mActivity) != null) {
            // The page is inflated against mView without attaching, so it gets mView's layout
            // parameters, and is then put on top by addView.
            mPatternPage = LayoutInflater.from(mActivity).inflate(R.layout.lockscreen_pattern, mView, false);
            ((PatternView) mPatternPage.findViewById(R.id.pattern_view)).setAppendPatternCallback(this);
            mView.addView(mPatternPage);
        } else {
            unlock(true);
        }
    }

    /**
     * Nothing happens as single points are added; only the finished pattern is checked, in
     * onConfirmPattern.
     */
    @Override
    public void onAppendPattern(List<Point> drawingPattern) {
    }

    @Override
    public boolean onConfirmPattern(List<Point> drawingPattern) {
        // The drawn points are converted with LockPattern.toPattern and compared with the saved
        // pattern. A match unlocks and opens the button's app.
        if (LockPattern.toPattern(drawingPattern).equals(LockPattern.getPattern(mActivity))) {
            unlock(true);
            return true;
        }
        ((TextView) mPatternPage.findViewById(R.id.header)).setText(R.string.lockpattern_need_to_unlock_wrong);
        ((PatternView) mPatternPage.findViewById(R.id.pattern_view)).clearPatternDelayed();
        // On a mismatch the header shows the wrong-pattern text, the drawing is cleared after a
        // delay, and the page stays for another try.
        return false;
    }

    /**
     * Removes the lock view and closes the host activity; after a user unlock started on a
     * RoundButton, that button's app is opened.
     */
    private void unlock(boolean startButtonApp) {
        // This runs once per instance: after the first call sCurrent is no longer this. A later
        // call, from the receiver or a second pattern match, therefore cannot unregister the
        // receiver or remove the view again.
        if (sCurrent != this) {
            return;
        }
        sCurrent = null;
        mActivity.getApplicationContext().unregisterReceiver(mUnlockReceiver);
        ((WindowManager) mActivity.getApplication().getSystemService(Context.WINDOW_SERVICE)).removeView(mView);
        // The host activity finishes along with the view, and only after that is the button's app
        // started through the application context.
        mActivity.finish();
        if (startButtonApp && mUnlockButton != null) {
            startButtonApp(mUnlockButton.getId());
        }
    }

    private void startButtonApp(int id) {
        Intent intent;
        // Only the dialer, message and camera buttons map to an app; any other id starts nothing.
        if (id == R.id.dialer_button) {
            intent = new Intent(Intent.ACTION_DIAL);
        } else if (id == R.id.message_button) {
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
        } else if (id == R.id.camera_button) {
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        } else {
            return;
        }
        // The flag is needed because the start goes through the application context, which is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app matches, the failure is only logged; the unlock has already completed by
            // this point.
            logd(TAG, "No app for " + intent);
        }
    }

    /**
     * The saved file when that wallpaper type is chosen and the file exists, else the system
     * wallpaper when it is a bitmap; null keeps the layout's background.
     */
    private static Bitmap loadWallpaper(Context context) {
        File file = getWallpaperFile(context);
        // The file is used only when the saved type is the file type and the file exists. A
        // missing file falls back to the system wallpaper.
        if (getWallpaperType(context) == WALLPAPER_FILE && file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
        // A system wallpaper that is not a BitmapDrawable gives null.
        return (wallpaper instanceof BitmapDrawable) ? ((BitmapDrawable) wallpaper).getBitmap() : null;
    }

    private static SharedPreferences getPrefs(Context context) {
        // All settings live in one private preferences file, shared by every getter and setter
        // below.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabledLock(Context context) {
        // The default is false, so the lock stays off until setEnabledLock or enableLockscreen
        // turns it on.
        return getPrefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabledLock(Context context, boolean enabled) {
        // commit writes synchronously, so a reader right after this call sees the new value; the
        // other setters behave the same way.
        getPrefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    public static void logd(String tag, String msg) {
        // A null tag falls back to this class's tag.
        Log.d(tag != null ? tag : TAG, msg);
    }

    public static boolean isCalling() {
        return sCalling;
    }

    public static void setCalling(boolean calling) {
        sCalling = calling;
    }

    public static boolean isCallingUnlock() {
        return sCallingUnlock;
    }

    public static void setCallingUnlock(boolean callingUnlock) {
        sCallingUnlock = callingUnlock;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    private static int getUnlockType(Context context) {
        return getPrefs(context).getInt(KEY_UNLOCK_TYPE, UNLOCK_SLIDE_LEFT);
    }

    public static void setUnlockType(Context context, int type) {
        getPrefs(context).edit().putInt(KEY_UNLOCK_TYPE, type).commit();
    }

    public static int getUnlockTypeNameRes(Context context) {
        // Any value other than the mirror and slide-up types, including the default, gets the
        // slide-left name.
        switch (getUnlockType(context)) {
            case UNLOCK_MIRROR:
                return R.string.unlock_type_mirror;
            case UNLOCK_SLIDE_UP:
                return R.string.unlock_type_slide_up;
            default:
                return R.string.unlock_type_slide_left;
        }
    }

    private static int getWallpaperType(Context context) {
        return getPrefs(context).getInt(KEY_WALLPAPER_TYPE, WALLPAPER_SYSTEM);
    }

    public static void setWallpaperType(Context context, int type) {
        getPrefs(context).edit().putInt(KEY_WALLPAPER_TYPE, type).commit();
    }

    public static int getWallpaperTypeNameRes(Context context) {
        // Any type other than WALLPAPER_FILE, including the default, is named as the system
        // wallpaper.
        return getWallpaperType(context) == WALLPAPER_FILE ? R.string.findWallpaper : R.string.systemWallpaper;
    }

    public static File getWallpaperFile(Context context) {
        // This is the one wallpaper path, in the app's private files directory; enableLockscreen
        // writes it and loadWallpaper reads it.
        return new File(context.getFilesDir(), WALLPAPER_FILE_NAME);
    }

    public static String getWords(Context context) {
        // Until words are saved, the default text comes from the app's string resources.
        return getPrefs(context).getString(KEY_WORDS, context.getString(R.string.default_words));
    }

    public static void setWords(Context context, String words) {
        getPrefs(context).edit().putString(KEY_WORDS, words).commit();
    }

    public static boolean isMiui(Context context) {
        return Utilities.isMiui(context);
    }

    /**
     * Opens the system page of the given app; false when no such page can be opened.
     */
    public static boolean startAppDetails(Context context, String pkg) {
        // The settings page is addressed by a URI made of "package:" followed by the package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void onPageCommit(Context context, String pageId, long duration) {
        UmengHelper.onPageCommit(context, pageId, duration);
    }

    /**
     * Makes the given picture and words the lock screen's and turns the lock on; url only names
     * where the picture came from.
     */
    public static void enableLockscreen(Context context, String url, Bitmap wallpaper, String words) {
        logd(TAG, "Enable lock screen with wallpaper " + url);
        FileOutputStream out = null;
        try {
            // Opening the stream replaces any wallpaper file saved before; the picture is then
            // written as a JPEG at quality 90.
            out = new FileOutputStream(getWallpaperFile(context));
            wallpaper.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The type switches to the file only when opening and compressing threw no
            // IOException; otherwise the earlier type stays.
            setWallpaperType(context, WALLPAPER_FILE);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the lock screen wallpaper", e);
        } finally {
            if (out != null) {
                try {
                    // A failure while closing is ignored; the picture and the type are already
                    // settled by then.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // The words and the enabled flag are saved even when the picture could not be written.
        setWords(context, words);
        setEnabledLock(context, true);
        // The service is started once the settings are saved, so the settings are written before
        // it starts.
        context.startService(new Intent(context.getApplicationContext(), LockscreenService.class));
    }
}
