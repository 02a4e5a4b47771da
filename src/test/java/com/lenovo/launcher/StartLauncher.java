package com.lenovo.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;

import com.example.categoryserver.CategoryServer;
import com.example.storeserver.StoreServer;
import com.example.themeserver.ThemeServer;
import com.example.topicserver.TopicServer;
import com.example.weatherserver.WeatherServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: runs the app as Android would. Robolectric creates the Application of the
 * manifest; the HOME activity is resolved from a MAIN + HOME intent and started; the main looper
 * (and the launcher's loader thread) are idled. Prints the texts of the visible views and saves a
 * picture of the window as target/&lt;Activity&gt;.png.
 *
 * <pre>
 * mvn -B test -Dtest=StartLauncher                                   # the home screen
 * mvn -B test -Dtest=StartLauncher -Dstart.activity=a.b.SomeActivity # another activity
 * </pre>
 *
 * Like a device, the host has a few apps installed (start.apps=N of them, default 8).
 * start.qualifiers sets the device (Robolectric qualifiers, e.g. "+land"); start.location=LAT,LON
 * gives it a position (the network provider's last fix). The hosts under .example
 * that the app calls are served by the stand-ins of stubs/ (stubs/hosts maps them here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    /** Apps of a typical device: package, activity, label. */
    private static final String[][] DEVICE_APPS = {
            { "com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone" },
            { "com.android.mms", "com.android.mms.ui.ConversationList", "Messaging" },
            { "com.android.browser", "com.android.browser.BrowserActivity", "Browser" },
            { "com.android.camera2", "com.android.camera.CameraLauncher", "Camera" },
            { "com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts" },
            { "com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery" },
            { "com.android.deskclock", "com.android.deskclock.DeskClock", "Clock" },
            { "com.android.settings", "com.android.settings.Settings", "Settings" },
            { "com.android.email", "com.android.email.activity.Welcome", "Email" },
            { "com.android.music", "com.android.music.MusicBrowserActivity", "Music" },
            { "com.android.calculator2", "com.android.calculator2.Calculator", "Calculator" },
            { "com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar" },
            { "com.android.documentsui", "com.android.documentsui.LauncherActivity", "Files" },
            { "com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder", "Recorder" },
            { "com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList", "Downloads" },
            { "com.android.fmradio", "com.android.fmradio.FmMainActivity", "FM Radio" },
            { "com.android.notes", "com.android.notes.NotesList", "Notes" },
            { "com.android.weather", "com.android.weather.Forecast", "Weather" },
            { "com.android.maps", "com.android.maps.MapsActivity", "Maps" },
            { "com.android.videos", "com.android.videos.VideoList", "Videos" },
            { "com.android.compass", "com.android.compass.Compass", "Compass" },
            { "com.android.torch", "com.android.torch.Torch", "Torch" },
    };

    /**
     * Runs once, before the test, so the app's first requests find the servers.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        WeatherServer.startIfAbsent();
        ThemeServer.startIfAbsent();
        CategoryServer.startIfAbsent();
        TopicServer.startIfAbsent();
        StoreServer.startIfAbsent();
    }

    @Test
    public void start() throws Exception {
        // Set before the application and the activity are used, so resources resolve with these
        // qualifiers.
        String qualifiers = System.getProperty("start.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Defaults to 8. At most the 22 entries of DEVICE_APPS are installed, and 0 or less
        // installs none.
        installApps(app, Integer.getInteger("start.apps", 8));
        String position = System.getProperty("start.location");
        if (position != null && !position.isEmpty()) {
            // "LAT,LON", e.g. "39.9,116.4" gives latitude 39.9 and longitude 116.4. A value
            // without a comma throws ArrayIndexOutOfBoundsException, and a value that is not a
            // number throws NumberFormatException.
            placeDevice(app, Double.parseDouble(position.split(",")[0]),
                    Double.parseDouble(position.split(",")[1]));
        }

        Intent intent;
        String name = System.getProperty("start.activity");
        if (name != null && !name.isEmpty()) {
            // An explicit activity, started without the HOME category.
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        } else {
            // setPackage limits resolution to this app's activities, so only the app's own home
            // activity can answer.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setPackage(app.getPackageName());
            ResolveInfo home = app.getPackageManager().resolveActivity(intent, 0);
            if (home == null) {
                throw new AssertionError("No activity of the app handles MAIN + HOME");
            }
            // The resolved class is set on the intent, so the class lookup below finds it.
            intent.setClassName(app, home.activityInfo.name);
        }
        // The named class must be an Activity of the test classpath. Otherwise Class.forName or
        // buildActivity fails.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        System.out.println("Starting " + intent);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        // Each activity the started one launched is printed once. Reading it takes it off the
        // queue.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("It started " + next);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Visible texts of " + cls.getSimpleName() + ":");
        printTexts(root);
        // The picture goes to start.out, by default "target".
        File png = new File(System.getProperty("start.out", "target"), cls.getSimpleName() + ".png");
        savePicture(root, png);
        System.out.println("Window picture: " + png.getAbsolutePath());
    }

    /** A device has launcher apps; each gets a MAIN + LAUNCHER activity with its label. */
    static void installApps(Application app, int count) {
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        for (int i = 0; i < Math.min(count, DEVICE_APPS.length); i++) {
            String[] a = DEVICE_APPS[i];
            // One ApplicationInfo is shared by the package and its activity, so both have the same
            // label.
            ApplicationInfo appInfo = new ApplicationInfo();
            appInfo.packageName = a[0];
            appInfo.nonLocalizedLabel = a[2];
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.packageName = a[0];
            activityInfo.name = a[1];
            activityInfo.nonLocalizedLabel = a[2];
            activityInfo.applicationInfo = appInfo;
            // Exported, so another app (the launcher) may start it.
            activityInfo.exported = true;
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = a[0];
            packageInfo.applicationInfo = appInfo;
            pm.installPackage(packageInfo);
            pm.addOrUpdateActivity(activityInfo);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(new ComponentName(a[0], a[1]), filter);
        }
    }

    /** The device is at this position: its network provider is on and has it as its last fix. */
    public static void placeDevice(Application app, double latitude, double longitude) {
        // The app holds both location permissions, as if the user had granted them.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = Shadows.shadowOf(
                (LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Runs the main looper and the launcher's loader thread until both are idle. */
    static void idle() {
        // Three rounds, because loader work posts to main and main posts back to the loader. Each
        // round also runs main-thread messages delayed by up to 1 s.
        Looper loader = LauncherAppState.getInstance().getModel().mWorkerThread.getLooper();
        for (int i = 0; i < 3; i++) {
            Shadows.shadowOf(loader).idle();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Prints the texts of the views that show on the screen (not those of pages out of it). */
    private static void printTexts(View v) {
        // isShown needs every ancestor to be visible. getGlobalVisibleRect is false for a view
        // clipped out of the window, such as a page scrolled off screen.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  [" + v.getClass().getSimpleName() + "] " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the window over a dark background (where a device shows the wallpaper). */
    private static void savePicture(View root, File file) throws Exception {
        // createBitmap throws for a width or height of 0, so an unlaid-out window gives a 1 x 1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is drawn first, because the window lets the wallpaper show through.
        canvas.drawColor(Color.rgb(40, 60, 90));
        root.draw(canvas);
        // Creates the output directory when it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
