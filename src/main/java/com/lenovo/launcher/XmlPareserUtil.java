/*
 * Finds the text of the first XML element that has a given tag and whose first attribute has a
 * given value, using Android's pull parser. It reads either from a caller's stream or from a file
 * path. The path overload opens the file, delegates to the stream overload and closes the stream.
 * A single shared instance comes from gatInstance.
 */
package com.lenovo.launcher;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPareserUtil {
    private final String TAG = "sky";
    private static XmlPareserUtil instance;

    private XmlPareserUtil() {
    }

    public static XmlPareserUtil gatInstance() {
        if (instance == null) {
            instance = new XmlPareserUtil();
        }
        return instance;
    }

    /**
     * Returns null on a setup or parse error, or when no element matches. Only attribute index 0
     * is compared, so the target must be the element's first attribute. A matching tag with no
     * attributes is skipped.
     */
    public String parser(InputStream inStream, String tagTarget, String attrNameTarget) {

        String rect = null;

        XmlPullParser parser = Xml.newPullParser();
        try {
            // This method does not close the stream, so the caller keeps ownership of it.
            parser.setInput(inStream, "UTF-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // tagTarget and attrNameTarget must be non-null, because equals is called
                        // on them.
                        if (tagTarget.equals(name)) {
                            // getAttributeValue(0) returns the value of the first attribute, not
                            // its name, so attrNameTarget is matched against that value. For
                            // example, <item key="size">10</item> matches tagTarget item and
                            // attrNameTarget size, and the method returns 10.
                            String attrName = parser.getAttributeCount() > 0 ? parser.getAttributeValue(0) : null;
                            if (attrNameTarget.equals(attrName)) {
                                // nextText reads the element's text and throws
                                // XmlPullParserException if the element contains child elements.
                                // That exception is caught below, and null is returned.
                                rect = parser.nextText();
                            }
                        }
                        break;
                }
                // Stops at the first match. An empty element gives "", which is non-null and also
                // ends the search.
                if (rect != null) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rect;
    }

    /**
     * Reads from a file path. A null path or a missing file yields null. The stream opened here is
     * closed before returning.
     */
    public String parser(String contentPath, String tagTarget, String attrNameTarget) {
        String rect = null;
        InputStream inputStream = null;
        if (contentPath != null) {
            File file = new File(contentPath);
            if (file.exists()) {
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // Reached when the path exists but cannot be opened, for example when it names
                    // a directory.
                    return rect;
                }
                try {
                    rect = this.parser(inputStream, tagTarget, attrNameTarget);
                } finally {
                    // The finally block closes the stream even when parsing throws an unchecked
                    // exception.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return rect;
    }
}
