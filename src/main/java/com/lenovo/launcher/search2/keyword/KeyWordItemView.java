/*
 * A single-line, centred text chip used for one keyword, with a fixed background, padding, text
 * colour list and a 14 sp text size. AutoKeyWordView creates it in code and measures text against
 * these same settings to decide line wrapping.
 */
package com.lenovo.launcher.search2.keyword;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lenovo.launcher.R;

public class KeyWordItemView extends TextView {
    public KeyWordItemView(Context context) {
        this(context, null);
    }

    public KeyWordItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyWordItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.mz_search_hotword_background);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        // Example: if common_margin_medium is 8 px, the chip gets 16 px padding left and right and
        // 8 px top and bottom.
        int padding = (int) getResources().getDimension(R.dimen.common_margin_medium);
        setPadding(padding * 2, padding, padding * 2, padding);
        ColorStateList colorStateList = getResources().getColorStateList(R.color.key_word_title_color);
        if (null != colorStateList) {
            setTextColor(colorStateList);
        }
        // The one-argument setTextSize uses scaled pixels, so this is 14 sp. AutoKeyWordView
        // copies the resulting pixel size into its measuring Paint.
        setTextSize(14);
        // This default listener is replaced when AutoKeyWordView sets a KeyWordClickListener on
        // the chip.
        setOnClickListener(new ItemClickListener(KeyWordItemView.this));
    }
}
