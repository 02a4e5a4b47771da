/*
 * A RelativeLayout subclass that adds no behaviour; each of its three constructors passes its
 * arguments unchanged to the matching RelativeLayout constructor.
 */
package com.lenovo.launcher.tutorials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TutotialsAnimContent extends RelativeLayout {
    public TutotialsAnimContent(Context context) {
        super(context);
    }

    public TutotialsAnimContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutotialsAnimContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
