/*
 * Shows suggestion strings in a drop-down list, colouring the part of each suggestion that matches
 * the text typed so far. The adapter keeps its own items list and overrides getCount, getItem and
 * getView to read from it rather than from the ArrayAdapter's storage. setData replaces the list
 * and the typed text together and then refreshes the view, so the highlight always follows the
 * latest input.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lenovo.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class SearchEntrySuggestWordAdapter extends ArrayAdapter {
    public Context context;
    public String mLastString;
    public LayoutInflater mInflater;
    /**
     * This is the list that the overridden getCount, getItem and getView read, separate from the
     * one handed to the ArrayAdapter constructor.
     */
    private List items;
    public SearchEntrySuggestWordAdapter(Context context, int viewId,
                                         List mHotWordsList, String lastString) {
        super(context, viewId, mHotWordsList);
        items = new ArrayList();
        this.context = context;
        mLastString = lastString;
        if (null != items) {
            items = mHotWordsList;
        }
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        // Returns 0 when items is null, so an empty adapter does not throw here.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the text view of each row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView textView;
    }
    
    // Highlights the first occurrence of the last typed string in red
    public CharSequence getSpanString(CharSequence strkey) {
        // Example: with mLastString "ma" and strkey "google maps", indexOf gives 7 and the red
        // span covers characters 7 to 9, which is "ma". A suggestion without the typed text is
        // returned unchanged.
        CharSequence mString = strkey;
        if (mString.toString().contains(mLastString)) {
            SpannableString mSS = new SpannableString(strkey);
            // Flag 0 is passed as the span mode, so the flag value itself has no effect.
            mSS.setSpan(new ForegroundColorSpan(Color.RED),
                    mString.toString().indexOf(mLastString),
                    mString.toString().indexOf(mLastString) + mLastString.length(), 0);
            return mSS;
        } else {
            return strkey;
        }
    }

    @Override
    public View getView(int position, View convetView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates the layout, finds R.id.text and stores the holder as the view's tag.
        // A recycled row reads the holder back from that tag.
        if (convetView == null) {
            convetView = mInflater.inflate(R.layout.suggest_word_item,null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convetView.findViewById(R.id.text);
            convetView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convetView.getTag();
        }
        // Each item must be a CharSequence. Only its plain text is used, so any existing spans are
        // dropped before the new highlight is applied.
        CharSequence s = (CharSequence) items.get(position);
        viewHolder.textView.setText(getSpanString(s.toString()));
        return convetView;
    }
    
    /**
     * A null list keeps the current items, but the highlight text is still updated and the list is
     * redrawn either way.
     */
    public void setData(List list, String lastString) {
        if (null != list) {
            items = list;
        }
        mLastString = lastString;
        notifyDataSetChanged();
    }
}
