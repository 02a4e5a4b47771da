/*
 * Handles a theme unpacked into a folder whose path is the identity. init reads meta.json for the
 * name, resource id and version, then keeps the candidate preview files that exist for each
 * orientation. Previews are loaded from those files with Picasso. apply broadcasts the path of the
 * folder's res.zip. delete removes the matching download record and its file, then deletes the
 * folder recursively. mPath is joined directly with relative paths, so it must end with a
 * separator.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.function.JsonParser;
import com.lenovo.launcherhdmarket.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * zip包主题
 * */
public class ThemeFile extends ThemeLocal {
    private final String TAG = "ThemeFile";

    

    private final String THEME_RES_PATH = "content/launcher/content/res.zip";
    private final String THEME_INFO_FILE = "content/launcher/meta.json";
    
    private final String mPath;
    

    public ThemeFile(String indentity) {
        super(indentity);
        mPath = indentity; // theme folder path
    }

    
    
    @Override
    public boolean init(Context context) {
        /* 初始化参数值 */
        
        InputStream inputStream = null;
        try{
            // If meta.json is missing, init returns false before any previews are collected.
            inputStream = new FileInputStream(mPath + THEME_INFO_FILE);

            Map<String,String> map = new HashMap<String, String>() ;
            new JsonParser().parser(inputStream,map);
            
            // A key absent from meta.json leaves null in the name and in the info entries.
            mName = map.get("resource_name");
            
            setInfo("resId", map.get("resource_id"));
            setInfo("versionCode", map.get("resource_version"));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            
            return false;
        }finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (Exception e) {
                } 
            }
        }
        
        /*获取预览图的路径*/
        
        for(String path : Constants.THEME_ZIP_PREVIEW_PORTRAIT){
            // Keeps candidates in Constants order but only those that exist, so a list index need
            // not match a candidate index.
            if(isFileExist(mPath + path)){
                mPreviewListPort.add(mPath + path);
            }
        }
        if(mPreviewListPort.isEmpty()){
            // An empty-string entry keeps the list non-empty, so index 0 always exists even
            // without preview files.
            mPreviewListPort.add("");
        }
        
        for(String path : Constants.THEME_ZIP_PREVIEW_LANDSCAPE){
            if(isFileExist(mPath + path)){
                mPreviewListLand.add(mPath + path);
            }
        }
        if(mPreviewListLand.isEmpty()){
            mPreviewListLand.add("");
        }
        
         return true;
    }

    @Override
    public Bitmap getBitmap(Context context, int orientation, int index) {
           // Both public getBitmap overloads return null for this type. Previews appear only
           // through bindImageToView.
           return getBitmap(context, orientation, index, -1, -1);
    }
    
    @Override
    public Bitmap getBitmap(Context context, int orientation, int index, int width, int height) {
        return null;
    }
    
    @Override
    public void apply(Context context) {

        Intent intent = new Intent();
        
        // This is a different action from package themes, and it carries the res.zip path instead
        // of a package name.
        intent.setAction("action_lelauncher_themechange_zip");
        
        intent.putExtra("ThemeType", "zip");
        intent.putExtra("ThemePath", mPath + THEME_RES_PATH);
        intent.putExtra("ThemeIdentity", mIdentity);
        context.sendBroadcast(intent);
        
    }

    @Override
    public boolean delete(Context context) {
        // first delete from down load manager
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        DownloadManager.Query query = new DownloadManager.Query()
        .setFilterByStatus(64);
        
        Cursor cursor = downloadManager.query(query);
        {
            String path = null;
            try{
                // Scans for the first download whose title equals the theme name. A null name
                // matches nothing, and only the first match is removed.
                cursor.moveToFirst();
                String title = null;
                
                while(!cursor.isAfterLast()){
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    
                    if(mName != null && mName.equals(title)){
                       // The file path is read before the record is removed, so the file can still
                       // be deleted afterwards.
                       path = cursor.getString(cursor.getColumnIndex("local_filename"));
                       
                       long id = cursor.getLong(cursor.getColumnIndex("_id"));
                       
                       downloadManager.remove(id);
                       break;
                    }
                    
                    cursor.moveToNext();
                }
            }finally{
               cursor.close();
            }
            
            
            // delete the downloaded file
            
            if(path != null){
                File file = new File(path);
                
                deleteFile(file);
            }
        }

        // delete the theme folder
        {
            File f = new File(mPath);
            deleteFile(f);
        }
        return true;
    }
    
    /**
     * Deletes depth-first, children before their directory, because a non-empty directory cannot
     * be deleted. If listFiles returns null, the directory is deleted directly. Failed deletes are
     * not reported.
     */
    private void deleteFile(File file){
        if(file != null && file.exists()){
            if(file.isFile()){
                file.delete();
            }else if(file.isDirectory()){
                File[] childs = file.listFiles();
                
                if(childs == null || childs.length == 0){
                    file.delete();
                    return;
                }
                
                for(int i = 0; i < childs.length; i++){ 
                    // delete child
                    deleteFile(childs[i]);
                }
                
                // delete itself
                file.delete();
            }
        }
    }

    @Override
    public void bindImageToView(int orientation, int index,
            ImageView imageView, int width, int height) {
        
        List<String> pathList = null;
        
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            pathList = mPreviewListPort;
        } else {
            pathList = mPreviewListLand;
        }
        
        // An index past the list end leaves the view unchanged.
        if(index < pathList.size()){
            Picasso.with(imageView.getContext()).load(new File(pathList.get(index))).placeholder(R.drawable.theme_default_background).centerInside().fit().into(imageView);
        }
    }
    
    private Bitmap getBitmap(String path,int width, int height){
        Bitmap bitmap = null;
        
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);

            // read the image bounds first, then decode with a sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and consumes the stream, so the file is
            // reopened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            options.inJustDecodeBounds = false;

            if(width > 0 || height > 0){
                int widthRatio = options.outWidth / width;
                int heightRatio = options.outHeight / height;
    
                // Takes the smaller ratio so the result stays at least the requested size on one
                // side. For example, 2000x1000 with a 500x500 request gives ratios 4 and 2, so the
                // sample size is 2 and the decode is 1000x500.
                options.inSampleSize = (widthRatio < heightRatio) ? widthRatio : heightRatio;
            }

            is = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        
        return bitmap;
    }
    
    private boolean isFileExist(String path){
        File file = new File(path);
        
        return file.exists();
    }
    
    
   

}
