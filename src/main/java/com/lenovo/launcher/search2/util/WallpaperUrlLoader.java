/*
 * Fetches a fixed wallpaper list URL synchronously with Apache HttpClient and reads its
 * "wallpapers" array. For each entry it builds an item holding the name as category and the
 * 1440x1280 image link as url and title, up to 15 items. loadUrl wraps them as {"items": [...]}.
 * Network or parse failures are logged and give an empty array, and because the request blocks,
 * callers must stay off the Android main thread.
 */
package com.lenovo.launcher.search2.util;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperUrlLoader {
    private final String TAG = "WallpaperUrlLoader";
    private static final int DEFAULTTIMEOUT = 20000;
    /**
     * Cap on the number of items parse appends, counted over matching entries only.
     */
    private final int PICTURE_NUMBER = 15;
    private static final String WallpaperUrl = "http://wallpaper-host.example/wp/type?type=2&s=0&t=15";
    
    /**
     * Holds the response; code stays -1 and content stays null when the request throws, and parse
     * treats null content as no data.
     */
    private class HttpResult{
        private int code = -1;
        public String content = null;
    }
    
    /**
     * Builds a new client for each call with 20-second connect and read timeouts and redirect
     * following. A non-null encode is sent as Accept-Encoding. Any exception is printed and
     * swallowed, so the caller always gets a result object.
     */
    private HttpResult executeHttpGet(String str, String encode){
        HttpResult ret = new HttpResult();
        long startTime = System.currentTimeMillis();
        try {
            Log.i(TAG, "NetworkHttpRequest executeHttpGet url: " + str);
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
            HttpClientParams.setRedirecting(httpParams, true);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams );
            
            HttpGet httpget = new HttpGet(str);
            if (encode != null) {
                httpget.addHeader("Accept-Encoding", encode);
            }
            HttpResponse httpResponse;
            
            httpResponse = httpClient.execute(httpget);
            // Code is set before the body is read, so a failure while reading the body leaves a
            // real status code with null content.
            ret.code = httpResponse.getStatusLine().getStatusCode();
            ret.content = EntityUtils.toString(httpResponse.getEntity());
            httpClient.getConnectionManager().shutdown();
            Log.i(TAG, "ResponseCode: " + ret.code);
       } catch (Exception e) {
           e.printStackTrace();
       }
        long endTime = System.currentTimeMillis();
        // Integer division truncates, so a 2,500 ms request logs "2sec".
        Log.i(TAG, "Request time consuming: " + ((endTime-startTime)/1000) + "sec");
        return ret;
    }
    
    /**
     * A null category accepts every entry; otherwise only entries whose name equals it. Results
     * are appended to jsonArrayOut rather than returned, so a failure simply leaves it unchanged.
     */
    private void parse(String jasonString, String category, JSONArray jsonArrayOut) {
        int count = 0;
        if(null == jasonString){
            Log.e(TAG, "jasonString is null");
        }else {
            JSONObject jsonObjIn = null;
            JSONArray jsonArray = null;
            try {
                jsonObjIn = new JSONObject(jasonString);
                jsonArray= jsonObjIn.getJSONArray("wallpapers");
                // getJSONArray throws JSONException instead of returning null for a missing key,
                // and that case returns below; an empty array returns with nothing appended.
                if(jsonArray == null || jsonArray.length() < 1){
                    Log.e(TAG, "jsonArray is null");
                    return;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }
            JSONObject json = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry has its own try, so an entry missing name, fobjs or the size key is
                // skipped and the loop continues.
                try {
                    jsonObjIn = (JSONObject) jsonArray.get(i);
                    String strName = jsonObjIn.getString("name");
                    if (category == null || category.equals(strName)) {
                        JSONObject objUrl = jsonObjIn.getJSONObject("fobjs");
                        if (objUrl == null) {
                            Log.e(TAG, "objUrl is null");
                            continue;
                        }
                        JSONObject jsonTemp = new JSONObject();
                        jsonTemp.put("category", strName);
                        jsonTemp.put("url", objUrl.getString("_1440x1280"));
                        // url and title both take the same _1440x1280 value.
                        jsonTemp.put("title", objUrl.getString("_1440x1280"));
                        jsonArrayOut.put(jsonTemp);
                        // With 20 matching entries, the 15th append returns, so entries 16 to 20
                        // are never read.
                        if (++count >= PICTURE_NUMBER) {
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always returns an object with an "items" array; the array is empty when the request or
     * parsing fails.
     */
    public JSONObject loadUrl() {
        JSONArray jsonArray = new JSONArray();
        String out = null;
        out = executeHttpGet(WallpaperUrl, null).content;
        parse(out, null, jsonArray);
        JSONObject tempJsonObj = new JSONObject();
        try {
            tempJsonObj.put("items", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "json: " + tempJsonObj);
        return tempJsonObj;
    }
}
