/*
 * Plays a frame-by-frame image animation defined in theme XML. loadData collects an optional begin
 * image, an optional end image and an ordered list of timed frames. createView turns the frames
 * into back-to-back time slots on an ImageView. An event whose listener carries a times value
 * calls start, which stamps the start time and renders once. After that, update maps any uptime it
 * is given to the begin image, a frame or the end image, and can apply visibleEnd when a finite
 * run finishes.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DrawItem_Image_Animator extends DrawItem_Base {
    
    private static final String LOG_CLASS_NAME = "DrawItem_Image_Animator";

    /**
     * The begin and end bitmaps come from the FrameBegin and FrameEnd children. Their drawables
     * are made in createView and stay null when the bitmap is absent; in that case update clears
     * the image when it would show them.
     */
    private Bitmap mBegin;
    private BitmapDrawable mBitmapDrawableBegin;
    private Bitmap mEnd;
    private BitmapDrawable mBitmapDrawableEnd;
    //true if the visibleEnd attribute parses as "true"
    boolean mVisibleEnd;
    //true if the visibleEnd attribute is given
    boolean mVisibleEnd_On;
    /**
     * mFrame holds the parsed frames in document order. mShowFrame holds the same frames as
     * consecutive [begin, end) millisecond slots within one cycle, built in createView.
     */
    private ArrayList<Frame> mFrame = new ArrayList<Frame>();
    private ArrayList<ShowFrame> mShowFrame = new ArrayList<ShowFrame>();
	/**
	 * mTimeStart is in SystemClock.uptimeMillis time, so the timeCurrent passed to update must use
	 * the same clock. mTimes is the requested cycle count, and mEnded makes the end-of-run
	 * visibility change happen only once.
	 */
	private long mTimeStart;
    private int mTimes;
    private boolean mEnded;
    
    DrawItem_Image_Animator () {
        mType = "ImageAnimator";
    }
    
    @Override
    public String toString () {
        if (XmlString.DEBUG_N) {
            XmlString.log (LOG_CLASS_NAME, "toString");
        }
        
        StringBuilder sb = new StringBuilder (String.valueOf (super.toString ()));
        
        sb.append ("/").append ("mVisibleEnd:").append (mVisibleEnd_On ? mVisibleEnd : null);
        sb.append ("/").append ("mBegin:").append (mBegin);
        sb.append ("/").append ("mEnd:").append (mEnd);
        
        return sb.toString ();
    }
    
    @Override
    final boolean loadData (CodeThemeScript1Plug codeThemeScript1Plug, Node root) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + root);
        }
        
        if (!super.loadData (codeThemeScript1Plug, root)) {
        
            return false;    
        }

        NamedNodeMap namedNodeMap = root.getAttributes ();
        
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadData", "namedNodeMap " + namedNodeMap);
        }
        
        // mVisibleEnd_On is cleared before the lookup, so it is true only when this node gives
        // visibleEnd. Any value other than "true" (case ignored) parses as false.
        if (namedNodeMap != null) {
            
            //visibleEnd
            mVisibleEnd_On = false;
            Node node = namedNodeMap.getNamedItem ("visibleEnd");
            if (node != null) {
                String visibleEnd = node.getNodeValue ();
                if (visibleEnd != null) {
                    
                    mVisibleEnd = Boolean.parseBoolean (visibleEnd);
                    
                    mVisibleEnd_On = true;
                }
            }
        }
            
        NodeList nodeList = root.getChildNodes ();
        
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadData", "nodeList " + nodeList);
        }
        
        if (nodeList != null) {
            
            // Children are scanned in order. A repeated FrameBegin or FrameEnd overwrites the
            // earlier bitmap, every Frame element is appended, and other children such as text
            // nodes are skipped. mFrame is not cleared here, so a second load adds to the existing
            // frames.
            for (int i = 0; i < nodeList.getLength (); ++i) {
                
                Node node = nodeList.item (i);

                if ("FrameBegin".equals (node.getNodeName ())) {
                    
                    NamedNodeMap namedNodeMap_data_image_animator_frame = node.getAttributes ();
                    
                    if (namedNodeMap_data_image_animator_frame != null) {
                        
                        //src
                        node = namedNodeMap_data_image_animator_frame.getNamedItem ("src");
                        if (node != null) {
                            String srcString = node.getNodeValue ();
                            if (srcString != null) {
                                
                                mBegin = codeThemeScript1Plug.getBitmap (srcString);
                            }
                        }
                    }
                } else if ("FrameEnd".equals (node.getNodeName ())) {

                    NamedNodeMap namedNodeMap_data_image_animator_frame = node.getAttributes ();
                    
                    if (namedNodeMap_data_image_animator_frame != null) {
                        
                        //src
                        node = namedNodeMap_data_image_animator_frame.getNamedItem ("src");
                        if (node != null) {
                            String srcString = node.getNodeValue ();
                            if (srcString != null) {
                                
                                mEnd = codeThemeScript1Plug.getBitmap (srcString);
                            }
                        }
                    }
                } else if ("Frame".equals (node.getNodeName ())) {
                    
                    Frame frame = null;
                    
                    NamedNodeMap namedNodeMap_data_image_animator_frame = node.getAttributes ();
                    
                    if (namedNodeMap_data_image_animator_frame != null) {
                        
                        // A missing, non-numeric or non-positive duration ends up as 1 ms, so
                        // every frame takes at least one millisecond of the cycle. For example,
                        // duration="abc" prints the NumberFormatException and gives 1.
                        int duration = 0;
                        node = namedNodeMap_data_image_animator_frame.getNamedItem ("duration");
                        if (node != null) {
                            String frameDuration = node.getNodeValue ();
                            if (frameDuration != null) {
                                
                                try {
                                    
                                    duration = Integer.parseInt (frameDuration);
                                } 
                                
                                catch (NumberFormatException e) {
                                    
                                    e.printStackTrace ();
                                }
                            }
                        }
                        if (duration < 1) {
                        	duration = 1;
                        }
                        
                        // A frame is kept even when its src is missing or fails to load. Its
                        // bitmap is then null, and the image is blank during that frame's slot.
                        frame = new Frame ();
                        frame.mDuration = duration;
                        
                        if (frame != null) {
                            
                            //源图片
                            frame.mBitmap = null;
                            node = namedNodeMap_data_image_animator_frame.getNamedItem ("src");
                            if (node != null) {
                                String srcString = node.getNodeValue ();
                                if (srcString != null) {
                                    
                                    frame.mBitmap = codeThemeScript1Plug.getBitmap (srcString);
                                }
                            }
                        }
                    }
                    
                    if (frame != null) {
                        
                        mFrame.add (frame);
                    }
                }
            }
        }
        
        return true;
    }
    
    @Override
    final void createView (View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater, CodeThemeScript1Plug codeThemeScript1Plug) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewGroup, "Context " + context, "Resources " + resources, "LayoutInflater " + layoutInflater, "CodeThemeScript1Plug " + codeThemeScript1Plug);
        }

        ImageView imageView = new ImageView (context);
        
        // The begin drawable is shown straight away; without FrameBegin the ImageView starts
        // empty.
        if (mBegin != null) {
        	mBitmapDrawableBegin = new BitmapDrawable (resources, mBegin);
            imageView.setImageDrawable (mBitmapDrawableBegin);
        }
        if (mEnd != null) {
        	mBitmapDrawableEnd = new BitmapDrawable (resources, mEnd);
        }
        // Each frame's slot starts where the previous slot ended. For example, durations 100, 50
        // and 200 give slots [0,100), [100,150) and [150,350), so one cycle lasts 350 ms.
        // mShowFrame is only appended to, so calling createView again extends the timeline.
        for (Frame frame : mFrame) {
        	if (frame.mDuration > 0) {
        		int time = 0;
        		int size = mShowFrame.size ();
        		if (size != 0) {
        			time = mShowFrame.get (size - 1).mTimeEnd;
        		}
        		
        		ShowFrame showFrame = new ShowFrame (resources, time, frame.mBitmap, frame.mDuration);
        		mShowFrame.add (showFrame);
        	}
        }
        
        super.createView (imageView, viewGroup, context, resources, layoutInflater, codeThemeScript1Plug);
    }
    
    @Override
    void dealEvent (EventDispatch_Base eventDispatch_Base, EventItem_Base.EventListener eventListener) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "dealEvent", "EventDispatch_Base " + eventDispatch_Base, "EventItem_Base.EventListener " + eventListener);
        }
        
        if (mView == null) {
            
            return ;
        }
        
        // This requires the listener to be this class's EventListener, the type loadEventListener
        // creates; any other type throws ClassCastException.
        EventListener eventListenerLocal = (EventListener) eventListener;
        
        // Only a listener whose times value parsed restarts the animation; other listeners go
        // straight to the base handling.
        if (eventListenerLocal.mTimes_On) {
        	
            start (eventListenerLocal.mTimes);
        }
        
        super.dealEvent (eventDispatch_Base, eventListener);
    }

    /**
     * Adds an optional times count to the base listener. mTimes_On tells a parsed value of zero
     * apart from an absent one.
     */
    private class EventListener extends DrawItem_Base.EventListener {
    	
        private int mTimes;
        private boolean mTimes_On;
        private EventListener (EventItem_Base eventItem_Base) {
            super (eventItem_Base);
        }
        
        @Override
        public String toString () {
            if (XmlString.DEBUG_N) {
                XmlString.log (LOG_CLASS_NAME, "EventListener.toString");
            }
            
            StringBuilder sb = new StringBuilder (String.valueOf (super.toString ()));
            
            sb.append ("/").append ("mTimes:").append (mTimes_On ? mTimes : null);
            
            return sb.toString ();
        }
        
    }
    
    @Override
    final boolean loadEventListener (CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch_Base, Node node, EventItem_Base.EventListener eventListener) {
        if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch_Base, "Node " + node, "EventItem_Base.EventListener " + eventListener);
        }
        
        // A listener is created only when none is passed in. It is this class's EventListener, so
        // times can be stored on it after the base class has filled it.
        if (eventListener == null) {
            
            eventListener = new EventListener (this);
            if (!super.loadEventListener (codeThemeScript1Plug, eventDispatch_Base, node, eventListener)) {
                
                return false;    
            }
            
            NamedNodeMap namedNodeMap = node.getAttributes ();
            if (namedNodeMap != null) {
                
                node = namedNodeMap.getNamedItem ("times");
                if (node != null) {
                    
                    String times = node.getNodeValue ();
                    if (times != null) {
                        
                        // A non-numeric times value is printed and leaves mTimes_On false, so
                        // events through this listener do not start the animation. Negative values
                        // are accepted and loop endlessly in update.
                        try {
                            
                            ((EventListener) eventListener).mTimes = Integer.parseInt (times);
                            ((EventListener) eventListener).mTimes_On = true;
                        }
                        catch (NumberFormatException e) {
                            
                            e.printStackTrace ();
                        }
                    }
                }
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Resets the run to begin now. A positive times arms the one-time end handling. Zero or
     * negative marks the run ended, because that handling is never reached for those values. The
     * closing update call draws the first state immediately, at elapsed time 0.
     */
    void start (final int times) {
    	if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "start", "int " + times);
        }
    	mTimeStart = SystemClock.uptimeMillis ();
    	mTimes = times;
    	if (mTimes > 0) {
    		
    		mEnded = false;
    	} else {
    		mEnded = true;
    	}

    	update (mTimeStart);
    }
    
    /**
     * One cycle lasts until the end of the last slot, because slots run contiguously from 0; with
     * no slots the length is 0.
     */
    private int getOneDuration () {
    	if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "getOneDuration");
        }
		int time = 0;
		int size = mShowFrame.size ();
		if (size != 0) {
			time = mShowFrame.get (size - 1).mTimeEnd;
		}
    	
    	return time;
    }
    
    /**
     * Chooses the drawable for timeCurrent. Within this class it is called only from start, so
     * anything that animates must call it again with fresh uptime values.
     */
    void update (final long timeCurrent) {
    	if (XmlString.DEBUG_I) {
            XmlString.log (LOG_CLASS_NAME, "update", "long " + timeCurrent);
        }
    	
    	if (mView == null) {
    		return ;
    	}

    	boolean timeContinue = false;
    	int time1OneDuration = getOneDuration ();
    	
    	if (mTimes > 0) {
    		
        	// A finite run ends at mTimeStart + mTimes * cycle. For example, times 3, a 350 ms
        	// cycle and a start of 1000 end at 2050, after which the end drawable stays. The
        	// product is computed in int and wraps if it exceeds Integer.MAX_VALUE.
        	if (timeCurrent >= (mTimeStart + mTimes * time1OneDuration)) {
        		if (!mEnded) {
            		mEnded = true;
            		// visibleEnd is read from the item stored in the view's tag under
            		// DATA_TAG_KEY. With no such item, or no visibleEnd attribute, visibility is
            		// left unchanged.
            		DrawItem_Image_Animator item = (DrawItem_Image_Animator) mView.getTag (CodeThemeScript1Plug.DATA_TAG_KEY);
            		if ((item != null) && (item.mVisibleEnd_On)) {
            			if (item.mVisibleEnd) {
            				mView.setVisibility (View.VISIBLE);
            			} else {
            				mView.setVisibility (View.INVISIBLE);
            			}
            		}
            	}
            	((ImageView) mView).setImageDrawable (mBitmapDrawableEnd);
            } else if (timeCurrent < mTimeStart) {
            	((ImageView) mView).setImageDrawable (mBitmapDrawableBegin);
            } else {
            	timeContinue = true;
            }
    	} else if (mTimes < 0) {
    		if (timeCurrent < mTimeStart) {
    			((ImageView) mView).setImageDrawable (mBitmapDrawableBegin);
    		} else {
            	timeContinue = true;
            }
    	} else {
    		((ImageView) mView).setImageDrawable (mBitmapDrawableBegin);
    	}
    	
    	//without frames there is nothing to cycle through
    	if (timeContinue && time1OneDuration > 0) {
    		// The elapsed time is folded into one cycle, and the slot containing it is shown. For
    		// example, with slots [0,100), [100,150) and [150,350), an elapsed time of 1180 gives
    		// 1180 % 350 = 130, which selects the second frame.
    		long timeMS = (timeCurrent - mTimeStart) % time1OneDuration;
    		for (ShowFrame showFrame : mShowFrame) {
    			if ((timeMS >= showFrame.mTimeBegin) && (timeMS < showFrame.mTimeEnd)) {
                    ((ImageView) mView).setImageDrawable (showFrame.mBitmapDrawable);
            		break;
    			}
    		}
    	}
    }
    
    private class Frame {
    	private int mDuration;
    	private Bitmap mBitmap;
    }
    
    /**
     * One frame's place in the cycle as the half-open interval [mTimeBegin, mTimeEnd).
     * mBitmapDrawable stays null when the frame has no bitmap.
     */
    private class ShowFrame {
    	private int mTimeBegin;
    	private int mTimeEnd;
    	private BitmapDrawable mBitmapDrawable;
    	private ShowFrame (Resources resources, final int time1, Bitmap bitmap, final int duration) {
            if (XmlString.DEBUG_I) {
                XmlString.log (LOG_CLASS_NAME, "ShowFrame.ShowFrame", "Resources " + resources, "int " + time1, "Bitmap " + bitmap, "int " + duration);
            }
    		
    		mTimeBegin = time1;
    		mTimeEnd = mTimeBegin + duration;
    		if (bitmap != null) {
            	mBitmapDrawable = new BitmapDrawable (resources, bitmap);
    		}
    	}
    }
}
