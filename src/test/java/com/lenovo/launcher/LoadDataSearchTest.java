package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/**
 * App search over the installed apps the model loads: letters against the pinyin of the
 * titles (pinyin.db), digits against their keypad (T9) form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadDataSearchTest {

    /**
     * Registers an activity with a MAIN/LAUNCHER filter, which is what makes the loader list it as
     * an app. The label becomes its title.
     */
    static ComponentName addApp(Application app, String pkg, String label) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        // The returned info is edited and then written back with addOrUpdateActivity, so the label
        // is kept.
        ActivityInfo ai = pm.addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(ai);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /**
     * Throws if the model did not load cn. It waits at most 200 × 25 ms = 5 s for the pinyin keys,
     * and returns the app even if they are still empty by then.
     */
    private static AppInfo loadedApp(LoadData data, ComponentName cn) throws InterruptedException {
        for (Object o : data.getItems(true)) {
            AppInfo app = (AppInfo) o;
            if (cn.equals(app.componentName)) {
                // The pinyin keys are built on the background retriever thread.
                for (int i = 0; i < 200 && app.mPingYing.isEmpty(); i++) {
                    Thread.sleep(25);
                }
                return app;
            }
        }
        throw new AssertionError("not loaded: " + cn);
    }

    @Test
    public void installedAppIsFoundByPinyinLettersAndKeypadDigits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName chatCn = addApp(app, "com.example.chat", "微信");
        ComponentName mapsCn = addApp(app, "com.example.maps", "Maps");
        // The loader is started first and then the looper is idled, so the items exist before
        // getInstance reads them.
        LauncherTestUtil.freshAppState(app).getModel().startLoaderFromBackground2();
        LauncherTestUtil.idle();
        LoadData data = LoadData.getInstance(app);
        AppInfo chat = loadedApp(data, chatCn);
        AppInfo maps = loadedApp(data, mapsCn);

        // Letters: the initials, the full pinyin, or the pinyin from a later syllable on.
        assertEquals(1, data.getNewSearchItems("WX").size());
        assertEquals(chat, data.getNewSearchItems("WEIXIN").get(0));
        assertEquals(chat, data.getNewSearchItems("XIN").get(0));
        assertEquals(maps, data.getNewSearchItems("MA").get(0));
        assertTrue(data.getNewSearchItems("QQ").isEmpty());
        // An empty query gives null, not an empty list.
        assertNull(data.getNewSearchItems(""));

        // Digits: w and x are both on key 9; the matched characters are highlighted.
        List<AppInfo> t9 = data.getSearchItems("99");
        assertEquals(1, t9.size());
        assertEquals(chat, t9.get(0));
        Spanned title = (Spanned) t9.get(0).title;
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, title.getSpanStart(spans[0]));
        assertEquals(2, title.getSpanEnd(spans[0]));
        // "wei" typed on the keypad, and "Maps" from its first letters.
        assertEquals(chat, data.getSearchItems("934").get(0));
        // 6277 is m(6), a(2), p(7), s(7).
        assertEquals(maps, data.getSearchItems("6277").get(0));

        // All apps sorts the app under its pinyin initial and highlights what was typed.
        assertTrue(chat.pingYinSet.get(1).contains("wx"));
        // "xin" is the second character only, so the span is [1, 2).
        Spanned colored = (Spanned) data.getAllAPPColorString(chat, "xin", "微信");
        ForegroundColorSpan[] found = colored.getSpans(0, 2, ForegroundColorSpan.class);
        assertEquals(1, colored.getSpanStart(found[0]));
        assertEquals(2, colored.getSpanEnd(found[0]));
    }

    @Test
    public void keypadDigitsEndingInLatinWordAfterHanCharactersHighlightWhatWasTyped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = addApp(app, "com.example.chatgo", "A微信Go");
        LauncherTestUtil.freshAppState(app).getModel().startLoaderFromBackground2();
        LauncherTestUtil.idle();
        LoadData data = LoadData.getInstance(app);
        AppInfo chat = loadedApp(data, cn);

        // "a", "wei", "xin" and the "g" of "Go" on the keypad: eight digits for five characters.
        List<AppInfo> found = data.getSearchItems("29349464");
        assertEquals(1, found.size());
        assertEquals(chat, found.get(0));
        Spanned title = (Spanned) found.get(0).title;
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(0, title.getSpanStart(spans[0]));
        assertEquals(4, title.getSpanEnd(spans[0]));
    }
}
