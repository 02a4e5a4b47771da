/*
 * Pages through the wallpaper feed. Each load asks the server for the next 20 items, starting at
 * the number already held, and parses the reply into wallpaper contents keyed by their large image
 * URL. parse is protected so the album loader can reuse it for its own replies.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadWallpaperNet extends ContentLoadNet{

    public static String URL_WALLPAPER_STATIC = "http://launcher.example/wp/new?s=START&t=SIZE";
    private static final String URL_REPLACE_SIZE = "SIZE";
    private static final String URL_REPLACE_START = "START";
    

    private final String TAG ="ContentLoadWallpaperNetAlbum";
    
    public ContentLoadWallpaperNet(Context context, Manager.ContentType type) {
        super(context, type);
    }
    
    @Override
    public void onLoadContentNet() {
        // The offset is the current map size; for example, 40 held entries request "...s=40&t=20".
        String url = getUrl(URL_WALLPAPER_STATIC,mContentMap.size(),20);
        
        String result = getHttpResult(url);
        
        if(result!=null){
            parse(result);
        }
    }
    
    private String getUrl(String templateUrl,int start,int size){
        // replaceFirst treats the placeholders as regular expressions; the plain words START and
        // SIZE match literally.
        return templateUrl.replaceFirst(URL_REPLACE_START, String.valueOf(start)).replaceFirst(URL_REPLACE_SIZE, String.valueOf(size));
    }
    
    /**
     * parse the message
     */
    protected void parse(String jsonMessage){
		if (jsonMessage != null) {
			JSONArray jsonArray;
			try {
				JSONObject jsonObject = new JSONObject(jsonMessage);
				jsonArray = jsonObject.getJSONArray("wallpapers");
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
			JSONObject jo;
			JSONObject joPig;
			String identity;
			// a malformed entry is skipped, the rest are still loaded
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jo = (JSONObject) jsonArray.get(i);
					// Each entry needs an id and an fobjs object holding the _2160x1920 and
					// _394x328 URLs. A missing field skips only that entry.
					identity=jo.getString("id");
					joPig = jo.getJSONObject("fobjs");
					if(joPig!=null){
					    String url = joPig.getString("_2160x1920");
					    Content wallpaperNet = new WallpaperNet(url);
					    wallpaperNet.setPreViewList(1, joPig.getString("_394x328"));
                        wallpaperNet.setPreViewList(1, url);
                        
                        wallpaperNet.setName(identity);
                        wallpaperNet.setInfo("name",identity);
                        
                        mContentMap.put(url, wallpaperNet);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
