/*
 * Describes the built-in theme, whose previews are drawables of this app loaded through Picasso.
 * Applying sends the same theme-change broadcast as a package theme, with the identity passed as
 * the package name. delete always returns false and removes nothing.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lenovo.launcherhdmarket.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ThemeDefault extends ThemeLocal{
    public static final String THEME_PACKAGE_CATEGORY = "android.intent.category.THEMESKIN";

    
    private final String mPkgName;

    /**
     * Both orientations list the same single drawable. getPreviewSize returns these lengths, so
     * only index 0 is valid.
     */
    private final int[] PREVIEW_RES_PORT = {
            R.drawable.theme_default_preview1_suit,
    };
    
    private final int[] PREVIEW_RES_LAND = {
            R.drawable.theme_default_preview1_suit,
    };

    
    public ThemeDefault(String indentity, String name) {
        super(indentity);
        mPkgName = indentity;
        mName = name;
    }
    
    @Override
    public boolean init(Context context) {
        return true;
    }
    
    @Override
    public Bitmap getBitmap(Context context, int orientation, int index,
            int width, int height) {
        return null;
    }

    @Override
    public void apply(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_lelauncher_themechange");
        intent.putExtra("theme_packagename", mPkgName);
        intent.putExtra("ThemeIdentity", mIdentity);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean delete(Context context) {
        return false;
    }

    
    
    @Override
    public int getPreviewSize(int orientation) {
        int len = 0;
        // Any orientation other than portrait, including undefined, falls through to the landscape
        // array.
        if(Configuration.ORIENTATION_PORTRAIT == orientation){
            len = PREVIEW_RES_PORT.length;
        }else{
            len = PREVIEW_RES_LAND.length;
        }
        return len;
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index) {
        int[] res = null;
        Bitmap bitmap = null;
        
        if(Configuration.ORIENTATION_PORTRAIT == orientation){
            res = PREVIEW_RES_PORT;
        }else{
            res = PREVIEW_RES_LAND;
        }
       
        try {
            // Picasso's get() loads synchronously and throws if called on the main thread. An
            // IOException leaves the result null.
            bitmap = Picasso.with(context).load(res[index]).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bitmap;
    }

    @Override
    public void bindImageToView(int orientation, int index, ImageView imageView,
            int width, int height) {
        int[] res = null;
      
        if(Configuration.ORIENTATION_PORTRAIT == orientation){
            res = PREVIEW_RES_PORT;
        }else{
            res = PREVIEW_RES_LAND;
        }
        
        // Loads asynchronously, showing the placeholder until the image arrives. fit() scales the
        // image to the view's measured size.
        Picasso.with(imageView.getContext()).load(res[index]).placeholder(R.drawable.theme_default_background).centerInside().fit().into(imageView);
    }
}
