/*
 * Shows a TextView that steps through a timed sequence of text-and-icon frames, optionally ending
 * on a fixed final frame. loadData reads styling attributes and the FrameBegin, FrameEnd and Frame
 * child elements from an XML node into fields and Frame objects. createView builds the TextView,
 * turns each Frame into a ShowFrame with back-to-back time windows, and shows the begin frame. An
 * event whose listener carries a "times" value calls start; update then maps a clock time to the
 * frame to show. createView must run before translate, because translate reads mBegin and mEnd,
 * which createView creates.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DrawItem_Text_Animator extends DrawItem_Base
{
	private static final String LOG_CLASS_NAME = "DrawItem_Text_Animator";
	
	/**
	 * Listener that adds an optional repeat count to the base listener; mTimes_On is set only when
	 * "times" parsed, so events without it never restart the animation.
	 */
	private class EventListener extends DrawItem_Base.EventListener
	{
		private int mTimes;
		private boolean mTimes_On;
		
		private EventListener(EventItem_Base item)
		{
			super(item);
		}
		
		public String toString()
		{
			if(XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "EventListener.toString");
			
			// An unset count prints as null rather than a misleading 0.
			return new StringBuilder(super.toString())
					.append("/mTimes:").append(mTimes_On ? mTimes : null)
					.toString();
		}
	}
	
	/**
	 * Raw frame data as parsed from XML, kept until createView has the Resources needed to build
	 * drawables; mDuration is at least 1 because loadData clamps it.
	 */
	private class Frame
	{
		private int mDuration;
		
		private String mSrc;
		
		private Bitmap mStart;
		private Bitmap mTop;
		private Bitmap mEnd;
		private Bitmap mBottom;
	}
	
	/**
	 * Render-ready frame with a half-open window [mTimeBegin, mTimeEnd) measured from the start of
	 * one loop; the original text is kept so translate can re-resolve it later.
	 */
	private class ShowFrame
	{
		private int mTimeBegin;
		private int mTimeEnd;
		
		private String mSrcOrigin;
		private String mSrcTranslated;
		
		private BitmapDrawable mStartDrawable;
		private BitmapDrawable mTopDrawable;
		private BitmapDrawable mEndDrawable;
		private BitmapDrawable mBottomDrawable;
		
		private ShowFrame(CodeThemeScript1Plug plug, Resources res, int timeBegin, String src, Bitmap start, Bitmap top, Bitmap end, Bitmap bottom, int duration)
		{
			if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "ShowFrame.ShowFrame", "CodeThemeScript1Plug "+plug, "Resources "+res, "int "+timeBegin, "String "+src, "Bitmap "+start, "Bitmap "+top, "Bitmap "+end, "Bitmap "+bottom, "int "+duration);
			
			mTimeBegin = timeBegin;
			// Example: timeBegin 300 and duration 200 give the window [300, 500). The begin and
			// end frames pass duration 0, so their window is empty and update's frame search never
			// picks them.
			mTimeEnd = mTimeBegin + duration;
			
			mSrcOrigin = src;
			// Text is translated now so setFrame can show it at once without another call to the
			// plug.
			mSrcTranslated = plug.translate(mSrcOrigin);
			
			// A missing bitmap leaves that side's drawable null, so setFrame shows no icon on that
			// side.
			if(start != null)
			{
				mStartDrawable = new BitmapDrawable(res, start);
			}
			
			if(end != null)
			{
				mEndDrawable = new BitmapDrawable(res, end);
			}
			
			if(top != null)
			{
				mTopDrawable = new BitmapDrawable(res, top);
			}
			
			if(bottom != null)
			{
				mBottomDrawable = new BitmapDrawable(res, bottom);
			}
		}
	}
	
	/**
	 * Frames in document order; that order sets their order in time.
	 */
	private ArrayList<Frame> mFrame = new ArrayList<Frame>();
	
	/**
	 * Built from mFrame by createView; each entry starts where the previous one ends.
	 */
	private ArrayList<ShowFrame> mShowFrame = new ArrayList<ShowFrame>();
	
	/**
	 * True only when the visibleEnd attribute was present; otherwise update leaves the view's
	 * visibility unchanged when the animation ends.
	 */
	boolean mVisibleEnd_On;
	boolean mVisibleEnd;
	/**
	 * Begin and end frame parts stay raw here until createView wraps them in ShowFrames.
	 */
	private String mBeginSrc;
	private Bitmap mBeginStart;
	private Bitmap mBeginTop;
	private Bitmap mBeginEnd;
	private Bitmap mBeginBottom;
	private String mEndSrc;
	private Bitmap mEndStart;
	private Bitmap mEndTop;
	private Bitmap mEndEnd;
	private Bitmap mEndBottom;
	
	private ShowFrame mBegin;
	private ShowFrame mEnd;
	
	/**
	 * Uptime in milliseconds at the last start call; update measures loop position from it.
	 */
	private long mTimeStart;
	/**
	 * Repeat count: above zero plays that many loops then shows the end frame, below zero loops
	 * forever, zero stays on the begin frame.
	 */
	private int mTimes;
	/**
	 * Makes the visibility change at the end happen once per start rather than on every later
	 * update.
	 */
	private boolean mEnded;
	
	private boolean mBold;
	private boolean mItalic;
	private int mGravityX;
	private int mGravityY;
	private int mColor;
	private int mSize;
	private float mShadowX;
	private float mShadowY;
	private float mShadowR;
	private int mShadowColor;
	
	DrawItem_Text_Animator()
	{
		mType = "TextAnimator";
	}
	
	public String toString()
	{
		if(XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "toString");
		
		return new StringBuilder(super.toString())
				.append("/mVisibleEnd:").append(mVisibleEnd_On ? mVisibleEnd : null)
				.append("/mBeginSrc:").append(mBeginSrc)
				.append("/mBeginStart:").append(mBeginStart)
				.append("/mBeginEnd:").append(mBeginEnd)
				.append("/mBeginTop:").append(mBeginTop)
				.append("/mBeginBottom:").append(mBeginBottom)
				.append("/mEndSrc:").append(mEndSrc)
				.append("/mEndStart:").append(mEndStart)
				.append("/mEndEnd:").append(mEndEnd)
				.append("/mEndTop:").append(mEndTop)
				.append("/mEndBottom:").append(mEndBottom)
				.toString();
	}
	
	/**
	 * Every attribute is reset to its default before being read, so a missing or unparsable value
	 * never keeps an earlier value; parse errors are printed and the default stays.
	 */
	final boolean loadData(CodeThemeScript1Plug plug, Node n)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug "+plug, "Node "+n);
		
		if(!super.loadData(plug, n)) return false;
		
		NamedNodeMap nnm;
		Node node;
		String nodeValue;
		
		nnm = n.getAttributes();
		
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap "+nnm);
		
		if(nnm != null)
		{
			mBold = false;
			node = nnm.getNamedItem("bold");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					mBold = Boolean.parseBoolean(nodeValue);
				}
			}
			
			mItalic = false;
			node = nnm.getNamedItem("italic");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					mItalic = Boolean.parseBoolean(nodeValue);
				}
			}
			
			mGravityX = 0;
			node = nnm.getNamedItem("gravityX");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						mGravityX = Integer.parseInt(nodeValue);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			// Only the sign is kept: createView maps 1 to LEFT, -1 to RIGHT and 0 to centre.
			// Example: gravityX="5" becomes 1, which gives LEFT.
			if(mGravityX < 0)
			{
				mGravityX = -1;
			}
			else if(mGravityX > 0)
			{
				mGravityX = 1;
			}
			
			mGravityY = 0;
			node = nnm.getNamedItem("gravityY");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						mGravityY = Integer.parseInt(nodeValue);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			// Same sign clamp as gravityX; 1 becomes TOP, -1 becomes BOTTOM and 0 stays centred.
			if(mGravityY < 0)
			{
				mGravityY = -1;
			}
			else if(mGravityY > 0)
			{
				mGravityY = 1;
			}
			
			mColor = Color.BLACK;
			node = nnm.getNamedItem("color");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						// Color.parseColor throws IllegalArgumentException on an unknown format,
						// which leaves black.
						mColor = Color.parseColor(nodeValue);
					}
					catch(IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			mSize = 0;
			node = nnm.getNamedItem("size");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						mSize = Integer.parseInt(nodeValue);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			// Zero means no size was set, so createView keeps the size from the inflated layout.
			if(mSize <= 0)
			{
				mSize = 0;
			}
			
			mShadowX = 0F;
			node = nnm.getNamedItem("shadowX");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						mShadowX = Float.parseFloat(nodeValue);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			mShadowY = 0F;
			node = nnm.getNamedItem("shadowY");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						mShadowY = Float.parseFloat(nodeValue);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			mShadowR = 0F;
			node = nnm.getNamedItem("shadowR");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						mShadowR = Float.parseFloat(nodeValue);
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			// Shadow radius is held within 0 to 54; for example shadowR="80" becomes 54.
			if(mShadowR < 0F)
			{
				mShadowR = 0F;
			}
			else if(mShadowR > 54F)
			{
				mShadowR = 54F;
			}
			
			mShadowColor = Color.BLACK;
			node = nnm.getNamedItem("shadowColor");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						mShadowColor = Color.parseColor(nodeValue);
					}
					catch(IllegalArgumentException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// Reset first, so a reload without the attribute turns the end-visibility change off.
			mVisibleEnd_On = false;
			node = nnm.getNamedItem("visibleEnd");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					mVisibleEnd = Boolean.parseBoolean(nodeValue);
					mVisibleEnd_On = true;
				}
			}
		}
		
		NodeList nl;
		Node node_child;
		
		nl = n.getChildNodes();
		
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList "+nl);
		
		if(nl != null)
		{
			for(int i=0; i<nl.getLength(); i++)
			{
				node_child = nl.item(i);
				
				// A later FrameBegin element replaces an earlier one, and any attribute it leaves
				// out becomes null.
				if("FrameBegin".equals(node_child.getNodeName()))
				{
					String begin_src = null;
					Bitmap begin_start = null;
					Bitmap begin_top = null;
					Bitmap begin_end = null;
					Bitmap begin_bottom = null;
					
					nnm = node_child.getAttributes();
					if(nnm != null)
					{
						node = nnm.getNamedItem("src");
						if(node != null)
						{
							begin_src = node.getNodeValue();
						}
						
						node = nnm.getNamedItem("srcStart");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								begin_start = plug.getBitmap(nodeValue);
							}
						}
						
						node = nnm.getNamedItem("srcEnd");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								begin_end = plug.getBitmap(nodeValue);
							}
						}
						
						node = nnm.getNamedItem("srcTop");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								begin_top = plug.getBitmap(nodeValue);
							}
						}
						
						node = nnm.getNamedItem("srcBottom");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								begin_bottom = plug.getBitmap(nodeValue);
							}
						}
					}
					
					mBeginSrc = begin_src;
					mBeginStart = begin_start;
					mBeginTop = begin_top;
					mBeginEnd = begin_end;
					mBeginBottom = begin_bottom;
				}
				else if("FrameEnd".equals(node_child.getNodeName()))
				{
					String end_src = null;
					Bitmap end_start = null;
					Bitmap end_top = null;
					Bitmap end_end = null;
					Bitmap end_bottom = null;
					
					nnm = node_child.getAttributes();
					if(nnm != null)
					{
						node = nnm.getNamedItem("src");
						if(node != null)
						{
							end_src = node.getNodeValue();
						}
						
						node = nnm.getNamedItem("srcStart");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								end_start = plug.getBitmap(nodeValue);
							}
						}
						
						node = nnm.getNamedItem("srcEnd");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								end_end = plug.getBitmap(nodeValue);
							}
						}
						
						node = nnm.getNamedItem("srcTop");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								end_top = plug.getBitmap(nodeValue);
							}
						}
						
						node = nnm.getNamedItem("srcBottom");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								end_bottom = plug.getBitmap(nodeValue);
							}
						}
					}
					
					mEndSrc = end_src;
					mEndStart = end_start;
					mEndTop = end_top;
					mEndEnd = end_end;
					mEndBottom = end_bottom;
				}
				else if("Frame".equals(node_child.getNodeName()))
				{
					Frame frame = null;
					
					nnm = node_child.getAttributes();
					if(nnm != null)
					{
						int duration = 0;
						node = nnm.getNamedItem("duration");
						if(node != null)
						{
							nodeValue = node.getNodeValue();
							if(nodeValue != null)
							{
								try
								{
									duration = Integer.parseInt(nodeValue);
								}
								catch(NumberFormatException e)
								{
									e.printStackTrace();
								}
							}
						}
						// A missing, unparsable or non-positive duration becomes 1 ms, so any
						// frame takes up time and the loop length is positive when at least one
						// frame exists.
						if(duration < 1)
						{
							duration = 1;
						}
						
						frame = new Frame();
						frame.mDuration = duration;
					}
					
					// frame is still null only when the element had no attribute map; such an
					// element is skipped.
					if(frame != null)
					{
						String frame_src = null;
						Bitmap frame_start = null;
						Bitmap frame_top = null;
						Bitmap frame_end = null;
						Bitmap frame_bottom = null;
						
						nnm = node_child.getAttributes();
						if(nnm != null)
						{
							node = nnm.getNamedItem("src");
							if(node != null)
							{
								frame_src = node.getNodeValue();
							}
							
							node = nnm.getNamedItem("srcStart");
							if(node != null)
							{
								nodeValue = node.getNodeValue();
								if(nodeValue != null)
								{
									frame_start = plug.getBitmap(nodeValue);
								}
							}
							
							node = nnm.getNamedItem("srcEnd");
							if(node != null)
							{
								nodeValue = node.getNodeValue();
								if(nodeValue != null)
								{
									frame_end = plug.getBitmap(nodeValue);
								}
							}
							
							node = nnm.getNamedItem("srcTop");
							if(node != null)
							{
								nodeValue = node.getNodeValue();
								if(nodeValue != null)
								{
									frame_top = plug.getBitmap(nodeValue);
								}
							}
							
							node = nnm.getNamedItem("srcBottom");
							if(node != null)
							{
								nodeValue = node.getNodeValue();
								if(nodeValue != null)
								{
									frame_bottom = plug.getBitmap(nodeValue);
								}
							}
						}
						
						frame.mSrc = frame_src;
						frame.mStart = frame_start;
						frame.mTop = frame_top;
						frame.mEnd = frame_end;
						frame.mBottom = frame_bottom;
					}
					
					if(frame != null)
					{
						mFrame.add(frame);
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Builds and styles the TextView, lays out the frame timeline, shows the begin frame, and then
	 * hands the view to the base class.
	 */
	final void createView(View view, ViewGroup parent, Context context, Resources res, LayoutInflater inflater, CodeThemeScript1Plug plug)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "createView", "View "+view, "ViewGroup "+parent, "Context "+context, "Resources "+res, "LayoutInflater "+inflater, "CodeThemeScript1Plug "+plug);
		
		int font_style;
		TextView textview;
		
		font_style = 0;
		// Bold and italic together pick BOLD_ITALIC; neither leaves style 0, which is normal.
		if(mBold && mItalic)
		{
			font_style = Typeface.BOLD_ITALIC;
		}
		else if(mBold)
		{
			font_style = Typeface.BOLD;
		}
		else if(mItalic)
		{
			font_style = Typeface.ITALIC;
		}
		
		int gravity_x = Gravity.CENTER_HORIZONTAL;
		int gravity_y = Gravity.CENTER_VERTICAL;
		if(mGravityX == 1)
		{
			gravity_x = Gravity.LEFT;
		}
		else if(mGravityX == -1)
		{
			gravity_x = Gravity.RIGHT;
		}
		if(mGravityY == 1)
		{
			gravity_y = Gravity.TOP;
		}
		else if(mGravityY == -1)
		{
			gravity_y = Gravity.BOTTOM;
		}
		
		
		textview = (TextView)(LayoutInflater.from(context).inflate(R.layout.lenovo_ct_script_1_text, parent, false));
		textview.setTypeface(plug.mTypeface, font_style);
		textview.setGravity(gravity_x | gravity_y);
		textview.setTextColor(mColor);
		if(mSize > 0)
		{
			// Size is applied in raw pixels, not scaled units.
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
		}
		textview.setShadowLayer(mShadowR, mShadowX, mShadowY, mShadowColor);
		
		// Begin and end frames get zero-length windows because they are shown by state, not by
		// time.
		mBegin = new ShowFrame(plug, res, 0, mBeginSrc, mBeginStart, mBeginTop, mBeginEnd, mBeginBottom, 0);
		mEnd = new ShowFrame(plug, res, 0, mEndSrc, mEndStart, mEndTop, mEndEnd, mEndBottom, 0);
		
		int size;
		int time_begin;
		ShowFrame showFrame;
		
		// Windows are stacked back to back. Example: durations 300 and 200 give [0,300) and
		// [300,500), a 500 ms loop.
		for(Frame frame : mFrame)
		{
			if(frame.mDuration > 0)
			{
				time_begin = 0;
				
				size = mShowFrame.size();
				if(size != 0)
				{
					time_begin = mShowFrame.get(size - 1).mTimeEnd;
				}
				
				showFrame = new ShowFrame(plug, res, time_begin, frame.mSrc, frame.mStart, frame.mTop, frame.mEnd, frame.mBottom, frame.mDuration);
				
				mShowFrame.add(showFrame);
			}
		}
		
		setFrame(mBegin);
		
		super.createView(textview, parent, context, res, inflater, plug);

		// Selecting the TextView lets marquee ellipsizing scroll, if the inflated layout uses it.
		textview.setSelected(true);
	}
	
	/**
	 * Does nothing until a view exists; a listener with a times value restarts the animation
	 * before the base class handles the event.
	 */
	void dealEvent(EventDispatch_Base eventDispatch, EventItem_Base.EventListener listener)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "dealEvent", "EventDispatch_Base "+eventDispatch, "EventItem_Base.EventListener "+listener);
		
		if(mView != null)
		{
			// The cast relies on loadEventListener having created this class's EventListener.
			if(((EventListener)listener).mTimes_On)
			{
				start(((EventListener)listener).mTimes);
			}

			super.dealEvent(eventDispatch, listener);
		}
	}

	final boolean loadEventListener(CodeThemeScript1Plug plug, EventDispatch_Base eventDispatch, Node n, EventItem_Base.EventListener listener)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug "+plug, "EventDispatch_Base "+eventDispatch, "Node "+n, "EventItem_Base.EventListener "+listener);
		
		// Only accepts a null listener, because it creates its own subclass so that dealEvent's
		// cast holds.
		if(listener != null) return false;
		
		listener = new EventListener(this);
		
		if(!super.loadEventListener(plug, eventDispatch, n, listener)) return false;
		
		NamedNodeMap nnm;
		Node node;
		String nodeValue;
		
		nnm = n.getAttributes();
		if(nnm != null)
		{
			node = nnm.getNamedItem("times");
			if(node != null)
			{
				nodeValue = node.getNodeValue();
				if(nodeValue != null)
				{
					try
					{
						((EventListener)listener).mTimes = Integer.parseInt(nodeValue);
						((EventListener)listener).mTimes_On = true;
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Re-resolves the text of every frame through the plug, then redraws the frame that matches
	 * the given time.
	 */
	final void translate(CodeThemeScript1Plug plug, long time)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "translate", "CodeThemeScript1Plug "+plug, "long "+time);
		
		mBegin.mSrcTranslated = plug.translate(mBegin.mSrcOrigin);
		
		for(ShowFrame showFrame : mShowFrame)
		{
			showFrame.mSrcTranslated = plug.translate(showFrame.mSrcOrigin);
		}
		
		mEnd.mSrcTranslated = plug.translate(mEnd.mSrcOrigin);
		
		update(time);
	}
	
	private void start(int times)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "start", "int "+times);
		
		mTimeStart = SystemClock.uptimeMillis();
		mTimes = times;
		
		// A count of zero or less marks the run as ended at once; update only checks mEnded when
		// the count is positive.
		mEnded = mTimes > 0 ? false : true;
		
		update(mTimeStart);
	}
	
	/**
	 * One loop's length is the end of the last window, or 0 when there are no frames.
	 */
	private int getOneDuration()
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "getOneDuration");
		
		int size, one_duration;
		
		one_duration = 0;
		
		size = mShowFrame.size();
		if(size != 0)
		{
			one_duration = mShowFrame.get(size - 1).mTimeEnd;
		}
		
		return one_duration;
	}
	
	/**
	 * Chooses the frame for an uptime in milliseconds. Example: start 1000, times 2, loop 500:
	 * time 1999 gives (999 % 500) = 499, so the second frame [300,500) is shown; at time 2000 or
	 * later the end frame is shown.
	 */
	void update(long time)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "update", "long "+time);
		
		if(mView == null) return;
		
		int one_duration = getOneDuration();
		
		boolean mark_update = false;
		
		if(mTimes > 0)
		{
			// mTimes * one_duration is an int product, widened to long only when it is added to
			// mTimeStart.
			if(time >= (mTimeStart + (mTimes * one_duration)))
			{
				if(mEnded != true)
				{
					mEnded = true;
					// The end-visibility flags are read from the DrawItem stored in the view's
					// tag, not from this object's own fields.
					DrawItem_Text_Animator item = (DrawItem_Text_Animator)(mView.getTag(CodeThemeScript1Plug.DATA_TAG_KEY));
					if(item != null && item.mVisibleEnd_On)
					{
						if(item.mVisibleEnd)
						{
							mView.setVisibility(View.VISIBLE);
						}
						else
						{
							mView.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				// The end frame is set again on every later update, even after mEnded is true.
				setFrame(mEnd);
			}
			else
			{
				if(time < mTimeStart)
				{
					setFrame(mBegin);
				}
				else
				{
					mark_update = true;
				}
			}
		}
		else if(mTimes < 0)
		{
			if(time < mTimeStart)
			{
				setFrame(mBegin);
			}
			else
			{
				mark_update = true;
			}
		}
		else
		{
			// A count of zero means no run is active, so the begin frame stays shown.
			setFrame(mBegin);
		}
		
		// Stops here when a fixed frame was already chosen; the loop-length check also prevents a
		// modulo by zero.
		if(!mark_update || one_duration <= 0) return;
		
		// position within the current loop of the animation
		time = (time - mTimeStart) % one_duration;
		
		for(ShowFrame frame : mShowFrame)
		{
			// Windows are half-open, so a time equal to one frame's end selects the next frame;
			// with no match the current display is left as it is.
			if(time >= frame.mTimeBegin && time < frame.mTimeEnd)
			{
				setFrame(frame);
				break;
			}
		}
	}
	
	/**
	 * Applies a frame's text and its four relative drawables (start, top, end, bottom); null
	 * drawables clear those sides.
	 */
	private void setFrame(ShowFrame frame)
	{
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "setFrame", "ShowFrame "+frame);
		
		if(mView != null)
		{
			((TextView)mView).setText(frame.mSrcTranslated);
			((TextView)mView).setCompoundDrawablesRelativeWithIntrinsicBounds(frame.mStartDrawable, frame.mTopDrawable, frame.mEndDrawable, frame.mBottomDrawable);
		}
	}
}
