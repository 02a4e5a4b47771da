/*
 * Supplies a sticky-header grid with search suggestions, where each list entry is a HashMap
 * holding either a "local" (history) string or a "net" string. getHeaderId splits entries into two
 * groups by that key, and getHeaderView and getView read the same key to choose header and item
 * text. Item and header views keep their child views in holder objects stored as view tags. Taps
 * go back to the fragment given to the constructor: an item sends its shown text, and the history
 * header's delete label asks for a clear.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.launcher.ActiveIconView;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.search2.stickygrid.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchEntryPreWordAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private LayoutInflater inflater;
    /**
     * The constructor's fragment after the cast, and the receiver of both click handlers below.
     */
    SearchEntryPreWordAdapter$SetKeyWordListener keyWordListener;
    private Context context;
    /**
     * Replaced by reference from the constructor or updateList and never copied, so the caller's
     * later edits to that list show up here.
     */
    private List dataList = new ArrayList();

    public SearchEntryPreWordAdapter(Fragment fragment, List dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        }
        try {
            // The field is always null at this point, so the fragment is always cast, and one that
            // does not implement the interface fails construction with a clearer message.
            if (keyWordListener == null)
                keyWordListener = (SearchEntryPreWordAdapter$SetKeyWordListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement setKeyWordListener");
        }

        // Views are inflated with the launcher's context from the app model, not the fragment's
        // context.
        context = LauncherAppState.getInstance().getModel()
                .getLauncherInstance();
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    /**
     * An entry that is not a HashMap throws ClassCastException here, and any entry without
     * "local", whatever else it holds, lands in group 1.
     */
    @Override
    public long getHeaderId(int position) {
        // local history entries form group 0, hot searches group 1
        return ((HashMap) (dataList.get(position))).containsKey("local") ? 0
                : 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SearchEntryPreWordAdapter$HeaderViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sticky_header, parent,
                    false);
            holder = new SearchEntryPreWordAdapter$HeaderViewHolder(this);
            holder.mTextView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            holder.mDeleteTextView = (TextView) convertView
                    .findViewById(R.id.search_delete);
            convertView.setTag(holder);
        } else {
            holder = (SearchEntryPreWordAdapter$HeaderViewHolder) convertView.getTag();
        }
        // Group 0 gets the history title and group 1 the hot-search title, both literal strings.
        holder.mTextView.setText(getHeaderId(position) == 0 ? "历史记录" : "全民热搜");
        // Only the history header shows the delete label; GONE hides it on hot-search headers
        // without keeping its space.
        holder.mDeleteTextView.setVisibility(
                getHeaderId(position) == 0 ? View.VISIBLE : View.GONE);
        holder.mDeleteTextView.setOnClickListener(new HeaderDeleteListener());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchEntryPreWordAdapter$ViewHolder mViewHodler;
        // Recycled views may be an ActiveIconView or carry a ShortcutInfo tag; neither has a
        // ViewHolder tag, so a fresh row is inflated instead of casting the tag.
        if (convertView == null || convertView instanceof ActiveIconView
                || (convertView.getTag() instanceof ShortcutInfo)) {

            convertView = inflater.inflate(R.layout.search_preword_item, null);
            mViewHodler = new SearchEntryPreWordAdapter$ViewHolder(this);
            mViewHodler.mTitleTxt = (TextView) convertView
                    .findViewById(R.id.search_preword_content);
            convertView.setTag(mViewHodler);
        } else {
            mViewHodler = (SearchEntryPreWordAdapter$ViewHolder) convertView.getTag();
        }

        // Entries without "local" must hold "net", or toString on the missing value throws
        // NullPointerException; text is parsed as HTML, so "<b>ab</b>" shows a bold "ab".
        if (((HashMap) (dataList.get(position))).containsKey("local")) {
            mViewHodler.mTitleTxt.setText(Html
                    .fromHtml(((HashMap) (dataList.get(position))).get("local")
                            .toString()));
        } else {
            mViewHodler.mTitleTxt.setText(Html.fromHtml(((HashMap) (dataList
                    .get(position))).get("net").toString()));
        }
        convertView.setOnClickListener(new ItemClickListener());
        return convertView;
    }

    /**
     * A null list is ignored and the old one kept; this method sends no change notification to the
     * grid.
     */
    public void updateList(List dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The keyword is read back from the rendered TextView, so HTML tags are already gone:
            // a stored "<b>ab</b>" reaches the listener as "ab".
            keyWordListener.setKeyWord(((SearchEntryPreWordAdapter$ViewHolder) view
                    .getTag()).mTitleTxt.getText().toString());
        }
    }

    /**
     * Clearing goes through the listener only; the adapter's own list is left unchanged until
     * updateList is called.
     */
    private class HeaderDeleteListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            keyWordListener.deleteKeyWords();
        }
    }
}
