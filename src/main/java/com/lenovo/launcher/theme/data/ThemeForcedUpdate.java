/*
 * Folder theme whose state is forced to UPDATE unless its resource id is "657". Its apply prefers
 * a folder under external storage named by that resource id and falls back to the theme's own
 * folder when that folder is absent.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class ThemeForcedUpdate extends ThemeFile {

    public ThemeForcedUpdate(String indentity) {
        super(indentity);
        
    }

    /**
     * Uses only the resource id and ignores the inherited flag mask.
     */
    public ThemeState getThemeState(){
        if("657".equals(getInfo("resId"))){
            return ThemeState.NORMAL;
        }else{
            return ThemeState.UPDATE;
        }

    }
    
    public void apply(Context context){
        String mPath_new = Constants.getExternalStoragePath()
                + "/.lelauncher/theme_phone/"
                + getInfo("resId") + "/";
        
        File file = new File(mPath_new);
        
        // use the local theme folder if it exists
        if(file.exists()){
      
            Intent intent = new Intent();
          
          intent.setAction("action_lelauncher_themechange_zip");
          intent.putExtra("ThemeType", "zip");
          intent.putExtra("ThemePath", mPath_new + "content/launcher/content/res.zip");
          // Sends the external folder path as the identity instead of mIdentity.
          intent.putExtra("ThemeIdentity", mPath_new);
          context.sendBroadcast(intent);
        }else{
            super.apply(context);
        }
       
       
    }
    
    
}
