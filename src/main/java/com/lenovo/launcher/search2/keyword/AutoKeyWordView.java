package com.lenovo.launcher.search2.keyword;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.launcher.R;

/**
 * Vertical stack of horizontal rows that wrap keyword chips to the available width.
 */
public class AutoKeyWordView extends LinearLayout {
    Fragment fragment;

    public AutoKeyWordView(Context context) {
        this(context, null);
    }

    public AutoKeyWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoKeyWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    private LinearLayout createRow(LinearLayout.LayoutParams lineparams) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(lineparams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    private void addKeyWordItem(ViewGroup parent, LinearLayout.LayoutParams viewparams, String word) {
        KeyWordItemView itemView = new KeyWordItemView(getContext());
        itemView.setText(word);
        itemView.setOnClickListener(new KeyWordClickListener(AutoKeyWordView.this, word));
        parent.addView(itemView, viewparams);
    }

    /**
     * Gives the last chip in a full row zero margins so no trailing gap is left. This assumes the
     * row has at least one child.
     */
    private void clearLastRowMargin(LinearLayout currentrow) {
        if (null != currentrow) {
            int count = currentrow.getChildCount();
            LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            viewparams.setMargins(0, 0, 0, 0);
            currentrow.getChildAt(count - 1).setLayoutParams(viewparams);
        }
    }

    // Lays the comma-separated keywords out in rows, starting a new row when a word no longer fits
    public void updateKeyWords(int viewWidth, String keywords,Fragment frag) {
        fragment = frag;
        removeAllViews();
        // An empty keywords string still yields one empty word, so one empty chip is added.
        String[] wordArray = keywords.split(",");
        // The same value serves as the gap between chips and the top margin of each row.
        int margin = (int) getResources().getDimension(R.dimen.common_margin_medium) * 2;
        Paint paint = new Paint();
        // A throwaway item is used only to read the chip text size and horizontal padding for
        // measuring.
        KeyWordItemView item = new KeyWordItemView(getContext());
        paint.setTextSize(item.getTextSize());
        int padding = item.getCompoundPaddingLeft() + item.getCompoundPaddingRight();
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        itemParams.setMargins(0, 0, margin, 0);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rowParams.setMargins(0, margin, 0, 0);
        LinearLayout currentRow = createRow(rowParams);
        addView(currentRow);
        int rowWidth = viewWidth;
        for (int i = 0; i < wordArray.length; i++) {
            String word = wordArray[i];
            float wordWidth = paint.measureText(word) + padding;
            // A word wider than a whole row still gets a row of its own; it is never dropped.
            if (rowWidth > wordWidth || currentRow.getChildCount() == 0) {
                addKeyWordItem(currentRow, itemParams, word);
            } else {
                clearLastRowMargin(currentRow);
                currentRow = createRow(rowParams);
                addView(currentRow);
                addKeyWordItem(currentRow, itemParams, word);
                rowWidth = viewWidth;
            }
            // Rounds the remaining width after the word and subtracts the gap. Example: 300 minus
            // 80.4 gives 220, minus a margin of 16 leaves 204.
            rowWidth = (int)(rowWidth - wordWidth + 0.5f) - margin;
            if (i == 0) {
                // Only the first word in the first row gets the extra left padding deducted; later
                // rows start again at full width.
                rowWidth -= (int) getResources().getDimension(R.dimen.padding_left_keyword);
            }
        }
    }
}
