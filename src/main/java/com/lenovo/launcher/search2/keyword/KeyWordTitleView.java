/*
 * Heading for a keyword section: a title text and a "more" button, inflated from
 * key_word_title_layout. updateKeyWordTitle sets the text, shows the button only for the hot-app
 * section, and attaches a MoreClickListener that carries the fragment.
 */
package com.lenovo.launcher.search2.keyword;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.launcher.R;

public class KeyWordTitleView extends RelativeLayout {
    private TextView titleText;
    private TextView moreButton;

    public KeyWordTitleView(Context context) {
        this(context, null);
    }

    public KeyWordTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyWordTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.key_word_title_layout, this);
        titleText = (TextView) findViewById(R.id.keyword_title);
        moreButton = (TextView) findViewById(R.id.keyword_more);
    }

    public void updateKeyWordTitle(String name, boolean isHotPro, Fragment fragment) {
        titleText.setText(name);
        // INVISIBLE, not GONE, keeps the button's space, so the title's position does not shift
        // between sections.
        moreButton.setVisibility(isHotPro ? View.VISIBLE : View.INVISIBLE);
        // The listener is set on each update, even when the button is hidden, and replaces the
        // previous one.
        moreButton.setOnClickListener(new MoreClickListener(KeyWordTitleView.this,fragment));
    }
}
