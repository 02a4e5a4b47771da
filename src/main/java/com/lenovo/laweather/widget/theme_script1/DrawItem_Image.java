/*
 * Shows one bitmap, named by the node's src attribute, stretched over its whole area in an
 * ImageView. loadData must obtain that bitmap through the plug or the item is rejected. createView
 * then builds the view and passes it to the base class.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DrawItem_Image extends DrawItem_Base {
    
    private static final String LOG_CLASS_NAME = "DrawItem_Image";

    private Bitmap mSrc;
    
    DrawItem_Image () {
        mType = "Image";
    }
    
    @Override
    public String toString () {
        if (XmlString.DEBUG_N) {
            XmlString.log (LOG_CLASS_NAME, "toString");
        }
        
        StringBuilder sb = new StringBuilder (String.valueOf (super.toString ()));
        
        sb.append ("/mSrc:").append (mSrc);
        
        return sb.toString ();
    }
    
    @Override
    final boolean loadData (CodeThemeScript1Plug codeThemeScript1Plug, Node node) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);
        }

        // The base class checks the node first, and its rejection stops loading before src is
        // read.
        if (!super.loadData (codeThemeScript1Plug, node)) {
            
            return false;
        }
        
        NamedNodeMap namedNodeMap = node.getAttributes ();
        
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);
        }
        
        if (namedNodeMap != null) {
            
            //源图片
            node = namedNodeMap.getNamedItem ("src");
            // mSrc is not cleared before this lookup, so a missing src attribute on a reload keeps
            // the bitmap from an earlier load.
            if (node != null) {
                String srcString = node.getNodeValue ();
                if (srcString != null) {
                    
                    mSrc = codeThemeScript1Plug.getBitmap (srcString);
                }
            }
        }

        // A null bitmap, whether src is absent or getBitmap returned null, makes the whole item
        // fail to load.
        if (mSrc == null) {
            
            return false;
        } else {
            
            return true;    
        }
    }
    
    @Override
    final void createView (View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup, "Context " + context, "Resources " + resources, "LayoutInflater " + layoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
        }
        
        ImageView imageView = new ImageView (context);
        //stretch to fill, ignoring the aspect ratio
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // When loadData returned true, mSrc is non-null here.
        imageView.setImageBitmap (mSrc);
        
        // The new ImageView replaces the view argument when calling the base class.
        super.createView (imageView, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);
    }

    @Override
    final boolean loadEventListener (CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch_Base, Node node, EventItem_Base.EventListener eventListener) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch_Base, "Node " + node, "EventItem_Base.EventListener " + eventListener);
        }
        
        // Loading happens only when the incoming listener is null. In that case a plain
        // DrawItem_Base.EventListener bound to this image is created and filled by the base class,
        // and the base class's result is returned. A listener passed in gives false.
        if (eventListener == null) {
            
            eventListener = new DrawItem_Base.EventListener (this);
            if (!super.loadEventListener (codeThemeScript1Plug, eventDispatch_Base, node, eventListener)) {
                
                return false;    
            }
            
            return true;
        }
        
        return false;
    }
    
}
