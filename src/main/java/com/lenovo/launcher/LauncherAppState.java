package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;

/**
 * App-wide state shared by the application, the activities and the services of the main process:
 * icon cache, model, theme engine and grid metrics.
 */
public class LauncherAppState {

    private static Context sContext;

    /**
     * Created by getInstance() and reset to null when a different application context is set.
     */
    private static LauncherAppState INSTANCE;

    /**
     * Set by LauncherProvider.onCreate, which runs before the application's onCreate.
     */
    private static LauncherProvider sLauncherProvider;

    private final IconCache mIconCache;
    private final LauncherModel mModel;
    private final LauncherContext mLauncherContext;
    private DynamicGrid mDynamicGrid;

    public static LauncherAppState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState();
            // The theme (icon frames, text colour) must be known before the first icon is built;
            // it runs once INSTANCE is set, because the theme code reads the state back.
            INSTANCE.mLauncherContext.initAtTheBeginning(sContext);
        }
        return INSTANCE;
    }

    /**
     * Must be called before the first getInstance(); only the application context is kept. The
     * state belongs to that application: another application context starts it afresh.
     */
    public static void setApplicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity: the same application context passed again keeps the state, while a
        // different one drops it.
        if (sContext != appContext) {
            INSTANCE = null;
        }
        sContext = appContext;
    }

    private LauncherAppState() {
        // getInstance() before setApplicationContext() fails here, so the members below always get
        // a context.
        if (sContext == null) {
            throw new IllegalStateException("LauncherAppState inited before app context set");
        }
        mIconCache = new IconCache(sContext);
        // The model registers its receiver through getContext(), which reads the static context,
        // so it works while this constructor is still running.
        mModel = new LauncherModel(this, mIconCache);
        mLauncherContext = new LauncherContext(sContext);
    }

    public Context getContext() {
        return sContext;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public LauncherContext getLauncherContext() {
        return mLauncherContext;
    }

    /**
     * Builds the grid metrics once; later calls keep the first profile and refresh its
     * window-size dependent parts.
     */
    public DeviceProfile initDynamicGrid(Context context, int minWidthPx, int minHeightPx,
            int widthPx, int heightPx, int availableWidthPx, int availableHeightPx) {
        // Only the first call builds the grid. minWidthPx and minHeightPx take effect only then.
        if (mDynamicGrid == null) {
            mDynamicGrid = new DynamicGrid(context, context.getResources(), minWidthPx,
                    minHeightPx, widthPx, heightPx, availableWidthPx, availableHeightPx);
        } else {
            mDynamicGrid.getDeviceProfile().updateFromConfiguration(context,
                    context.getResources(), widthPx, heightPx, availableWidthPx, availableHeightPx);
        }
        return mDynamicGrid.getDeviceProfile();
    }

    public DynamicGrid getDynamicGrid() {
        return mDynamicGrid;
    }

    /**
     * After this the model no longer receives package broadcasts.
     */
    public void onTerminate() {
        mLauncherContext.onTerminate();
        mModel.onTerminate();
    }

    static void setLauncherProvider(LauncherProvider provider) {
        sLauncherProvider = provider;
    }

    public static LauncherProvider getLauncherProvider() {
        return sLauncherProvider;
    }

    /**
     * The launcher settings share the default preferences file of the package.
     */
    public static String getSharedPreferencesKey() {
        // Example: package "a.b" gives "a.b_preferences".
        return sContext.getPackageName() + "_preferences";
    }

    /**
     * No app or widget provider is filtered out of the lists.
     */
    public boolean shouldShowAppOrWidgetProvider(ComponentName componentName) {
        return true;
    }
}
