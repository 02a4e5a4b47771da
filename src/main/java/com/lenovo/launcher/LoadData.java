/*
 * Keeps one shared app list and answers the launcher's app searches from it. setData must supply
 * the list of AppInfo before any lookup, since the search methods iterate it directly. getItems
 * either returns that list or rebuilds a saved history of package/class entries from shared
 * preferences. getSearchItems and getNewSearchItems filter the list against each app's pinyin
 * lookup data, skip apps whose class is in the model's hidden folder, and sort matches with
 * AppInfoComparator. getSearchItems writes highlighted titles back into the shared AppInfo
 * objects, and getItems resets them to plain strings; isFastDoubleClick is a static click
 * debounce.
 */
package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.lenovo.launcher.customui.Debug$R2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LoadData {
    /**
     * Time of the last click isFastDoubleClick accepted, shared by all callers; zero until the
     * first call.
     */
    private static long lastClickTime;
    /**
     * Created on first getInstance; the context given then is the only one ever used.
     */
    public static LoadData mLoadData;
    /**
     * Preferences file read by getItems; its "keyword" entry holds the comma-separated history.
     */
    public SharedPreferences searchLocationHistoryShare;
    /**
     * List of AppInfo; null until setData, and getItems(true) hands back this same list.
     */
    public ArrayList data;
    /**
     * App pinned in its own section at the top of all apps; none while null.
     */
    public AppInfo findAppInfo;
    private String tag = "LoadData";

    private LoadData(Context context) {
        this.searchLocationHistoryShare = context.getSharedPreferences("search_location_app", 0);
    }

    public static LoadData getInstance(Context context) {
        if (mLoadData == null) {
            mLoadData = new LoadData(context);
        }
        return mLoadData;
    }

    // true when called again less than 800 ms after the last accepted click
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeDiff = time - lastClickTime;
        // Rejected calls keep the old time. Example: accepted at 1000 ms, a call at 1500 gives 500
        // and returns true without updating; one at 1900 gives 900, returns false and stores 1900.
        // A zero or negative gap, as with two calls in the same millisecond, counts as a new
        // click.
        if (0 < timeDiff && timeDiff < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public List getItems(boolean findWithinHistory) {
        List apps = null;
        if (findWithinHistory) {
            // Returns the live list itself, not a copy.
            apps = this.data;
        } else {
            String keyword = this.searchLocationHistoryShare.getString("keyword", null);
            // No saved keyword, or an empty one, leaves the result null.
            if (!(keyword == null || keyword.length() == 0)) {
                apps = new ArrayList();
                String[] split = keyword.split(",");
                try {
                    for (String splitBlock : split) {
                        int diffIndex = splitBlock.indexOf("/");
                        int length = splitBlock.length();
                        // Each entry must hold a "/": "com.a/com.a.Main" gives package "com.a" and
                        // class "com.a.Main". Matches keep the history's order, and each app is
                        // added once, at its first entry.
                        String packageName = splitBlock.substring(0, diffIndex);
                        String className = splitBlock.substring(diffIndex + 1, length);
                        Iterator it = this.data.iterator();
                        while (it.hasNext()) {
                            AppInfo appInfo = (AppInfo) it.next();
                            ComponentName componentName = appInfo.intent.getComponent();
                            if (packageName.equals(componentName.getPackageName()) && className.equals(componentName.getClassName()) && !apps.contains(appInfo)) {
                                // Drops any highlight spans a previous search left on the title.
                                appInfo.title = appInfo.title.toString();
                                apps.add(appInfo);
                                break;
                            }
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    // If the list changes during the scan, the whole history result is discarded
                    // as null.
                    apps = null;
                }
            }
        }
        return apps;
    }

    public List getNewSearchItems(String input) {
        List<AppInfo> appInfos = null;
        long startTime = System.currentTimeMillis();
        // Empty input returns null rather than an empty list.
        if (!TextUtils.isEmpty(input)) {
            appInfos = new ArrayList<>();
            Iterator it = this.data.iterator();
            FolderInfo folderInfo = getHiddenFolder();
            while (it.hasNext()) {
                AppInfo appInfo = (AppInfo) it.next();
                // Apps reaching this check need a non-null componentName.
                if (!isHiddenApp(folderInfo, appInfo.componentName.getClassName())) {
                    hasContainName(appInfos, appInfo, input);
                }
            }
            Collections.sort(appInfos, new AppInfo().new AppInfoComparator());
            long endTime = System.currentTimeMillis();
            Debug$R2.echo("yy用时:  " + (endTime - startTime) + "毫秒....");
        }
        return appInfos;
    }

    public FolderInfo getHiddenFolder() {
        return LauncherAppState.getInstance().getModel().getHiddenFolderInfo();
    }

    public List getSearchItems(String input) {
        long currTime = System.currentTimeMillis();
        List<AppInfo> apps = null;
        if (!TextUtils.isEmpty(input)) {
            apps = new ArrayList();
            Iterator it = this.data.iterator();
            Set noRepeat = new HashSet();
            FolderInfo hiddenFolder = getHiddenFolder();
            while (it.hasNext()) {
                AppInfo appInfo = (AppInfo) it.next();
                // Apps without a component or class name are never treated as hidden.
                if (appInfo.componentName == null || appInfo.componentName.getClassName() == null || !isHiddenApp(hiddenFolder, appInfo.componentName.getClassName())) {
                    // Reset to plain text so highlights from an earlier input don't carry over.
                    appInfo.title = appInfo.title.toString();
                    Iterator it2 = appInfo.mNumbersLookupKeys1.entrySet().iterator();
                    while (it2.hasNext()) {
                        ArrayList<PinYin4J.Token> tokens = appInfo.tokens;
                        Map.Entry<Integer, Set<Pair<Integer, String>>> mNumbersLookupKey = (Map.Entry) it2.next();
                        // Entries under key 1 are matched anywhere in the string, and a character
                        // index in that string is used directly as a token index, so each of its
                        // positions must have a token.
                        if (mNumbersLookupKey.getKey() == 1) {
                            Iterator<Pair<Integer, String>> it3 = mNumbersLookupKey.getValue().iterator();
                            while (it3.hasNext()) {
                                Pair<Integer, String> pair = it3.next();
                                noRepeat.add(pair.second.length());
                                if (pair.second.contains(input)) {
                                    appInfo.matchIndex = pair.second.indexOf(input);
                                    List<Integer> list = new ArrayList<>();
                                    int b_index = pair.second.indexOf(input);
                                    list.add(b_index);
                                    // Collects every non-overlapping occurrence, resuming after
                                    // each match: input "ab" in "abab" gives 0 and 2.
                                    while (b_index != -1) {
                                        b_index = pair.second.indexOf(input, b_index + input.length());
                                        if (b_index == -1) {
                                            break;
                                        }
                                        list.add(b_index);
                                    }
                                    int k = 0;
                                    while (true) {
                                        if (k >= list.size()) {
                                            break;
                                        }
                                        appInfo.matchIndex = list.get(k);
                                        // A type 1 token at the match highlights from its position
                                        // through the source text of every token the input covers;
                                        // a type 2 token highlights exactly input-length
                                        // characters. Each call wraps the previous title, so the
                                        // highlights of all occurrences build up, and matchIndex
                                        // ends at the last one.
                                        if (tokens.get(appInfo.matchIndex).type == 1) {
                                            int firstPositionOffset = tokens.get(appInfo.matchIndex).position;
                                            for (int k2 = appInfo.matchIndex; k2 < appInfo.matchIndex + input.length() && k2 < pair.second.length(); k2++) {
                                                firstPositionOffset += tokens.get(k2).source.length();
                                            }
                                            appInfo.title = getSpanString(appInfo.title, tokens.get(appInfo.matchIndex).position, firstPositionOffset);
                                        } else if (tokens.get(appInfo.matchIndex).type == 2) {
                                            appInfo.title = getSpanString(appInfo.title, tokens.get(appInfo.matchIndex).position, tokens.get(appInfo.matchIndex).position + input.length());
                                        }
                                        k++;
                                    }
                                    if (!apps.contains(appInfo)) {
                                        apps.add(appInfo);
                                    }
                                }
                            }
                        }
                        // Entries under key 2 are dot-separated spellings matched from their start
                        // with dots ignored, and pair2.first is the token where the spelling
                        // begins.
                        if (mNumbersLookupKey.getKey() == 2) {
                            Iterator<Pair<Integer, String>> it4 = mNumbersLookupKey.getValue().iterator();
                            while (it4.hasNext()) {
                                Pair<Integer, String> pair2 = it4.next();
                                if (pair2.second.replace(".", "").startsWith(input)) {
                                    appInfo.matchIndex = pair2.first;
                                    String[] aSplit = pair2.second.split("\\.");
                                    List<Integer> list2 = new ArrayList<>();
                                    int sum = 0;
                                    // list2 holds running segment lengths: "ab.cd.e" gives 2, 4,
                                    // 5.
                                    for (int k3 = 0; k3 < aSplit.length; k3++) {
                                        sum += aSplit[k3].length();
                                        list2.add(sum);
                                    }
                                    // After the negation below, index is the found position or the
                                    // insertion point. With 2, 4, 5: input length 4 is found at 1
                                    // (two whole segments), and length 3 inserts at 1 (inside the
                                    // second segment).
                                    int index = Collections.binarySearch(list2, input.length());
                                    if (index < 0) {
                                        int index2 = index + 1;
                                        index = -index2;
                                        if (index == -1) {
                                            index = 1;
                                        }
                                    }
                                    // Input equal to the whole spelling highlights from the first
                                    // token to the end of the title.
                                    if (!pair2.second.replace(".", "").equals(input)) {
                                        if (tokens.get(appInfo.matchIndex).type == 1 && tokens.get(appInfo.matchIndex + index).type == 1) {
                                            // Characters typed into segment index, plus the source
                                            // lengths of the index tokens before it: with list2 2,
                                            // 4, 5, input length 3 and index 1, this is 3 - 2 = 1
                                            // plus the first token's source length.
                                            int hanLen = input.length() - (index > 0 ? list2.get(index - 1) : 0);
                                            for (int k5 = appInfo.matchIndex; k5 < appInfo.matchIndex + index; k5++) {
                                                hanLen += tokens.get(k5).source.length();
                                            }
                                            appInfo.title = getSpanString(appInfo.title, tokens.get(appInfo.matchIndex).position, tokens.get(appInfo.matchIndex).position + hanLen);
                                        } else if (tokens.get(appInfo.matchIndex).type == 1 && tokens.get(appInfo.matchIndex + index).type == 2) {
                                            // When the input runs past this segment's running
                                            // length, two extra characters are highlighted instead
                                            // of one.
                                            int needLen = list2.get(index).intValue();
                                            int flag = 1;
                                            if (needLen < input.length()) {
                                                flag = 2;
                                            }
                                            int len = 0;
                                            for (int k4 = appInfo.matchIndex; k4 < appInfo.matchIndex + index; k4++) {
                                                len += tokens.get(k4).source.length();
                                            }
                                            appInfo.title = getSpanString(appInfo.title, tokens.get(appInfo.matchIndex).position, tokens.get(appInfo.matchIndex).position + len + flag);
                                        } else if (tokens.get(appInfo.matchIndex).type == 2) {
                                            // A type 2 starting token highlights index + 1
                                            // characters.
                                            appInfo.title = getSpanString(appInfo.title, tokens.get(appInfo.matchIndex).position, tokens.get(appInfo.matchIndex).position + index + 1);
                                        }
                                    } else {
                                        appInfo.title = getSpanString(appInfo.title, tokens.get(appInfo.matchIndex).position, appInfo.title.length());
                                    }
                                    if (!apps.contains(appInfo)) {
                                        apps.add(appInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Collections.sort(apps, new AppInfo().new AppInfoComparator());
            long endTime = System.currentTimeMillis();
            Debug$R2.echo("yy用时:  " + (endTime - currTime) + "毫秒....");
        }
        // Empty input returns null.
        return apps;
    }

    /**
     * Builds a new SpannableString from title with one foreground colour span from start to end,
     * flags 0.
     */
    public SpannableString getSpanString(CharSequence title, int start, int end) {
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new ForegroundColorSpan(-1), start, end, 0);
        return spannableString;
    }

    /**
     * Adds the app once, at the first of its mPingYing strings that begins with input; the
     * comparison is case-sensitive.
     */
    public void hasContainName(List<AppInfo> appInfos, AppInfo appInfo, String input) {
        Iterator it = appInfo.mPingYing.iterator();
        while (it.hasNext()) {
            String mName = (String) it.next();
            if (mName.startsWith(input) && mName.contains(input)) {
                appInfos.add(appInfo);
                return;
            }
        }
    }

    public boolean isHiddenApp(FolderInfo folderInfo, String className) {
        // Any missing or empty piece means not hidden.
        if (className == null || className.isEmpty() || folderInfo == null || folderInfo.contents == null || folderInfo.contents.size() <= 0) {
            return false;
        }
        Iterator<ShortcutInfo> it = folderInfo.contents.iterator();
        while (it.hasNext()) {
            ShortcutInfo item = it.next();
            // Only class names are compared, so a hidden shortcut hides every app with the same
            // class name whatever its package; shortcuts without an intent are skipped.
            if (item.intent != null && item.intent.getComponent().getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the app sits in the hidden folder, so all apps leaves it out.
     */
    public boolean isHideAppInfo(AppInfo appInfo) {
        return appInfo.componentName != null && isHiddenApp(getHiddenFolder(), appInfo.componentName.getClassName());
    }

    /**
     * Highlights what the all-apps search input matched in the title: the input itself, or
     * consecutive characters spelled by their full pinyin or initials ("wx" or "weix" for a
     * title starting with two Han characters read wei and xin). No match leaves the title as is.
     */
    public CharSequence getAllAPPColorString(AppInfo info, String input, String title) {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(title)) {
            return title;
        }
        // A case-insensitive plain substring match is tried first; the uppercased key is also what
        // the token spellings are compared with.
        String key = input.toUpperCase();
        int index = title.toUpperCase().indexOf(key);
        if (index >= 0) {
            return getSpanString(title, index, index + key.length());
        }
        List<PinYin4J.Token> tokens = info.tokens;
        // Start tokens are tried in order, and the first one that spells the whole key wins.
        for (int start = 0; tokens != null && start < tokens.size(); start++) {
            int end = matchTokens(tokens, start, key, 0);
            if (end > start) {
                PinYin4J.Token last = tokens.get(end - 1);
                // The span ends after the last matched token's source text, clipped to the title
                // length; an empty span is skipped and the next start tried.
                int spanEnd = Math.min(title.length(), last.position + last.source.length());
                if (tokens.get(start).position < spanEnd) {
                    return getSpanString(title, tokens.get(start).position, spanEnd);
                }
            }
        }
        return title;
    }

    /**
     * Index after the last token when the tokens from i on spell key from offset on, each by
     * its whole reading, its first letter, or (the last one) the start of its reading; -1 if not.
     */
    private int matchTokens(List<PinYin4J.Token> tokens, int i, String key, int offset) {
        // Whole key consumed: the match ends just before token i.
        if (offset == key.length()) {
            return i;
        }
        if (i >= tokens.size() || tokens.get(i).target == null) {
            return -1;
        }
        for (String target : tokens.get(i).target) {
            // Dots are dropped and case raised so a spelling compares with the uppercased key.
            String spelling = target.replace(".", "").toUpperCase();
            if (spelling.length() == 0) {
                continue;
            }
            // Capping n at what remains of the key lets the final token match on a prefix of its
            // reading. Trace: key "WX", tokens read "wei" and "xin": at token 0 "WX" fails against
            // "WE", the initial W matches, then at token 1 n is 1 and "X" matches, returning 2.
            int n = Math.min(spelling.length(), key.length() - offset);
            if (key.regionMatches(offset, spelling, 0, n)) {
                int end = matchTokens(tokens, i + 1, key, offset + n);
                if (end != -1) {
                    return end;
                }
            }
            // Falls back to the initial only when n > 1, since with one character left the prefix
            // test has already covered it.
            if (n > 1 && key.charAt(offset) == spelling.charAt(0)) {
                int end = matchTokens(tokens, i + 1, key, offset + 1);
                if (end != -1) {
                    return end;
                }
            }
        }
        // None of the token's targets led to a full match.
        return -1;
    }
}
