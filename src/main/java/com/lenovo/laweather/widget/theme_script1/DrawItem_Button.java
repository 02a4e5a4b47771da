/*
 * Builds a three-state image button from theme XML. loadData reads the srcNormal, srcPressed and
 * srcDisable attributes into bitmaps through the plug. createView wraps those bitmaps in a
 * StateListDrawable on a new ImageView. updateContent then toggles the view's enabled state so the
 * drawable can switch images. loadData has to succeed before createView. The three static state
 * arrays start null here and are read as they stand at the moment createView runs.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DrawItem_Button extends DrawItem_Base {
    
    private static final String LOG_CLASS_NAME = "DrawItem_Button";

    private Bitmap mSrcNormal;
    private Bitmap mSrcPressed;
    private Bitmap mSrcDisable;
    /**
     * These arrays are shared by every button and passed to addState unchanged, so their contents
     * when createView runs decide which state each bitmap covers.
     */
    static int[] sState1Disable = null;
    static int[] sState2Pressed = null;
    static int[] sState3Normal = null;
    
    DrawItem_Button () {
        mType = "Button";
    }
    
    @Override
    public String toString () {
        if (XmlString.DEBUG_N) {
            XmlString.log (LOG_CLASS_NAME, "toString");
        }

        StringBuilder sb = new StringBuilder (String.valueOf (super.toString ()));
        
        sb.append ("/").append ("mSrcNormal:").append (mSrcNormal);
        
        sb.append ("/").append ("mSrcPressed:").append (mSrcPressed);
        
        sb.append ("/").append ("mSrcDisable:").append (mSrcDisable);
        
        return sb.toString ();
    }
    
    @Override
    final boolean loadData (CodeThemeScript1Plug codeThemeScript1Plug, Node node) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);
        }
        
        // The base class checks the node first; if it rejects the node, no image attribute is
        // read.
        if (!super.loadData (codeThemeScript1Plug, node)) {
            
            return false;
        }
        
        NamedNodeMap namedNodeMap = node.getAttributes ();
        
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);
        }
        
        // Each field is cleared just before its lookup, so on a reload an absent attribute leaves
        // null rather than the previous bitmap. If the node has no attribute map at all, the
        // fields keep whatever they held before.
        if (namedNodeMap != null) {
            
            //源图片
            mSrcNormal = null;
            node = namedNodeMap.getNamedItem ("srcNormal");
            if (node != null) {
                String srcString = node.getNodeValue ();
                if (srcString != null) {
                    
                    mSrcNormal = codeThemeScript1Plug.getBitmap (srcString);
                }
            }
            
            mSrcPressed = null;
            node = namedNodeMap.getNamedItem ("srcPressed");
            if (node != null) {
                String srcString = node.getNodeValue ();
                if (srcString != null) {
                    
                    mSrcPressed = codeThemeScript1Plug.getBitmap (srcString);
                }
            }
            
            mSrcDisable = null;
            node = namedNodeMap.getNamedItem ("srcDisable");
            if (node != null) {
                String srcString = node.getNodeValue ();
                if (srcString != null) {
                    
                    mSrcDisable = codeThemeScript1Plug.getBitmap (srcString);
                }
            }
        }
        
        // Only srcNormal is required. A missing pressed or disabled image falls back to it, so
        // after a true return all three bitmaps are non-null. For example, a node with only
        // srcNormal shows the same bitmap in every state.
        if (mSrcNormal == null) {
            
            return false;
        } else {
            
            if (mSrcPressed == null) {
                
                mSrcPressed = mSrcNormal;
            }
            if (mSrcDisable == null) {
                
                mSrcDisable = mSrcNormal;
            }
            
            return true;
        }
    }
    
    @Override
    void createView (View view, ViewGroup viewGroup, final Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup, "Context " + context, "Resources " + resources, "LayoutInflater " + layoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
        }
        
        ImageView imageView = new ImageView (context);
        StateListDrawable stateListDrawable = new StateListDrawable ();
        // StateListDrawable uses the first entry whose state set matches the view's current state.
        // The disabled set is therefore checked before pressed, and the normal set last;
        // reordering these calls changes which image wins when sets overlap.
        stateListDrawable.addState (sState1Disable, mSrcDisable != null ? new BitmapDrawable(resources, mSrcDisable) : null);
        stateListDrawable.addState (sState2Pressed, mSrcPressed != null ? new BitmapDrawable(resources, mSrcPressed) : null);
        stateListDrawable.addState (sState3Normal, mSrcNormal != null ? new BitmapDrawable(resources, mSrcNormal) : null);
        imageView.setImageDrawable (stateListDrawable);
        
        // The view argument is not used; the base class receives the new ImageView instead.
        super.createView (imageView, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);
    }
    
    @Override
    final boolean loadEventListener (CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch_Base, Node node, EventItem_Base.EventListener eventListener) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch_Base, "Node " + node, "EventItem_Base.EventListener " + eventListener);
        }
        
        // A listener is built only when the caller passes none. It is bound to this item and
        // handed to the base class to fill from the node. A caller-supplied listener makes this
        // method return false without loading anything.
        if (eventListener == null) {
            
            eventListener = new DrawItem_Base.EventListener (this);
            if (!super.loadEventListener (codeThemeScript1Plug, eventDispatch_Base, node, eventListener)) {
                
                return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    final void updateContent (final boolean enabled) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "updateContent", "boolean " + enabled);
        }
        
        // mView is null until a view has been created, so earlier calls do nothing. setEnabled
        // changes the view's drawable state, which the state list built in createView follows.
        if (mView != null) {
            
            mView.setEnabled (enabled);
        }
    }
    
}
