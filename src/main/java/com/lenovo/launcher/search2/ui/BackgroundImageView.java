/*
 * Frame that shows a rounded loading background behind an inflated layout and exposes that
 * layout's inner image view, so a card can load its picture into it while the background stays
 * visible around it.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;

public class BackgroundImageView extends FrameLayout {

    private ImageView mImage;

    public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.search_topic_loading_round_background);
        View.inflate(context, R.layout.background_imageview, this);
        mImage = (ImageView) findViewById(R.id.back_img_picture);
    }

    public ImageView getImage() {
        return mImage;
    }
}
