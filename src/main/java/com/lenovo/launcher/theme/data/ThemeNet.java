/*
 * Represents a theme offered online, which setAssociatedTheme can link to the local theme it was
 * downloaded as. State and apply defer to that local theme when one is set; otherwise the theme
 * reads as NORMAL and apply broadcasts the location of the downloaded zip directly. Previews are
 * fetched with Picasso from the locations getPreView returns.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Instance record a info of theme.
 * 
 */
public class ThemeNet extends Theme {

    /**
     * Local theme this net theme corresponds to, if any.
     */
    private Theme mAssociatedTheme;

    /**
     * Constructor.
     * @param identity identity
     */
    public ThemeNet(String identity) {
        super(identity);
    }

    @Override
    public ThemeState getThemeState() {
        // The linked local theme's state is translated for display: NORMAL there means the package
        // is present, so it reads as DOWNLOADED here. APPLIED and UPDATE pass through, and any
        // other state leaves NORMAL.
        ThemeState state = ThemeState.NORMAL;
        if (null == mAssociatedTheme) {
            state = ThemeState.NORMAL;
        } else {
            ThemeState associatedState = mAssociatedTheme.getThemeState();
            switch (associatedState) {
            case NORMAL:
                state = ThemeState.DOWNLOADED;
                break;
            case APPLIED:
                state = ThemeState.APPLIED;
                break;
            case UPDATE:
                state = ThemeState.UPDATE;
                break;
            default:
                break;
            }
        }

        return state;
    }

    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public void apply(Context context) {
        if (null != mAssociatedTheme) {
            mAssociatedTheme.apply(context);
        } else {
            // With no local theme linked, the launcher is told where the resource archive sits
            // inside the download folder named by the resId info, e.g. <download
            // path>abc/content/launcher/content/res.zip for resId abc.
            Intent intent = new Intent("action_lelauncher_themechange_zip");
            intent.putExtra("ThemeType", "zip");
            intent.putExtra("ThemePath",
                    Constants.getThemeDownloadPath(context, null) + getInfo("resId")
                            + "/" + "content/launcher/content/res.zip");
            intent.putExtra("ThemeIdentity", 
                    Constants.getThemeDownloadPath(context, null) + getInfo("resId") + "/");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public boolean delete(Context context) {
        return false;
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index) {
        Bitmap bitmap = null;
        try {
          // Picasso get() loads synchronously and blocks the caller; an IOException is printed and
          // null is returned.
          bitmap = Picasso.with(context).load(getPreView(orientation, index)).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index, int width, int height) {
        // Width and height are ignored, so the preview is loaded at its own size.
        return this.getBitmap(context, orientation, index);
    }
    

    @Override
    public void bindImageToView(int orientation, int index, ImageView destImage, int targetWidth,
            int targetHeight) {
        // Loads asynchronously into the view, showing the default background until the load
        // finishes and sizing to the view instead of to the target arguments.
        Picasso.with(destImage.getContext()).load(getPreView(orientation, index))
                .placeholder(R.drawable.theme_default_background).centerInside().fit()
                .into(destImage);
    }
    public void setAssociatedTheme(Theme associatedTheme) {
        mAssociatedTheme = associatedTheme;
    }
}
