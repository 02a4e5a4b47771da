package com.lenovo.launcher.theme.function;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a theme's meta.json into a flat map: every plain value is put under its own key,
 * whatever object it is nested in (e.g. resource_name, resource_id, resource_version). A file
 * that cannot be read or parsed leaves the map as it was.
 */
public class JsonParser {
    private static final String TAG = "JsonParser";

    public JsonParser() {
    }

    public void parser(InputStream in, Map<String, String> out) {
        try {
            // The whole stream is held in memory before parsing. A read or parse failure happens
            // before flatten, so the map is left as it was.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            flatten(new JSONObject(bytes.toString("UTF-8")), out);
        } catch (IOException e) {
            Log.w(TAG, "cannot read theme info: " + e);
        } catch (JSONException e) {
            Log.w(TAG, "bad theme info: " + e);
        }
    }

    /**
     * Reads the entry of the given name from a zip file.
     */
    public void parser(File zip, String entryName, Map<String, String> out) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // A zip without the entry leaves the map unchanged and logs nothing.
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                InputStream in = zipFile.getInputStream(entry);
                try {
                    parser(in, out);
                } finally {
                    // parser(InputStream, Map) does not close its stream, so it is closed here.
                    in.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + zip + ": " + e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A key found in several objects keeps the value iterated last, and JSONObject key order is
     * not defined. Example: {"a":{"id":1},"b":{"id":2}} gives id "1" or "2". Arrays are stored as
     * JSON text, e.g. "[1,2]".
     */
    private void flatten(JSONObject object, Map<String, String> out) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                flatten((JSONObject) value, out);
            } else if (value != JSONObject.NULL) {
                out.put(key, value.toString());
            }
        }
    }
}
