/*
 * Pages through one wallpaper album. init takes the album id from the "id" bundle entry, and each
 * load requests the next 20 items of that album from the current offset and reuses the inherited
 * parse.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Bundle;

public class ContentLoadWallpaperNetAlbum extends ContentLoadWallpaperNet{

    public static String URL_WALLPAPER_ALBUM = "http://launcher.example/wp/type?type=TYPE&s=START&t=SIZE";
    
    
    private static final String URL_REPLACE_TYPE = "TYPE";
    private static final String URL_REPLACE_SIZE = "SIZE";
    private static final String URL_REPLACE_START = "START";
    
    private final String TAG = ContentLoadWallpaperNetAlbum.class.getSimpleName();
    
    private String mType;
    
    public ContentLoadWallpaperNetAlbum(Context context, Manager.ContentType type) {
        super(context, type);
    }
    
    @Override
    public void init(Bundle args) {
        if(args!=null){
            // mType has to be set before loading, because getUrl passes it to replaceFirst, which
            // throws on a null replacement.
            mType = args.getString("id");
            
        }
    }
    
    @Override
    public void onLoadContentNet() {
        String url = getUrl(URL_WALLPAPER_ALBUM,mType,mContentMap.size(),20);
        
        String result =getHttpResult(url);
        if(result!=null){
            parse(result);
        }
    }

    private String getUrl(String templateUrl,String type,int start,int size){
        // For example, type "5" with 0 held entries gives "...type=5&s=0&t=20". The type is used
        // as a regex replacement, so a $ or \ in it would be interpreted.
        return templateUrl.replaceFirst(URL_REPLACE_START, String.valueOf(start))
                .replaceFirst(URL_REPLACE_SIZE, String.valueOf(size))
                .replaceFirst(URL_REPLACE_TYPE, type);
    }
    
}
