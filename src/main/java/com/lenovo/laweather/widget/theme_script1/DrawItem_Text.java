/*
 * Reads a text element's attributes from a theme XML node into fields, then applies them to a
 * TextView that is either reused or inflated. loadData must run before createView, since
 * createView only reads the fields that loadData sets. After that, updateContent and translate
 * rewrite the text of the view held in mView, and do nothing while it is null. Missing or
 * unparsable attributes fall back to fixed defaults, and gravity and shadow radius are limited to
 * fixed ranges.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DrawItem_Text extends DrawItem_Base {
    private static final String LOG_CLASS_NAME = "DrawItem_Text";

    /**
     * Raw text, passed through the plug's translate each time it is shown; null when the node has
     * no src attribute.
     */
    private String mSrc;
    /**
     * Side bitmaps come from codeThemeScript1Plug.getBitmap by the attribute's name and stay null
     * when the attribute is absent.
     */
    private Bitmap mSrcStart;
    private Bitmap mSrcEnd;
    private Bitmap mSrcTop;
    private Bitmap mSrcBottom;
    private boolean mBold;
    private boolean mItalic;
    /**
     * After loadData each gravity field holds only -1, 0 or 1, which createView maps to a side or
     * the centre.
     */
    private int mGravityX;
    private int mGravityY;
    private int mColor;
    /**
     * Text size in pixels; 0 means no size was given, so the layout's own size is kept.
     */
    private int mSize;
    private float mShadowX;
    private float mShadowY;
    /**
     * Shadow blur radius, limited by loadData to the range 0 to 54.
     */
    private float mShadowR;
    private int mShadowColor;

    @Override
    public String toString() {
        if (XmlString.DEBUG_N) {XmlString.log(LOG_CLASS_NAME, "toString");}
        return super.toString()
                + "/mBold:" + mBold
                + "/mItalic:" + mItalic
                + "/mGravityX:" + mGravityX
                + "/mGravityY:" + mGravityY
                + "/mColor:" + mColor
                + "/mSize:" + mSize
                + "/mShadowX:" + mShadowX
                + "/mShadowY:" + mShadowY
                + "/mShadowR:" + mShadowR
                + "/mShadowColor:" + mShadowColor
                + "/mSrc:" + mSrc
                + "/mSrcStart:" + mSrcStart
                + "/mSrcTop:" + mSrcTop
                + "/mSrcEnd:" + mSrcEnd
                + "/mSrcBottom:" + mSrcBottom
        ;
    }

    /**
     * mType marks this item as a plain text element.
     */
    DrawItem_Text() {
        super();
        mType = "Text";
    }

    /**
     * Returns false only when the base loadData fails; otherwise true, even when the node has no
     * attribute map, in which case every field keeps its earlier value because the resets below
     * sit inside the null check.
     */
    final boolean loadData(
            CodeThemeScript1Plug codeThemeScript1Plug,
            Node node
    ) {
        if (XmlString.DEBUG_I) {XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);}
        // The do/while(false) lets break jump straight to return false.
        do {
            if (!super.loadData(codeThemeScript1Plug, node)) {
                break;
            }
            NamedNodeMap namedNodeMap = node.getAttributes();
            if (XmlString.DEBUG_I) {XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);}
            if (namedNodeMap != null) {
                Node item;
                String value;
                // Each field is reset to its default before its attribute is read, so reloading
                // from a node that lacks an attribute does not keep a stale value.
                mSrc = null;
                item = namedNodeMap.getNamedItem("src");
                if (item != null) {
                    value = item.getNodeValue();
                    mSrc = value;
                }
                mSrcStart = null;
                item = namedNodeMap.getNamedItem("srcStart");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        mSrcStart = codeThemeScript1Plug.getBitmap(value);
                    }
                }
                mSrcEnd = null;
                item = namedNodeMap.getNamedItem("srcEnd");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        mSrcEnd = codeThemeScript1Plug.getBitmap(value);
                    }
                }
                mSrcTop = null;
                item = namedNodeMap.getNamedItem("srcTop");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        mSrcTop = codeThemeScript1Plug.getBitmap(value);
                    }
                }
                mSrcBottom = null;
                item = namedNodeMap.getNamedItem("srcBottom");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        mSrcBottom = codeThemeScript1Plug.getBitmap(value);
                    }
                }
                mBold = false;
                item = namedNodeMap.getNamedItem("bold");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        // parseBoolean yields true only for "true" in any letter case; any other
                        // text gives false.
                        mBold = Boolean.parseBoolean(value);
                    }
                }
                mItalic = false;
                item = namedNodeMap.getNamedItem("italic");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        mItalic = Boolean.parseBoolean(value);
                    }
                }
                mGravityX = 0;
                item = namedNodeMap.getNamedItem("gravityX");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mGravityX = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            // An unparsable number is logged and the field keeps its default of 0.
                            e.printStackTrace();
                        }
                    }
                }
                // Only the sign is kept: "5" gives 1, "-3" gives -1 and "0" gives 0.
                mGravityX = (mGravityX < 0 ? -1 : mGravityX > 0 ? 1 : 0);
                mGravityY = 0;
                item = namedNodeMap.getNamedItem("gravityY");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mGravityY = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mGravityY = (mGravityY < 0 ? -1 : mGravityY > 0 ? 1 : 0);
                // An unknown colour string makes parseColor throw, and the colour then stays
                // black.
                mColor = Color.BLACK;
                item = namedNodeMap.getNamedItem("color");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mColor = Color.parseColor(value);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mSize = 0;
                item = namedNodeMap.getNamedItem("size");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mSize = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Negative sizes become 0, which createView treats as no explicit size.
                mSize = (mSize <= 0 ? 0 : mSize);
                mShadowX = 0;
                item = namedNodeMap.getNamedItem("shadowX");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mShadowX = Float.parseFloat(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mShadowY = 0;
                item = namedNodeMap.getNamedItem("shadowY");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mShadowY = Float.parseFloat(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mShadowR = 0;
                item = namedNodeMap.getNamedItem("shadowR");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mShadowR = Float.parseFloat(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Clamps the radius, so 80 becomes 54 and -2 becomes 0.
                mShadowR = (mShadowR < 0 ? 0 : mShadowR > 54 ? 54 : mShadowR);
                mShadowColor = Color.BLACK;
                item = namedNodeMap.getNamedItem("shadowColor");
                if (item != null) {
                    value = item.getNodeValue();
                    if (value != null) {
                        try {
                            mShadowColor = Color.parseColor(value);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return true;
        } while(false);
        return false;
    }

    /**
     * Builds or refreshes the TextView from the loaded fields, passes it to the base createView,
     * then marks it selected.
     */
    void createView(
            View convertView,
            ViewGroup parent,
            Context mContext,
            Resources resources,
            LayoutInflater layoutInflater,
            CodeThemeScript1Plug codeThemeScript1Plug
    ) {
        if (XmlString.DEBUG_I) {XmlString.log(LOG_CLASS_NAME, "createView"
                        ,"View " + convertView
                        ,"ViewGroup " + parent
                        ,"Context " + mContext
                        ,"Resources " + resources
                        ,"LayoutInflater " + layoutInflater
                        ,"CodeThemeScript1Plug " + codeThemeScript1Plug
                );
        }
        TextView textView;
        if (convertView != null) {
            // The cast requires convertView to be a TextView; any other view throws
            // ClassCastException.
            textView = (TextView) convertView;
        } else {
            // Inflated with attachToRoot false, so parent only supplies layout parameters and the
            // view is not added to it here.
            textView = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.lenovo_ct_script_1_text
                    , parent
                    , false
            );
        }
        textView.setText(codeThemeScript1Plug.translate(mSrc));
        // Uses the plug's shared typeface with a style built from both flags, so bold and italic
        // together give BOLD_ITALIC.
        textView.setTypeface(
                codeThemeScript1Plug.mTypeface,
                (mBold && mItalic ? Typeface.BOLD_ITALIC :
                    mBold ? Typeface.BOLD :
                    mItalic ? Typeface.ITALIC :
                    Typeface.NORMAL
                )
        );
        // gravityX 1 maps to LEFT, -1 to RIGHT and 0 to the horizontal centre; gravityY 1 maps to
        // TOP, -1 to BOTTOM and 0 to the vertical centre. For example, gravityX 1 with gravityY -1
        // gives LEFT|BOTTOM.
        textView.setGravity(
                (mGravityX == 1 ? Gravity.LEFT :
                    mGravityX == -1 ? Gravity.RIGHT :
                    Gravity.CENTER_HORIZONTAL
                ) | (mGravityY == 1 ? Gravity.TOP :
                    mGravityY == -1 ? Gravity.BOTTOM :
                    Gravity.CENTER_VERTICAL
                )
        );
        textView.setTextColor(mColor);
        if (mSize > 0) {
            // The size is in raw pixels, so screen density does not scale it.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
        }
        textView.setShadowLayer(mShadowR, mShadowX, mShadowY, mShadowColor);
        // Relative drawables put start and end on the side set by the layout direction; a
        // BitmapDrawable is created for every side, even when its bitmap is null.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                new BitmapDrawable(resources, mSrcStart),
                new BitmapDrawable(resources, mSrcTop),
                new BitmapDrawable(resources, mSrcEnd),
                new BitmapDrawable(resources, mSrcBottom)
        );
        super.createView(textView, parent, mContext, resources, layoutInflater, codeThemeScript1Plug);
        // A TextView only scrolls marquee text while it is selected.
        textView.setSelected(true);
    }

    /**
     * Only when the caller passes a null listener does this build a DrawItem_Base.EventListener
     * bound to this item and delegate to the base; a non-null listener returns false without
     * registering anything.
     */
    final boolean loadEventListener(
            CodeThemeScript1Plug codeThemeScript1Plug,
            EventDispatch_Base eventDispatch,
            Node node,
            EventItem_Base.EventListener eventListener
    ) {
        if (XmlString.DEBUG_I) {XmlString.log(LOG_CLASS_NAME, "loadEventListener"
                        ,"CodeThemeScript1Plug " + codeThemeScript1Plug
                        ,"EventDispatch_Base " + eventDispatch
                        ,"Node " + node
                        ,"EventItem_Base.EventListener " + eventListener
                );
        }
        if (eventListener == null) {
            eventListener = new DrawItem_Base.EventListener(this);
            return super.loadEventListener(codeThemeScript1Plug, eventDispatch, node, eventListener);
        }
        return false;
    }

    /**
     * Shows the given string as is, without translation, on the view held in mView; before that
     * view exists the call does nothing.
     */
    final void updateContent(
            String string
    ) {
        if (XmlString.DEBUG_I) {XmlString.log(LOG_CLASS_NAME, "updateContent", "String " + string);}
        if (mView != null) {
            TextView textView = (TextView) mView;
            textView.setText(string);
        }
    }

    /**
     * Sets the text again from mSrc through the plug's current translate, so the view shows
     * whatever the translation now returns.
     */
    final void translate(
            CodeThemeScript1Plug codeThemeScript1Plug
    ) {
        if (XmlString.DEBUG_I) {XmlString.log(LOG_CLASS_NAME, "translate", "CodeThemeScript1Plug " + codeThemeScript1Plug);}
        if (mView != null) {
            TextView textView = (TextView) mView;
            textView.setText(codeThemeScript1Plug.translate(mSrc));
        }
    }
}
