/*
 * Static getters and setters keep small values for the left-screen category feature in the
 * launcher's private shared preferences file, whose name comes from
 * LauncherAppState.getSharedPreferencesKey(). Each setter opens an editor, puts one value and
 * calls commit(), which writes to disk on the calling thread; the boolean that commit() returns is
 * ignored. Each getter reads the same key back and supplies its own default when the key is
 * absent, so callers see that default until a setter has run. Some keys are the public constants
 * below and others are literals inside the methods. Each getter and setter pair must use the same
 * key and the same value type. LauncherAppState.getInstance().getContext() must already be
 * available before any of these calls.
 */
package com.lenovo.launcher.category.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.launcher.LauncherAppState;

public class CategoryPreference
{
    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private CategoryPreference()
    {

    }
    
    /**
     * These constants are the stored key names. Renaming one leaves values saved under the old
     * name unread, and the matching getter then returns its default.
     */
    public static final String LEFT_CLASSIC_LINE_INFO = "leftscreenclinetInfo";
    public static final String LEFT_CLASSIC_CATEGORYS = "leftscreenhavecategorys";
    public static final String LEFT_CLASSIC_TOKEN = "leftscreentoken";
    public static final String LEFT_CLASSIC_FILE_UP_DATE_TIME = "letfclasscfileupdatetime";
    public static final String LEFT_REGISTER = "isleftscreenregister";
    public static final String LEFT_FILE_LENGTH = "leftfilelen";
    /**
     * Stores the value under the literal key "leftpw"; getPw returns "" when nothing has been
     * stored.
     */
    public static void setPw(String data)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString("leftpw", data);
        editor.commit();
    }
    public static String getPw()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString("leftpw", "");
    }
    /**
     * Follows the same pattern, with the key "leftusername" and an empty-string default.
     */
    public static void setUsername(String data)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString("leftusername", data);
        editor.commit();
    }
    public static String getUsername()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString("leftusername", "");
    }

    /**
     * Stored as an int under LEFT_REGISTER. isRegisterClinet returns that int as it is, with 0
     * when unset, so callers compare numbers rather than receive a boolean.
     */
    public static void setRegisterClinet(int data)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putInt(LEFT_REGISTER, data);
        editor.commit();
    }   
    public static int isRegisterClinet()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getInt(LEFT_REGISTER, 0);
    }
    
    /**
     * Kept under LEFT_CLASSIC_TOKEN; getToken returns "" until a token has been set.
     */
    public static void setToken(String token)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString(LEFT_CLASSIC_TOKEN, token);
        editor.commit();
    }
    public static String getToken()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString(LEFT_CLASSIC_TOKEN, "");
    }
    //version code
    public static void setVersionCode(String versionCode)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString("leftversioncode", versionCode);
        editor.commit();
    }
    public static String  getVersionCode()
    {
        // The default is the text "0", so a caller that parses it as a number gets 0 before
        // anything has been stored.
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString("leftversioncode", "0");
    }

    
    //update file version
    public static void setUpdatefileVersion(String versionCode)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString("leftupdatefileversion", versionCode);
        editor.commit();
    }
    public static String  getUpdatefileVersion()
    {
        // The default "0.0.0" is a dotted string, not a number. The value is stored and returned
        // exactly as given, with no parsing here.
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString("leftupdatefileversion", "0.0.0");
    }

    /**
     * Stored as an int under LEFT_FILE_LENGTH. The getter returns 0 when unset, the same as a
     * stored zero, so the two cases cannot be told apart.
     */
    public static void setdownloadcategoryfilelen(int len)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putInt(LEFT_FILE_LENGTH, len);
        editor.commit();
    }
    public static int getdownloadcategoryfilelen()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getInt(LEFT_FILE_LENGTH,0);
    }
    
    //client version code
    public static void setClinetVersionCode(String versionCode)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString("leftclinetversioncode", versionCode);
        editor.commit();
    }
    public static String  getClinetVersionCode()
    {
        // Unlike getVersionCode, whose default is "0", this getter falls back to "1.0".
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString("leftclinetversioncode", "1.0");
    }
    /**
     * The time is kept as a String under LEFT_CLASSIC_FILE_UP_DATE_TIME with "0" as the default,
     * and no format is checked on either side.
     */
    public static void setUpdatetime(String time)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString(LEFT_CLASSIC_FILE_UP_DATE_TIME, time);
        editor.commit();
    }
    public static String getUpdatetime()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString(LEFT_CLASSIC_FILE_UP_DATE_TIME, "0");
    }
    /**
     * Stored as an int under LEFT_CLASSIC_LINE_INFO, reading back as 0 when unset.
     */
    public static void setClientinfostate(int info)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putInt(LEFT_CLASSIC_LINE_INFO, info);
        editor.commit();
    }
    public static int getClientinfostate()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getInt(LEFT_CLASSIC_LINE_INFO, 0);
    }
    /**
     * Stored as an int under LEFT_CLASSIC_CATEGORYS, which also reads back as 0 when unset.
     */
    public static void setCategorysState(int info)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putInt(LEFT_CLASSIC_CATEGORYS, info);
        editor.commit();
    }
    public static int getCategorysState()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getInt(LEFT_CLASSIC_CATEGORYS, 0);
    }

    /**
     * The boolean flags default to false, so both check flags read as off until a setter has
     * stored true. This one uses the literal key "leftLogInCheck".
     */
    public static void setRemenberLogInCheck(boolean flag)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("leftLogInCheck", flag);
        editor.commit();
    }

    public static boolean getRemenberLogInCheck()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getBoolean("leftLogInCheck", false);
    }

    /**
     * Uses the literal key "leftAotoLogInCheck". The setter and getter must keep exactly this
     * spelling or the stored flag is never found.
     */
    public static void setAutoLogInCheck(boolean flag)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("leftAotoLogInCheck", flag);
        editor.commit();
    }

    public static boolean getAutoLogInCheck()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getBoolean("leftAotoLogInCheck", false);
    }
    /**
     * "CategoryNamePic" and "defaultCategoryNamePic" are two separate keys, each returning "" when
     * unset. Setting one does not change the other.
     */
    public static void setCategoryNamePicString(String str)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString("CategoryNamePic", str);
        editor.commit();
    }
    public static String getCategoryNamePicString()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString("CategoryNamePic", "");
    }
    public static void setDefaultCategoryNamePicString(String str)
    {
        SharedPreferences.Editor editor = LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit();
        editor.putString("defaultCategoryNamePic", str);
        editor.commit();
    }
    public static String getDefaultCategoryNamePicString()
    {
        return LauncherAppState.getInstance().getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getString("defaultCategoryNamePic", "");
    }


    
}
