package com.lenovo.launcher.theme.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of wallpaper categories, keyed by their name ("nm").
 */
public class ContentLoadWallpaperNetClassification extends ContentLoadNet{
    public static final String URL_WALLPAPER_CLASSIFICATION = "http://launcher.example/wp/cate/list?s=START&t=SIZE";
    
    private static final String URL_REPLACE_SIZE = "SIZE";
    private static final String URL_REPLACE_START = "START";
    
    private final String TAG ="ContentLoadWallpaperNetClassification";
    
    protected final int APPENDED_SIZE = 30;
    
    protected final String NO_MORE_CONTENT = "{\"code\":\"0\"}";

    // Categories the server listed but this list leaves out; they count in the paging.
    private int mSkipped;
    
    public ContentLoadWallpaperNetClassification(Context context, Manager.ContentType type) {
        super(context, type);
    }
    
    @Override
    public void onLoadContentNet() {
        if (mContentMap.isEmpty()) {
            mSkipped = 0;
        }
        int oldSize = mContentMap.size() + mSkipped;
        String url = getUrl(URL_WALLPAPER_CLASSIFICATION,oldSize,APPENDED_SIZE);
        String result = getHttpResult(url);
        
        if(result!=null){
            parser(result);
            
            // The server replies with exactly this body when there are no more pages.
            if(NO_MORE_CONTENT.equals(result)){
                mHasMore=false;
            }
            
            // a page shorter than requested means the list is exhausted
            if(oldSize!=mContentMap.size() + mSkipped){
                // For example, with 30 already listed, a page that only grows the count to 45
                // (fewer than 60) ends paging. A page that adds nothing leaves mHasMore unchanged.
                if(mContentMap.size() + mSkipped<oldSize+APPENDED_SIZE){
                    mHasMore=false;
                }
            }
        }
    }
    
    protected String getUrl(String templateUrl,int start,int size){
        return templateUrl.replaceFirst(URL_REPLACE_START, String.valueOf(start)).replaceFirst(URL_REPLACE_SIZE, String.valueOf(size));
    }
    
    public void parser(String jsonMessage){
		if (jsonMessage != null) {
			JSONArray jsonArray;
			try {
				JSONObject jsonObject = new JSONObject(jsonMessage);
				jsonArray = jsonObject.getJSONArray("cate");
				if(jsonArray==null){
	                return;
	            }
	            if(jsonArray.length()<1){
	                return;
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			JSONObject joContent;
			String identity;
			String temp;
			// a malformed entry is skipped, the rest are still loaded
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					joContent = (JSONObject) jsonArray.get(i);
					
					temp = joContent.getString("id");
					// The category with id "19" is never listed.
					if("19".equals(temp)){
					    mSkipped++;
					    continue;
					}
					identity = joContent.getString("nm");
					Content wallpaperClassification = new WallpaperNetClassification(identity);

					wallpaperClassification.setName(identity);
					wallpaperClassification.setInfo("name",identity);
					
					wallpaperClassification.setPreViewList(1, joContent.getString("ic"));
					
					wallpaperClassification.setInfo("id", joContent.getString("id"));
					mContentMap.put(identity, wallpaperClassification);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
