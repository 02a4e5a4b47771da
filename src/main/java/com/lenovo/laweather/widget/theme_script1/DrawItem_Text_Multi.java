/*
 * Text item that holds several alternative texts, each with optional start, top, end and bottom
 * images, and shows one of them at a time in a single TextView. loadData reads the style
 * attributes and up to mTextNumMax Text children into parallel lists. createView styles the view
 * and turns those lists into translated strings and drawables. updateContent then picks the entry
 * to display, and translate rebuilds the strings and redisplays the current entry. The lists share
 * one index, so entry i in every list belongs to the same Text child.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.widgets.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DrawItem_Text_Multi extends DrawItem_Base {
	private static final String LOG_CLASS_NAME = "DrawItem_Text_Multi";
	private boolean mBold;
	private boolean mItalic;
	/**
	 * Reduced by loadData to -1, 0 or 1; createView maps 1 to left, -1 to right and 0 to
	 * horizontal centre.
	 */
	private int mGravityX;
	/**
	 * Reduced to -1, 0 or 1 like mGravityX; createView maps 1 to top, -1 to bottom and 0 to
	 * vertical centre.
	 */
	private int mGravityY;
	private int mColor;
	/**
	 * Text size in pixels; 0 means the layout's own size is kept.
	 */
	private int mSize;
	private float mShadowX;
	private float mShadowY;
	private float mShadowR;
	private int mShadowColor;
	/**
	 * Raw text per Text child, before translation; holds null when a child has no src attribute.
	 */
	private ArrayList<String> mSrc;
	/**
	 * Image per Text child, null where the attribute is absent; always the same length as mSrc.
	 */
	private ArrayList<Bitmap> mSrcStart;
	private ArrayList<Bitmap> mSrcEnd;
	private ArrayList<Bitmap> mSrcTop;
	private ArrayList<Bitmap> mSrcBottom;
	/**
	 * Built from mSrc by createView and again by translate; updateContent reads it.
	 */
	ArrayList<String> mSrcTranslated;
	/**
	 * Drawables made from the bitmap lists in createView, with null kept in the same slots.
	 */
	ArrayList<BitmapDrawable> mStartDrawable;
	ArrayList<BitmapDrawable> mTopDrawable;
	ArrayList<BitmapDrawable> mEndDrawable;
	ArrayList<BitmapDrawable> mBottomDrawable;
	/**
	 * Cap on how many Text children loadData keeps; with the default 0 no Text child is kept.
	 */
	int mTextNumMax;
	/**
	 * Index of the entry on screen; -1 until updateContent first runs and clamps it to a valid
	 * slot.
	 */
	private int mShowIndex;

	DrawItem_Text_Multi() {
		mSrc = new ArrayList<>();
		mSrcStart = new ArrayList<>();
		mSrcEnd = new ArrayList<>();
		mSrcTop = new ArrayList<>();
		mSrcBottom = new ArrayList<>();
		mTextNumMax = 0;
		mShowIndex = -1;
		mType = "TextMulti";
	}

	@Override
	public String toString() {
		if (XmlString.DEBUG_N) {
			XmlString.log(LOG_CLASS_NAME, "toString");
		}
		return (new StringBuilder(String.valueOf(super.toString()))).append("/mBold:").append(mBold).append("/mItalic:").append(mItalic)
				.append("/mGravityX:").append(mGravityX).append("/mGravityY:").append(mGravityY).append("/mColor:").append(mColor).append("/mSize:")
				.append(mSize).append("/mShadowX:").append(mShadowX).append("/mShadowY:").append(mShadowY).append("/mShadowR:").append(mShadowR)
				.append("/mShadowColor:").append(mShadowColor).append("/mTextNumMax:").append(mTextNumMax).append("/mShowIndex:").append(mShowIndex)
				.append("/mSrc.size():").append(mSrc.size()).append("/mSrcStart.size():").append(mSrcStart.size()).append("/mSrcTop.size():")
				.append(mSrcTop.size()).append("/mSrcEnd.size():").append(mSrcEnd.size()).append("/mSrcBottom.size():").append(mSrcBottom.size()).toString();
	}

	@Override
	final boolean loadData(CodeThemeScript1Plug codethemescript1plug, Node node) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadData", (new StringBuilder("CodeThemeScript1Plug ")).append(codethemescript1plug).toString(),
					(new StringBuilder("Node ")).append(node).toString());
		}
		// A failure in the base load aborts before any attribute is read.
		if (!super.loadData(codethemescript1plug, node)) {
			return false;
		}
		NamedNodeMap namednodemap = node.getAttributes();
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadData", (new StringBuilder("namedNodeMap ")).append(namednodemap).toString());
		}
		// Each attribute is first reset to its default, so a missing or unparsable value never
		// leaves one from an earlier load; with no attribute map at all the old values stay.
		if (namednodemap != null) {
			mBold = false;
			Node attrNode = namednodemap.getNamedItem("bold");
			String value;
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				mBold = Boolean.parseBoolean(value);
			}
			mItalic = false;
			attrNode = namednodemap.getNamedItem("italic");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				mItalic = Boolean.parseBoolean(value);
			}
			mGravityX = 0;
			attrNode = namednodemap.getNamedItem("gravityX");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mGravityX = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Only the sign counts: gravityX="5" becomes 1 and "-3" becomes -1.
			if (mGravityX < 0) {
				mGravityX = -1;
			} else if (mGravityX > 0) {
				mGravityX = 1;
			}
			mGravityY = 0;
			attrNode = namednodemap.getNamedItem("gravityY");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mGravityY = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (mGravityY < 0) {
				mGravityY = -1;
			} else if (mGravityY > 0) {
				mGravityY = 1;
			}
			mColor = 0xff000000;
			attrNode = namednodemap.getNamedItem("color");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mColor = Color.parseColor(value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			mSize = 0;
			attrNode = namednodemap.getNamedItem("size");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mSize = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Negative or zero sizes become 0, which createView treats as no size set.
			if (mSize <= 0) {
				mSize = 0;
			}
			mShadowX = 0.0F;
			attrNode = namednodemap.getNamedItem("shadowX");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mShadowX = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			mShadowY = 0.0F;
			attrNode = namednodemap.getNamedItem("shadowY");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mShadowY = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			mShadowR = 0.0F;
			attrNode = namednodemap.getNamedItem("shadowR");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mShadowR = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The shadow radius is held to the range 0 to 54, so "80" becomes 54.
			if (mShadowR < 0.0F) {
				mShadowR = 0.0F;
			} else if (mShadowR > 54F) {
				mShadowR = 54F;
			}
			mShadowColor = 0xff000000;
			attrNode = namednodemap.getNamedItem("shadowColor");
			if (attrNode != null && (value = attrNode.getNodeValue()) != null) {
				try {
					mShadowColor = Color.parseColor(value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		NodeList nodelist = node.getChildNodes();
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadData", (new StringBuilder("nodeList ")).append(nodelist).toString());
		}
		if (nodelist != null) {
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node textNode = nodelist.item(i);
				if ("Text".equals(textNode.getNodeName())) {
					// A Text child that arrives once mTextNumMax entries are stored ends the loop;
					// children with other names are skipped without counting.
					if (mSrc.size() < mTextNumMax) {
						String src = null;
						Bitmap srcStart = null;
						Bitmap srcTop = null;
						Bitmap srcEnd = null;
						Bitmap srcBottom = null;
						NamedNodeMap textAttributes = textNode.getAttributes();
						Node textAttrNode;
						String textValue;
						if (textAttributes != null) {
							textAttrNode = textAttributes.getNamedItem("src");
							if (textAttrNode != null) {
								src = textAttrNode.getNodeValue();
							}
							textAttrNode = textAttributes.getNamedItem("srcStart");
							if (textAttrNode != null && (textValue = textAttrNode.getNodeValue()) != null) {
								srcStart = codethemescript1plug.getBitmap(textValue);
							}
							textAttrNode = textAttributes.getNamedItem("srcEnd");
							if (textAttrNode != null && (textValue = textAttrNode.getNodeValue()) != null) {
								srcEnd = codethemescript1plug.getBitmap(textValue);
							}
							textAttrNode = textAttributes.getNamedItem("srcTop");
							if (textAttrNode != null && (textValue = textAttrNode.getNodeValue()) != null) {
								srcTop = codethemescript1plug.getBitmap(textValue);
							}
							textAttrNode = textAttributes.getNamedItem("srcBottom");
							if (textAttrNode != null && (textValue = textAttrNode.getNodeValue()) != null) {
								srcBottom = codethemescript1plug.getBitmap(textValue);
							}
						}

						// All five lists get one element per kept child, nulls included, which
						// keeps their indices aligned.
						mSrc.add(src);
						mSrcStart.add(srcStart);
						mSrcTop.add(srcTop);
						mSrcEnd.add(srcEnd);
						mSrcBottom.add(srcBottom);
					} else {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	final void createView(View view, ViewGroup viewgroup, Context context, Resources resources, LayoutInflater layoutinflater,
			CodeThemeScript1Plug codethemescript1plug) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "createView", "View " + view, "ViewGroup " + viewgroup, "Context " + context, "Resources " + resources,
					"LayoutInflater " + layoutinflater, "CodeThemeScript1Plug " + codethemescript1plug);
		}
		TextView textview;
		// A supplied view is reused and must be a TextView; otherwise one is inflated without
		// attaching it to viewgroup.
		if (view != null) {
			textview = (TextView) view;
		} else {
			textview = (TextView) LayoutInflater.from(context).inflate(R.layout.lenovo_ct_script_1_text, viewgroup, false);
		}
		int style = Typeface.NORMAL;
		if (mBold && mItalic) {
			style = Typeface.BOLD_ITALIC;
		} else if (mBold) {
			style = Typeface.BOLD;
		} else if (mItalic) {
			style = Typeface.ITALIC;
		}
		textview.setTypeface(codethemescript1plug.mTypeface, style);
		// These are Android Gravity values: 1 centre horizontal, 3 left, 5 right, 16 centre
		// vertical, 48 top, 80 bottom. The defaults centre the text both ways.
		int gravityX = 1;
		int gravityY = 16;
		if (mGravityX == 1) {
			gravityX = 3;
		} else if (mGravityX == -1) {
			gravityX = 5;
		}
		if (mGravityY == 1) {
			gravityY = 48;
		} else if (mGravityY == -1) {
			gravityY = 80;
		}
		textview.setGravity(gravityX | gravityY);
		textview.setTextColor(mColor);
		if (mSize > 0) {
			// Unit 0 is pixels, so size="24" gives 24 px text.
			textview.setTextSize(0, mSize);
		}
		textview.setShadowLayer(mShadowR, mShadowX, mShadowY, mShadowColor);
		// Strings are translated and bitmaps wrapped once here, at the same indices as the source
		// lists.
		int size = mSrc.size();
		mSrcTranslated = new ArrayList<>(size);
		mStartDrawable = new ArrayList<>(size);
		mTopDrawable = new ArrayList<>(size);
		mEndDrawable = new ArrayList<>(size);
		mBottomDrawable = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			mSrcTranslated.add(codethemescript1plug.translate(mSrc.get(i)));
			Bitmap bitmap = mSrcStart.get(i);
			mStartDrawable.add(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
			bitmap = mSrcTop.get(i);
			mTopDrawable.add(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
			bitmap = mSrcEnd.get(i);
			mEndDrawable.add(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
			bitmap = mSrcBottom.get(i);
			mBottomDrawable.add(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
		}

		super.createView(textview, viewgroup, context, resources, layoutinflater, codethemescript1plug);
		// A TextView runs marquee scrolling only while selected, so the view is marked selected
		// after the base setup.
		textview.setSelected(true);
	}

	@Override
	boolean loadEventListener(CodeThemeScript1Plug codethemescript1plug, EventDispatch_Base eventdispatch_base, Node node,
			EventItem_Base.EventListener eventlistener) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadEventListener", (new StringBuilder("CodeThemeScript1Plug ")).append(codethemescript1plug).toString(),
					(new StringBuilder("EventDispatch_Base ")).append(eventdispatch_base).toString(),
					(new StringBuilder("Node ")).append(node).toString(),
					(new StringBuilder("EventItem_Base.EventListener ")).append(eventlistener).toString());
		}
		// Subclasses may pass their own listener; when none is given, a plain base listener is
		// made for this item.
		if (eventlistener == null) {
			eventlistener = new DrawItem_Base.EventListener(this);
		}
		return super.loadEventListener(codethemescript1plug, eventdispatch_base, node, eventlistener);
	}

	final void updateContent(int index) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "updateContent", (new StringBuilder("int ")).append(index).toString());
		}
		if (mView == null) {
			return;
		} else {
			// The index is clamped twice, first to mTextNumMax slots and then to the entries
			// actually loaded: with three entries, 7 shows entry 2 and -1 shows entry 0.
			index = Math.max(0, Math.min(mTextNumMax - 1, index));
			int size = mSrcTranslated.size();
			// With no entries loaded, the view and mShowIndex are left untouched.
			if (size <= 0) {
				return;
			}
			mShowIndex = index;
			mShowIndex = Math.max(0, Math.min(size - 1, mShowIndex));
			((TextView) mView).setText(mSrcTranslated.get(mShowIndex));
			((TextView) mView).setCompoundDrawablesRelativeWithIntrinsicBounds(mStartDrawable.get(mShowIndex),
					mTopDrawable.get(mShowIndex), mEndDrawable.get(mShowIndex), mBottomDrawable.get(mShowIndex));
			return;
		}
	}

	final void translate(CodeThemeScript1Plug codethemescript1plug) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "translate", (new StringBuilder("CodeThemeScript1Plug ")).append(codethemescript1plug).toString());
		}
		// Nothing happens until a view exists. Only the strings are rebuilt; the drawables from
		// createView stay as they are.
		if (mView == null) {
			return;
		}
		int size = mSrc.size();
		mSrcTranslated = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			mSrcTranslated.add(codethemescript1plug.translate(mSrc.get(i)));
		}

		// Redraws the entry already shown; a still-unset -1 clamps to entry 0.
		updateContent(mShowIndex);
	}
}
