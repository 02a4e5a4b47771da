/*
 * Links the keyword page to DownloadSpan. Request messages carry the typed text in obj and become
 * DownloadSpan calls that are given this handler. Reply messages carry a JSONArray, which is
 * turned into beans or words and put on the page's views. Every message reads and writes the
 * fragment's fields directly, and all messages are dropped once the fragment has no activity.
 * Message 0 forwards a package name in obj and a value in arg1 to the grid adapter.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lenovo.launcher.DownloadSpan;
import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.adapter.SearchEntryGridAdapter;
import com.lenovo.launcher.search2.adapter.SearchEntrySuggestWordAdapter;
import com.lenovo.launcher.search2.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the keyword page's requests and shows their answers: an app search (the app store's
 * search, answered as message 5), suggestions for the typed text (answered as message 8), the
 * hot apps (answered as message 10), and download progress of a listed app (message 0).
 */
public class SearchHandler extends Handler {

    private final SearchEntryFragment mFragment;

    public SearchHandler(SearchEntryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = mFragment.getActivity();
        // A fragment with no activity has no views to update, so the message is dropped.
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // The grid adapter exists only after the first app list has been shown.
                if (mFragment.gridAdapter != null) {
                    mFragment.gridAdapter.updateSpecialPkg(mFragment.keyWordGrid, (String) msg.obj, msg.arg1);
                }
                break;
            case SearcherExtractor.MSG_RETURN_APPLIST_REQUEST:
                // This handler is passed so that DownloadSpan can post its reply to it.
                DownloadSpan.getInstance(context).searchAppList((String) msg.obj, this);
                break;
            case SearcherExtractor.MSG_RETURN_HOTLIST_REQUEST:
                DownloadSpan.getInstance(context).searchAppHotList(this);
                break;
            case SearcherExtractor.MSG_RETURN_APPLIST_FROM_LE_FOR_MORE:
            // Searched apps and hot apps share one display path, and each answer replaces the
            // whole grid.
            case SearcherExtractor.MSG_RETURN_HOTLIST_FROM_LE_FOR_MORE:
                showApps(context, toApps((JSONArray) msg.obj));
                break;
            case SearcherExtractor.MSG_RETURN_KEYWORD_REQUEST:
                DownloadSpan.getInstance(context).getSearchKeyWord((String) msg.obj, this);
                break;
            case SearcherExtractor.MSG_RETURN_KEYWORD_FROM_LE_FOR_MORE:
                showSuggestions(context, toWords((JSONArray) msg.obj));
                break;
            default:
                break;
        }
    }

    private void showApps(Context context, List<AppBean> apps) {
        // A new adapter each time, so earlier results are dropped, not merged.
        mFragment.gridAdapter = new SearchEntryGridAdapter(context, apps);
        // Six columns in landscape and four in portrait, read from the fragment's flag when the
        // answer arrives.
        mFragment.keyWordGrid.setNumColumns(mFragment.isLandScape ? 6 : 4);
        mFragment.keyWordGrid.setAdapter(mFragment.gridAdapter);
        mFragment.keyWordGrid.setVisibility(View.VISIBLE);
        // Hides the loading view once results are in, even when the list is empty.
        mFragment.loadingView.setVisibility(View.GONE);
    }

    private void showSuggestions(Context context, List<String> words) {
        // The first answer creates the adapter and attaches it to the field; later answers only
        // replace its words and the text they are matched against.
        if (mFragment.suggestAdapter == null) {
            mFragment.suggestAdapter = new SearchEntrySuggestWordAdapter(context, R.layout.suggest_word_item,
                    words, mFragment.lastText);
            mFragment.mSearchEntryEditText.setAdapter(mFragment.suggestAdapter);
        } else {
            mFragment.suggestAdapter.setData(words, mFragment.lastText);
        }
        // Suggestions that arrive after a search was started are kept but not shown.
        if (!mFragment.searchCommitted && !words.isEmpty()) {
            mFragment.mSearchEntryEditText.showDropDown();
        }
    }

    private static List<AppBean> toApps(JSONArray array) {
        List<AppBean> apps = new ArrayList<AppBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped; missing fields become empty strings
            // through optString.
            if (item == null) {
                continue;
            }
            AppBean bean = new AppBean();
            bean.setPackage_name(item.optString("package_name"));
            bean.setAppname(item.optString("appname"));
            bean.setIcon_addr(item.optString("icon_addr"));
            bean.setApp_version(item.optString("app_version"));
            bean.setApp_size(item.optString("app_size"));
            bean.setDownloadCount(item.optString("downloadCount"));
            bean.setDeveloper(item.optString("developer"));
            bean.setAppabstract(item.optString("appabstract"));
            apps.add(bean);
        }
        return apps;
    }

    private static List<String> toWords(JSONArray array) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Accepts both objects with a "keyword" field and plain strings. Empty words are left
            // out, so an array of empty entries gives an empty list and no drop-down.
            String word = item != null ? item.optString("keyword") : array.optString(i);
            if (word != null && word.length() > 0) {
                words.add(word);
            }
        }
        return words;
    }
}
