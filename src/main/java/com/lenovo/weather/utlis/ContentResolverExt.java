package com.lenovo.weather.utlis;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.weather.location.Habit;
import com.lenovo.weather.location.HabitContentProvider;
import com.lenovo.weather.provider.WeatherProvider;

/**
 * Resolver used by the weather SDK. The SDK's own providers (weather data and location habit)
 * are called directly through their process-wide instances, so they work without a manifest
 * entry; any other authority goes through the platform ContentResolver.
 */
public class ContentResolverExt {

    /**
     * An action only the standalone weather app handles; when some activity answers it, that
     * app is installed.
     */
    private static final String ACTION_WEATHER_APP_ADD_CITY = "lenovo.weather.action.AddCity";

    private final Context mContext;

    private ContentResolverExt(Context context) {
        mContext = context;
    }

    public static ContentResolverExt getContentResolverExt(Context context) {
        // Only the application context is kept, so a resolver never holds on to an activity. It
        // holds no other state, so a new one per call costs little.
        return new ContentResolverExt(context.getApplicationContext());
    }

    /**
     * Whether the standalone weather app is installed on the device.
     */
    public static boolean isLenovoWeatherAppExist(Context context) {
        Intent intent = new Intent(ACTION_WEATHER_APP_ADD_CITY);
        // The package manager is asked on every call, so installing or removing the weather app
        // shows up at once.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Scheduled syncs and relocation are this app's job only while the standalone weather app,
     * which does them itself, is absent.
     */
    public static boolean isNeedAutoUpdate(Context context) {
        // Each call repeats the intent query; hoist the result out of loops.
        return !isLenovoWeatherAppExist(context);
    }

    /**
     * The provider that serves the uri in this process, or null for one of another authority.
     */
    private ContentProvider getProvider(Uri uri) {
        // A uri without an authority gives null here, matches neither constant and goes to the
        // platform resolver.
        String authority = uri.getAuthority();
        if (WeatherProvider.AUTHORITY.equals(authority)) {
            return WeatherProvider.getInstance(mContext);
        } else if (Habit.AUTHORITY.equals(authority)) {
            return HabitContentProvider.getInstance(mContext);
        }
        return null;
    }

    private ContentResolver getResolver() {
        return mContext.getContentResolver();
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        ContentProvider provider = getProvider(uri);
        if (provider != null) {
            // The provider instance is called directly on the calling thread, without going
            // through ContentResolver or its binder transport.
            return provider.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // The platform resolver may return null, e.g. when no provider has this authority.
        return getResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public Uri insert(Uri uri, ContentValues values) {
        ContentProvider provider = getProvider(uri);
        if (provider != null) {
            // Routing is the same for all four operations; an authority added to getProvider
            // applies to each of them.
            return provider.insert(uri, values);
        }
        return getResolver().insert(uri, values);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentProvider provider = getProvider(uri);
        if (provider != null) {
            return provider.delete(uri, selection, selectionArgs);
        }
        return getResolver().delete(uri, selection, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentProvider provider = getProvider(uri);
        if (provider != null) {
            return provider.update(uri, values, selection, selectionArgs);
        }
        return getResolver().update(uri, values, selection, selectionArgs);
    }
}
