/*
 * Shows one keyword section: a KeyWordTitleView heading above an AutoKeyWordView of wrapped
 * keyword chips, both inflated from one layout. updateKeyWords reads the "title" and "keyword"
 * entries of a map, decides whether the title's "more" button shows, and gives the chip view the
 * width it may fill.
 */
package com.lenovo.launcher.search2.keyword;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lenovo.launcher.R;

import java.util.HashMap;

public class KeyWordGroupView extends LinearLayout {
    private KeyWordTitleView titleView;
    private AutoKeyWordView keyWordView;

    public KeyWordGroupView(Context context) {
        this(context, null);
    }

    public KeyWordGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyWordGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The layout is inflated into this view, and it must contain keyword_title_view and
        // keyword_container with these types, or the casts below fail.
        inflate(context, R.layout.key_word_root_layout, this);
        titleView = (KeyWordTitleView) findViewById(R.id.keyword_title_view);
        keyWordView = (AutoKeyWordView) findViewById(R.id.keyword_container);
    }

    /**
     * A null map leaves the view unchanged. Otherwise both "title" and "keyword" must be present,
     * because toString is called on each value.
     */
    public void updateKeyWords(HashMap hashMap,Fragment fragment) {
        if (null != hashMap) {
            // The chip width comes from the full screen width, not from this view's measured
            // width. Example: 1080 px screen, no padding, margin 48 gives 1032 px for the keyword
            // rows.
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            int margin = (int) getResources().getDimension(R.dimen.common_margin_medium) * 2;
            // The "more" button is shown only when the title text equals the hot-app label string.
            titleView.updateKeyWordTitle(hashMap.get("title").toString(),
                    hashMap.get("title").toString().equals(getResources().getString(R.string.searchpage_label_hotapp)), fragment);
            keyWordView.updateKeyWords(metrics.widthPixels - getPaddingLeft() - getPaddingRight() - margin,
                    hashMap.get("keyword").toString(),fragment);
        }
    }
}
