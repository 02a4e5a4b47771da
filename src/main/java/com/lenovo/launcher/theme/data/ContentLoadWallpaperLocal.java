/*
 * Builds the local wallpaper list from two folders, a system folder of bundled images and a folder
 * of applied wallpapers, and adds a new entry each time a saved-wallpaper event arrives. The
 * constructor registers with the default EventBus and exit unregisters it, so exit must be called
 * to stop event delivery to a discarded loader. onLoadContent loads system wallpapers first and
 * applied ones second into the same content map. Only applied and event-delivered entries are
 * marked deletable.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;

import com.lenovo.launcher.theme.event.EventWallpaperSaved;
import com.lenovo.launcher.theme.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ContentLoadWallpaperLocal extends ContentLoad{

    private final String TAG =ContentLoadWallpaperLocal.class.getSimpleName();
    
    /** the customed wallpapers folder */
    private static final String CUSTOMED_WALLPAPER_DIR = "/system/etc/localwallpaper/";

    /**
     * A system wallpaper is found through its preview file; the full image has the same base name
     * with CUSTOMED_WALLPAPER_SUFFIC.
     */
    private static final String CUSTOMED_WALLPAPER_PREVIEW_SUFFIC="_small.jpg";
    
    private static final String CUSTOMED_WALLPAPER_SUFFIC=".jpg";
    
    protected int mAppendedSize = 100;
    
    public ContentLoadWallpaperLocal(Context context, Manager.ContentType type) {
        super(context, type);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onLoadContent() {
         loadSysWallpapers();
         loadAppliedWallpaper();
    }
    
    @Override
    public void exit() {
        super.exit();
        EventBus.getDefault().unregister(this);
    }
    
    @SuppressWarnings("unused")
    public void onEvent(EventWallpaperSaved event){
        String path = event.getPath();
        WallpaperFile wallpaperLocal = new WallpaperFile(path);
        wallpaperLocal.setPreViewList(1, path);
        wallpaperLocal.setPreViewList(1, path);
        wallpaperLocal.mWallpaperPath = path;
        wallpaperLocal.setCanDelete(true);
        wallpaperLocal.setInfo("name",createName(path));
        mContentMap.put(wallpaperLocal.mIdentity,wallpaperLocal);
        notifyDataSetChanged();
    }
    
    /**
     * For example, "sea_small.jpg" gives base name "sea", image
     * /system/etc/localwallpaper/sea.jpg, preview /system/etc/localwallpaper/sea_small.jpg and
     * name "sea". Files without the preview suffix are ignored, and a missing folder is only
     * logged.
     */
    private void loadSysWallpapers(){
        File d = new File(CUSTOMED_WALLPAPER_DIR);
        if(d.exists()&&d.isDirectory()){
            File wallpapers[] = d.listFiles();
            if(wallpapers != null){
                for(File f : wallpapers){
                    if(f.getName().contains(CUSTOMED_WALLPAPER_PREVIEW_SUFFIC)){
                        String path = f.getName().replace(CUSTOMED_WALLPAPER_PREVIEW_SUFFIC, "");
                        WallpaperFile wallpaperLocal = new WallpaperFile(path);
                        
                        wallpaperLocal.setPreViewList(1,CUSTOMED_WALLPAPER_DIR+ path+CUSTOMED_WALLPAPER_SUFFIC);
                        wallpaperLocal.setPreViewList(1, CUSTOMED_WALLPAPER_DIR + path + CUSTOMED_WALLPAPER_PREVIEW_SUFFIC);
                        wallpaperLocal.mWallpaperPath = CUSTOMED_WALLPAPER_DIR + path + CUSTOMED_WALLPAPER_SUFFIC;
                        wallpaperLocal.setInfo("name",path);
                        mContentMap.put(wallpaperLocal.mIdentity,wallpaperLocal);
                    }
                }
            }
        }else{
            LogUtil.LOGE(TAG,"Customed wallpapers not exist!");
        }
    }
    
    private void loadAppliedWallpaper(){
        // File names are appended directly to this path, so the path has to end with a separator.
        String appliedPath = Constants.getAppliedWallpaperPath();
        File appliedFloder = new File(appliedPath);
        if(!appliedFloder.exists()){
            // A newly created folder is empty, so nothing is listed on this pass.
            appliedFloder.mkdirs();
        }else{
            String fileNames[] = appliedFloder.list();
            if(fileNames != null){
                for(String fileName :fileNames){
                    String fileImagePath = appliedPath+fileName;
                    if(isImageFile(fileImagePath)){
                        WallpaperFile wallpaperLocal = new WallpaperFile(fileImagePath);
                        
                        wallpaperLocal.setPreViewList(1,fileImagePath);
                        wallpaperLocal.setPreViewList(1,fileImagePath);
                        wallpaperLocal.mWallpaperPath = fileImagePath;
                        wallpaperLocal.setCanDelete(true);
                        wallpaperLocal.setInfo("name",createName(fileImagePath));
                        mContentMap.put(wallpaperLocal.mIdentity, wallpaperLocal);
                    }
                }
            }
        }
    }
    
    private String createName(String fileImagePath) {
        // Takes the text between the last slash and the last dot; for example, "/a/b/photo.png"
        // gives "photo". The path needs a dot after its last slash, or substring throws.
        return fileImagePath.substring(fileImagePath.lastIndexOf("/")+1, fileImagePath.lastIndexOf("."));
    }
    
    private boolean isImageFile(String path){
        // A null extension makes every comparison false, so files without a usable extension are
        // skipped.
        String ext = getFileNameExt(path);
        return ("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext) || "png"
                .equalsIgnoreCase(ext) || "bmp".equalsIgnoreCase(ext));
    }
    
    /**
     * Get File name extension
     * 
     * @param fileName
     * @return the lower-case extension, or null if there is none
     */
    private String getFileNameExt(String fileName) {
        String name = fileName.toLowerCase();
        int position = name.lastIndexOf('.');
        // A dot at index 0 or as the last character yields no extension; for example, "img." gives
        // null while "A.JPG" gives "jpg".
        if (position > 0 && position < (name.length() - 1)) {
            return name.substring(position + 1, name.length());
        }
        return null;
    }
}
