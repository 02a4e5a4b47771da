/*
 * Single entry point that hands out one content loader per ContentType and forwards calls to it.
 * getInstance creates the shared Manager on first use with the application context. getContentLoad
 * builds the loader for a type on first request and caches it, so every forwarding method creates
 * a loader if none exists yet. exit shuts a loader down and drops it from the cache, so the next
 * call for that type builds a new loader.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.os.Bundle;

import java.util.Hashtable;
import java.util.Map;

public class Manager {
    
    public static enum ContentType{
        ThemeLocal,
        ThemeLocalProject,
        ThemeNet,
        ThemeNetClassification,
        ThemeNetAlbum,
        
        WallpaperLocal,
        WallpaperNet,
        WallpaperNetClassification,
        WallpaperNetAlbum
    }
    
    private static Manager mManager;
    
    /**
     * Application context, so the long-lived singleton does not hold on to the caller's Activity
     * or Service context.
     */
    private final Context mContext;
    
    /**
     * Cache of live loaders. A Hashtable rejects null keys, so a null type throws in
     * getContentLoad.
     */
    private final Hashtable<ContentType, ContentLoad> mContentLoadTable;
    
    private Manager(Context context){
        mContext = context.getApplicationContext();
        
        mContentLoadTable = new Hashtable<ContentType, ContentLoad>();
    }
    
    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static synchronized Manager getInstance(Context context){
        if(mManager==null){
            mManager = new Manager(context);
        }
        return mManager;
    } 
    
    public ContentLoad getContentLoad(ContentType type){
        ContentLoad contentLoad = mContentLoadTable.get(type);
        if(contentLoad==null){
            // Every enum constant has a case, so a non-null type always yields a new loader here.
            switch (type) {
                case ThemeLocal:{
                    contentLoad = new ContentLoadThemeLocal(mContext, type);
                    break;
                }
                case ThemeLocalProject:{
                    contentLoad = new ContentLoadThemeLocalProject(mContext, type);
                    break;
                }
                case ThemeNet:{
                    contentLoad = new ContentLoadThemeNet(mContext, type);
                    break;
                }
                case ThemeNetClassification:{
                    contentLoad = new ContentLoadThemeNetClassification(mContext, type);
                    break;
                }
                case ThemeNetAlbum:{
                    contentLoad = new ContentLoadThemeNetAlbum(mContext, type);
                    break;
                }
                case WallpaperLocal:{
                    contentLoad = new ContentLoadWallpaperLocal(mContext, type);
                    break;
                }
                case WallpaperNet:{
                    contentLoad = new ContentLoadWallpaperNet(mContext, type);
                    break;
                }
                case WallpaperNetClassification:{
                    contentLoad = new ContentLoadWallpaperNetClassification(mContext, type);
                    break;
                }
                case WallpaperNetAlbum:{
                    contentLoad = new ContentLoadWallpaperNetAlbum(mContext, type);
                    break;
                }
            }
            if(contentLoad!=null){
                mContentLoadTable.put(type, contentLoad);
            }
        }
        
        return contentLoad;
    }
    
    public Content getContent(ContentType type,String contentIdentity){
        ContentLoad contentLoad = getContentLoad(type);
        return contentLoad.getContent(contentIdentity);
    }
    
    public void init(ContentType type,Bundle args){
        ContentLoad contentLoad = getContentLoad(type);
        contentLoad.init(args);
    }
    
    public boolean hasMore(ContentType type){
        ContentLoad contentLoad = getContentLoad(type);
        return contentLoad.hasMore();
    }
    
    public Map<String, Content> loadContent(ContentType type,boolean append){
        ContentLoad contentLoad = getContentLoad(type);
        return contentLoad.loadContent(append);
    }
    
    public void loadContentAsync(ContentType type,boolean append){
        ContentLoad contentLoad = getContentLoad(type);
        contentLoad.loadContentAsync(append);
    }
    
    public boolean deleteContent(ContentType type,Content temp){
        ContentLoad contentLoad = getContentLoad(type);
        return contentLoad.deleteContent(temp);
    }
    
    public void exit(ContentType type){
        // exit runs before removal; for WallpaperLocal this unregisters its EventBus subscriber.
        // Calling exit for a type with no cached loader first builds one just to shut it down.
        ContentLoad contentLoad = getContentLoad(type);
        contentLoad.exit();
        mContentLoadTable.remove(type);
    }
}
