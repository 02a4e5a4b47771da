/*
 * Builds positioned, animated views for a theme script from XML nodes and changes them when events
 * arrive. loadData reads position, size, alignment and Animator children, where each animator is a
 * list of keyframes plus optional begin and end frames. createView then tags the given view with
 * this item, wraps it in FrameLayout parameters and adds it to the parent, with every animator
 * held at its begin frame. loadEventListener parses per-listener targets for translation, scale,
 * rotation, alpha and visibility, and dealEvent applies them: it force-ends the item's animators,
 * sets the properties, then restarts the animators the listener names by id. This class calls
 * Animator.update only from start and forceEnd, so the keyframe animation advances only as often
 * as update is called from outside.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 主题脚本组件绘制项基类。 负责组件绘制基础数据管理。
 */
public abstract class DrawItem_Base extends EventItem_Base {
	private static final String LOG_CLASS_NAME = "DrawItem_Base";

	String mType;

	/**
	 * The view that createView adopts. Every drawing step in this class and in Animator returns
	 * early while it is null, so loadData alone changes nothing on screen.
	 */
	View mView;
	/**
	 * Animators parsed from Animator children in loadData, in document order. createView holds
	 * each at its begin frame, and dealEvent matches them by mId against the listener's entries.
	 */
	ArrayList<Animator> mAnimator = new ArrayList<Animator>();

	protected View.OnClickListener mOnClickListener;

	/**
	 * Margins in pixels from the edges the view is aligned to; both default to 0.
	 */
	private int mX;
	private int mY;
	/**
	 * Alignment codes normalised to -1, 0 or 1. For mAlignX, 1 means left, -1 means right and 0
	 * means centred; for mAlignY, 1 means top, -1 means bottom and 0 means centred.
	 */
	private int mAlignX;
	private int mAlignY;
	/**
	 * Layout width and height. Any value at or below zero becomes -2, the value of
	 * ViewGroup.LayoutParams.WRAP_CONTENT.
	 */
	private int mW;
	private int mH;

	/**
	 * Debug dump of the layout fields plus the animator count, appended after the superclass text.
	 */
	public String toString() {
		if (XmlString.DEBUG_N) {
			Log.d(LOG_CLASS_NAME, "toString");
		}

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(super.toString());
		stringBuilder.append("/mType:" + mType);
		stringBuilder.append("/mView:" + mView);
		stringBuilder.append("/mX:" + mX);
		stringBuilder.append("/mY:" + mY);
		stringBuilder.append("/mAlignX:" + mAlignX);
		stringBuilder.append("/mAlignY:" + mAlignY);
		stringBuilder.append("/mW:" + mW);
		stringBuilder.append("/mH:" + mH);
		stringBuilder.append("/mAnimator.size():" + mAnimator.size());

		return stringBuilder.toString();
	}

	/**
	 * 读取来自xml的组件绘制基础数据。
	 * 
	 * 注意：X、Y值的parseInt结果将为0，W或H值的parseInt结果将为-2，AlignX或AlignY值的parseInt结果将被规范成-1，0或1。
	 * 
	 * @param codeThemeScript
	 * @param node
	 *            来自xml的组件节点。
	 * @return 如果成功返回true，失败返回false。
	 */
	boolean loadData(CodeThemeScript1Plug codeThemeScript, Node node) {
		// Attributes are required: without them the item is rejected before any field is reset.
		// Child nodes are read afterwards, for Animator elements only.
		NamedNodeMap attrs = node.getAttributes();
		NodeList childs = node.getChildNodes();

		if (attrs == null) {
			return false;
		}

		Node currNode;

		// Each attribute resets its field to a default first. A missing or non-numeric value,
		// whose parse error is only printed, therefore leaves the default rather than a value from
		// an earlier load.
		mX = 0;
		currNode = attrs.getNamedItem("x");
		if (currNode != null) {
			String text = currNode.getNodeValue();
			if (text != null) {
				try {
					mX = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		mY = 0;
		currNode = attrs.getNamedItem("y");
		if (currNode != null) {
			String text = currNode.getNodeValue();
			if (text != null) {
				try {
					mY = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		mW = -2;
		currNode = attrs.getNamedItem("w");
		if (currNode != null) {
			String text = currNode.getNodeValue();
			if (text != null) {
				try {
					mW = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		// Zero and negative values are folded into -2, so FrameLayout.LayoutParams receives
		// wrap-content. For example, w="0" and w="-1" both yield -2, so match-parent cannot be
		// requested through this attribute.
		if (mW <= 0) {
			mW = -2;
		}

		mH = -2;
		currNode = attrs.getNamedItem("h");
		if (currNode != null) {
			String text = currNode.getNodeValue();
			if (text != null) {
				try {
					mH = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		if (mH <= 0) {
			mH = -2;
		}

		mAlignX = 0;
		currNode = attrs.getNamedItem("alignX");
		if (currNode != null) {
			String text = currNode.getNodeValue();
			if (text != null) {
				try {
					mAlignX = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		// Only the sign matters: alignX="5" becomes 1 (left) and alignX="-3" becomes -1 (right).
		if (mAlignX < 0) {
			mAlignX = -1;
		} else if (mAlignX > 0) {
			mAlignX = 1;
		}

		mAlignY = 0;
		currNode = attrs.getNamedItem("alignY");
		if (currNode != null) {
			String text = currNode.getNodeValue();
			if (text != null) {
				try {
					mAlignY = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		if (mAlignY < 0) {
			mAlignY = -1;
		} else if (mAlignY > 0) {
			mAlignY = 1;
		}

		// Every Animator child appends one animator; children with other names are ignored.
		// mAnimator is not cleared in this class, so loading the same item twice appends a second
		// set.
		if (childs != null) {
			for (int i = 0; i < childs.getLength(); i++) {
				currNode = childs.item(i);

				if ("Animator".equals(currNode.getNodeName())) {
					loadAnimator(codeThemeScript, currNode);
				}
			}
		}

		// The superclass result decides success only after this class has already filled its own
		// fields.
		return super.loadData(codeThemeScript, node);
	}

	/**
	 * 创建待绘制的View对象。
	 */
	void createView(View view, ViewGroup viewGroup, Context context, Resources resources, LayoutInflater layoutInflater,
			CodeThemeScript1Plug codeThemeScript) {
		// A null view leaves mView unset, so later dealEvent and Animator calls do nothing.
		if (view == null) {
			return;
		}

		mView = view;
		// Stores this item on the view under CodeThemeScript1Plug.DATA_TAG_KEY, so it can be
		// fetched back with getTag on that key.
		mView.setTag(CodeThemeScript1Plug.DATA_TAG_KEY, this);

		// Maps the alignment codes to gravity; code 0 keeps the centre gravities.
		int gravityX = Gravity.CENTER_HORIZONTAL;

		if (mAlignX == 1) {
			gravityX = Gravity.LEFT;
		} else if (mAlignX == -1) {
			gravityX = Gravity.RIGHT;
		}

		int gravityY = Gravity.CENTER_VERTICAL;

		if (mAlignY == 1) {
			gravityY = Gravity.TOP;
		} else if (mAlignY == -1) {
			gravityY = Gravity.BOTTOM;
		}

		// When mW or mH is -2, the layout params wrap content on that axis.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mW, mH, gravityX | gravityY);

		// The offset is measured from the edge the view is anchored to: right-aligned items get a
		// right margin, and left or centred items get a left margin. For example, alignX=-1 with
		// x=10 keeps the view 10 pixels from the parent's right edge.
		if (gravityX == Gravity.RIGHT) {
			lp.rightMargin = mX;
		} else {
			lp.leftMargin = mX;
		}

		if (gravityY == Gravity.BOTTOM) {
			lp.bottomMargin = mY;
		} else {
			lp.topMargin = mY;
		}

		// start(0, now) puts each animator into its idle state before the view is attached: mTimes
		// is 0, mEnded is true and the begin frame is applied.
		long now = System.currentTimeMillis();
		for (Animator animator : mAnimator) {
			animator.start(0, now);
		}

		viewGroup.addView(view, lp);
	}

	/**
	 * 处理事件派发器产生的事件。
	 */
	void dealEvent(EventDispatch_Base eventDispatch, EventItem_Base.EventListener eventListener) {
		if (XmlString.DEBUG_I) {
			Log.d(LOG_CLASS_NAME, "dealEvent EventDispatch_Base " + eventDispatch + "EventItem_Base.EventListener " + eventListener);
		}

		// Nothing is applied until createView has supplied a view.
		if (mView == null) {
			return;
		}

		// The listener must be this class's EventListener, as built by loadEventListener; the cast
		// throws otherwise.
		EventListener listener = (EventListener) eventListener;

		{
			// Animators of the listener's item are forced to their end state first. A running or
			// looping repetition therefore stops and applies its end frame before the listener's
			// values are set. Animators whose mTimes is 0 are left alone by forceEnd.
			DrawItem_Base item = (DrawItem_Base) listener.mEventItem;

			long now = SystemClock.uptimeMillis();
			for (Animator animator : item.mAnimator) {
				animator.forceEnd(now);
			}
		}

		// Relative mode copies the dispatcher's relative offsets straight into translation.
		// loadEventListener enables it only when offsetXR or offsetYR is "true", and then skips
		// the absolute and fixed offset attributes for that axis.
		if (eventDispatch.mXYR_On) {
			if (listener.mOffsetXR_On) {
				mView.setTranslationX(eventDispatch.mXR);
			}
			if (listener.mOffsetYR_On) {
				mView.setTranslationY(eventDispatch.mYR);
			}
		}

		// Absolute mode places the view's centre on the dispatcher's point. For a view measured 80
		// wide and an mXA of 200, setX receives 160. This relies on the view already having been
		// measured.
		if (eventDispatch.mXYA_On) {
			if (listener.mOffsetXA_On) {
				mView.setX(eventDispatch.mXA - mView.getMeasuredWidth() * 0.5f);
			}
			if (listener.mOffsetYA_On) {
				mView.setY(eventDispatch.mYA - mView.getMeasuredHeight() * 0.5f);
			}
		}

		// With the dispatcher's progress value t, each enabled property is interpolated linearly
		// from its base value to its T value. For offsetX 0, offsetXT 100 and t 0.25, the
		// translation becomes 25. The base values are read here even though their own _On flags
		// were cleared at load time.
		if (eventDispatch.mT_On) {
			float t = eventDispatch.mT;

			if (listener.mOffsetXT_On) {
				mView.setTranslationX(listener.mOffsetX + (listener.mOffsetXT - listener.mOffsetX) * t);
			}
			if (listener.mOffsetYT_On) {
				mView.setTranslationY(listener.mOffsetY + (listener.mOffsetYT - listener.mOffsetY) * t);
			}

			if (listener.mScaleXT_On) {
				mView.setScaleX(listener.mScaleX + (listener.mScaleXT - listener.mScaleX) * t);
			}
			if (listener.mScaleYT_On) {
				mView.setScaleY(listener.mScaleY + (listener.mScaleYT - listener.mScaleY) * t);
			}

			if (listener.mRotateT_On) {
				mView.setRotation(listener.mRotate + (listener.mRotateT - listener.mRotate) * t);
			}

			if (listener.mAlphaT_On) {
				mView.setAlpha(listener.mAlpha + (listener.mAlphaT - listener.mAlpha) * t);
			}
		}

		// Fixed values apply only to properties without a T value, because loadEventListener
		// clears each base flag when its T counterpart parses.
		if (listener.mOffsetX_On) {
			mView.setTranslationX(listener.mOffsetX);
		}
		if (listener.mOffsetY_On) {
			mView.setTranslationY(listener.mOffsetY);
		}
		if (listener.mScaleX_On) {
			mView.setScaleX(listener.mScaleX);
		}
		if (listener.mScaleY_On) {
			mView.setScaleY(listener.mScaleY);
		}
		if (listener.mRotate_On) {
			mView.setRotation(listener.mRotate);
		}
		if (listener.mAlpha_On) {
			mView.setAlpha(listener.mAlpha);
		}
		// Hidden views use INVISIBLE, so they keep their layout space.
		if (listener.mVisible_On) {
			if (listener.mVisible) {
				mView.setVisibility(View.VISIBLE);
			} else {
				mView.setVisibility(View.INVISIBLE);
			}
		}

		{
			// Each of the item's animators restarts once for every listener entry with the same
			// id, using that entry's times. With duplicate ids, the last matching entry wins,
			// because each start overwrites the one before. Restarting comes last, so an
			// animator's begin frame overrides any matching property set above.
			DrawItem_Base item = (DrawItem_Base) listener.mEventItem;

			long now = SystemClock.uptimeMillis();
			for (Animator animator : item.mAnimator) {
				for (EventListener.Animator listenerAnimator : listener.mAnimator) {
					if (listenerAnimator.mId == animator.mId) {
						animator.start(listenerAnimator.mTimes, now);
					}
				}
			}
		}
	}

	/**
	 * 读取来自xml的事件监听器数据。
	 * 
	 * @param codeThemeScript
	 * @param eventDispatch
	 * @param node
	 *            来自xml的事件监听器节点。
	 * @param eventListener
	 *            待存储监听器数据。
	 * @return 如果成功返回true，失败返回false。
	 */
	boolean loadEventListener(CodeThemeScript1Plug codeThemeScript, EventDispatch_Base eventDispatch, Node node,
			EventItem_Base.EventListener eventListener) {

		if (XmlString.DEBUG_I) {
			Log.d(LOG_CLASS_NAME, "loadEventListener " + " CodeThemeScript1Plug " + codeThemeScript + "EventDispatch_Base "
					+ eventDispatch + "Node " + node + "EventItem_Base.EventListener " + eventListener);
		}

		// Stops here if the superclass rejects the node; no fields of this class are touched in
		// that case.
		if (super.loadEventListener(codeThemeScript, eventDispatch, node, eventListener) == false) {
			return false;
		}

		NamedNodeMap attrs = node.getAttributes();
		EventListener listener = (EventListener) eventListener;

		Node currNode;
		String text;

		// Without attributes, parsing goes straight to the Animator children and leaves every flag
		// as it was.
		if (attrs != null) {
			// Per axis, the modes are tried in priority order: relative (offsetXR), then absolute
			// (offsetXA), then a fixed offsetX optionally followed by offsetXT. When a higher mode
			// is true, the lower ones are not read.
			currNode = attrs.getNamedItem("offsetXR");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					listener.mOffsetXR_On = Boolean.parseBoolean(text);
				}
			}

			if (listener.mOffsetXR_On == false) {//If offsetXR_On is set, then the other attributes relating to the mOffsetX is not read
				currNode = attrs.getNamedItem("offsetXA");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						listener.mOffsetXA_On = Boolean.parseBoolean(text);
					}
				}
				
				if (listener.mOffsetXA_On == false) {
					currNode = attrs.getNamedItem("offsetX");
					if (currNode != null) {
						text = currNode.getNodeValue();
						if (text != null) {
							try {
								listener.mOffsetX = Integer.parseInt(text);
								listener.mOffsetX_On = true;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					
					// offsetXT is read only after offsetX parses. When it parses too, offsetX
					// becomes the interpolation start and its fixed flag is cleared, so dealEvent
					// does not overwrite the interpolated value. For example, offsetX="0" with
					// offsetXT="50" leaves only mOffsetXT_On set.
					if (listener.mOffsetX_On) {
						currNode = attrs.getNamedItem("offsetXT");
						if (currNode != null) {
							text = currNode.getNodeValue();
							if (text != null) {
								try {
									listener.mOffsetXT = Integer.parseInt(text);
									listener.mOffsetXT_On = true;
									listener.mOffsetX_On = false;
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			
			// The Y axis follows the same relative, absolute, fixed and target order as X.
			currNode = attrs.getNamedItem("offsetYR");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					listener.mOffsetYR_On = Boolean.parseBoolean(text);
				}
			}

			if (listener.mOffsetYR_On == false) {//If offsetYR_On is set, then the other attributes relating to the mOffsetY is not read
				currNode = attrs.getNamedItem("offsetYA");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						listener.mOffsetYA_On = Boolean.parseBoolean(text);
					}
				}
				
				if (listener.mOffsetYA_On == false) {
					currNode = attrs.getNamedItem("offsetY");
					if (currNode != null) {
						text = currNode.getNodeValue();
						if (text != null) {
							try {
								listener.mOffsetY = Integer.parseInt(text);
								listener.mOffsetY_On = true;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				
					if (listener.mOffsetY_On) {
						currNode = attrs.getNamedItem("offsetYT");
						if (currNode != null) {
							text = currNode.getNodeValue();
							if (text != null) {
								try {
									listener.mOffsetYT = Integer.parseInt(text);
									listener.mOffsetYT_On = true;
									listener.mOffsetY_On = false;
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}

			// Scale, rotation and alpha use the same pairing: the T attribute is honoured only
			// after its base value parsed, and it then replaces the fixed flag.
			currNode = attrs.getNamedItem("scaleX");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					try {
						listener.mScaleX = Float.parseFloat(text);
						listener.mScaleX_On = true;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (listener.mScaleX_On) {
				currNode = attrs.getNamedItem("scaleXT");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							listener.mScaleXT = Float.parseFloat(text);
							listener.mScaleXT_On = true;
							listener.mScaleX_On = false;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			currNode = attrs.getNamedItem("scaleY");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					try {
						listener.mScaleY = Float.parseFloat(text);
						listener.mScaleY_On = true;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (listener.mScaleY_On) {
				currNode = attrs.getNamedItem("scaleYT");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							listener.mScaleYT = Float.parseFloat(text);
							listener.mScaleYT_On = true;
							listener.mScaleY_On = false;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}

			currNode = attrs.getNamedItem("rotate");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					try {
						listener.mRotate = Float.parseFloat(text);
						listener.mRotate_On = true;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (listener.mRotate_On) {
				currNode = attrs.getNamedItem("rotateT");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							listener.mRotateT = Float.parseFloat(text);
							listener.mRotateT_On = true;
							listener.mRotate_On = false;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}

			currNode = attrs.getNamedItem("alpha");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					try {
						listener.mAlpha = Float.parseFloat(text);
						// Alpha is clamped into 0..1, so "1.5" becomes 1 and "-2" becomes 0;
						// alphaT is clamped the same way below.
						listener.mAlpha = Math.max(0, Math.min(1, listener.mAlpha));
						listener.mAlpha_On = true;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (listener.mAlpha_On) {
				currNode = attrs.getNamedItem("alphaT");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							listener.mAlphaT = Float.parseFloat(text);
							listener.mAlphaT = Math.max(0, Math.min(1, listener.mAlphaT));
							listener.mAlphaT_On = true;
							listener.mAlpha_On = false;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}

			currNode = attrs.getNamedItem("visible");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					// Boolean.parseBoolean yields true only for "true" in any letter case. Any
					// other text therefore hides the view, while still enabling the visibility
					// change.
					listener.mVisible = Boolean.parseBoolean(text);
					listener.mVisible_On = true;
				}
			}
		}

		// Animator children here produce id/times entries on the listener, not new animators.
		// dealEvent uses these entries to restart the item's matching animators.
		NodeList childs = node.getChildNodes();
		if (childs != null) {
			for (int i = 0; i < childs.getLength(); i++) {
				currNode = childs.item(i);

				if ("Animator".equals(currNode.getNodeName())) {
					listener.loadAnimator(codeThemeScript, currNode);
				}
			}
		}

		// Returns true even when no attribute was recognised.
		return true;
	}

	/**
	 * Builds one Animator from an Animator element, appends it to mAnimator, and fills its frames
	 * from the Frame, FrameBegin and FrameEnd children.
	 */
	private void loadAnimator(CodeThemeScript1Plug codeThemeScript, Node node) {
		if (XmlString.DEBUG_I) {
			Log.d(LOG_CLASS_NAME, "loadAnimator CodeThemeScript1Plug " + codeThemeScript + "Node " + node);
		}

		Animator animator = null;

		NamedNodeMap attrs = node.getAttributes();

		if (attrs != null) {
			Node currNode;
			String text;

			// A missing or unparseable id defaults to 0. Such animators answer to listener entries
			// whose id is 0 or also missing.
			int id = 0;
			currNode = attrs.getNamedItem("id");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					try {
						id = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			animator = new Animator();
			animator.mId = id;

			mAnimator.add(animator);
			
			// 动画结束时组件的可见性，可选。
			animator.mVisibleEnd_On = false;
			currNode = attrs.getNamedItem("visibleEnd");
			if (currNode != null) {
				text = currNode.getNodeValue();
				if (text != null) {
					animator.mVisibleEnd = Boolean.parseBoolean(text);
					animator.mVisibleEnd_On = true;
				}
			}
		}

		// animator is null only when the element has no attributes; then nothing is added and the
		// frames are not read.
		if (animator != null) {
			Node currNode;
			
			NodeList childs = node.getChildNodes();
			if (childs != null) {
				for (int i = 0; i < childs.getLength(); i++) {
					currNode = childs.item(i);

					// Order matters for Frame elements: each one is appended after the previous
					// frame and timed from its end. A later FrameBegin or FrameEnd child replaces
					// an earlier one.
					if ("Frame".equals(currNode.getNodeName())) {
						animator.loadFrame(codeThemeScript, currNode, Animator.Frame.FRAME);
					} else if ("FrameBegin".equals(currNode.getNodeName())) {
						animator.loadFrame(codeThemeScript, currNode, Animator.Frame.FRAME_BEGIN);
					} else if ("FrameEnd".equals(currNode.getNodeName())) {
						animator.loadFrame(codeThemeScript, currNode, Animator.Frame.FRAME_END);
					}
				}
			}
			
			// Walks backwards from the next-to-last frame, so removals do not shift indexes still
			// to be visited. A duration under 1 can only come from a Frame node without
			// attributes, because loadFrame raises the others to at least 1. The last frame is
			// kept because it serves only as an interpolation end point.
			int num = animator.mFrame.size();
			for (int i = num - 2; i >= 0; i--) {
				if (animator.mFrame.get(i).mDuration < 1) {
					animator.mFrame.remove(i);
				}
			}
		}
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	/**
	 * Per-listener targets. Each property has a fixed value with its _On flag and a T target used
	 * for interpolation, plus the id/times entries that restart animators.
	 */
	class EventListener extends EventItem_Base.EventListener {
		private boolean mOffsetXR_On;
		private boolean mOffsetYR_On;
		
		private boolean mOffsetXA_On;
		private boolean mOffsetYA_On;
		
		private boolean mOffsetX_On;
		private boolean mOffsetY_On;
		private boolean mScaleX_On;
		private boolean mScaleY_On;
		private boolean mRotate_On;
		private boolean mAlpha_On;
		private boolean mVisible_On;

		private boolean mOffsetXT_On;
		private boolean mOffsetYT_On;
		private boolean mScaleXT_On;
		private boolean mScaleYT_On;
		private boolean mRotateT_On;
		private boolean mAlphaT_On;

		private int mOffsetX;			//translationX
		private int mOffsetY;			//translationY
		private float mScaleX;
		private float mScaleY;
		private float mRotate;
		private float mAlpha;
		private boolean mVisible;
		
		private int mOffsetXT;			//translationX
		private int mOffsetYT;			//translationY
		private float mScaleXT;
		private float mScaleYT;
		private float mRotateT;
		private float mAlphaT;

		/**
		 * Entries read from the listener's Animator children; each one names an item animator by
		 * id and says how many times to run it.
		 */
		private ArrayList<Animator> mAnimator = new ArrayList<Animator>();

		/**
		 * Disabled values print as null.
		 */
		public String toString() {
			if (XmlString.DEBUG_N) {
				Log.d(LOG_CLASS_NAME, "EventListener.toString");
			}

			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append(super.toString());

			stringBuilder.append("/mOffsetXR_On:" + mOffsetXR_On);
			stringBuilder.append("/mOffsetYR_On:" + mOffsetYR_On);
			
			stringBuilder.append("/mOffsetXA_On:" + mOffsetXA_On);
			stringBuilder.append("/mOffsetYA_On:" + mOffsetYA_On);
			
			stringBuilder.append("/mOffsetX:" + (mOffsetX_On ? mOffsetX : null));
			stringBuilder.append("/mOffsetXT:" + (mOffsetXT_On ? mOffsetXT : null));
			stringBuilder.append("/mOffsetY:" + (mOffsetY_On ? mOffsetY : null));
			stringBuilder.append("/mOffsetYT:" + (mOffsetYT_On ? mOffsetYT : null));
			stringBuilder.append("/mScaleX:" + (mScaleX_On ? mScaleX : null));
			stringBuilder.append("/mScaleXT:" + (mScaleXT_On ? mScaleXT : null));
			stringBuilder.append("/mScaleY:" + (mScaleY_On ? mScaleY : null));
			stringBuilder.append("/mScaleYT:" + (mScaleYT_On ? mScaleYT : null));
			stringBuilder.append("/mRotate:" + (mRotate_On ? mRotate : null));
			stringBuilder.append("/mRotateT:" + (mRotateT_On ? mRotateT : null));
			stringBuilder.append("/mAlpha:" + (mAlpha_On ? mAlpha : null));
			stringBuilder.append("/mAlphaT:" + (mAlphaT_On ? mAlphaT : null));
			stringBuilder.append("/mVisible:" + (mVisible_On ? mVisible : null));

			stringBuilder.append("/mAnimator.size():" + mAnimator.size());

			return stringBuilder.toString();
		}

		EventListener(EventItem_Base eventItem) {
			super(eventItem);
		}

		/**
		 * Appends one entry per Animator child. The id defaults to 0, and times defaults to
		 * START_TIMES_FROM_BEGIN (1), a single run. A negative times makes Animator.update loop
		 * without end, and 0 leaves the item animator on its begin frame.
		 */
		private void loadAnimator(CodeThemeScript1Plug codeThemeScript, Node node) {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "EventListener.loadAnimator" + " CodeThemeScript1Plug " + codeThemeScript + "Node " + node);
			}

			NamedNodeMap attrs = node.getAttributes();

			if (attrs != null) {
				Node currNode;
				String text;

				int id = 0;

				currNode = attrs.getNamedItem("id");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							id = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				Animator animator = new Animator();
				animator.mId = id;

				mAnimator.add(animator);
				animator.mTimes = Animator.START_TIMES_FROM_BEGIN;

				currNode = attrs.getNamedItem("times");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							animator.mTimes = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Holds only an id/times pair and no frames; dealEvent matches its mId against the item's
		 * Animator.mId.
		 */
		private class Animator {
			private static final int START_TIMES_FROM_BEGIN = 1;// 从头开始的时候的默认次数。

			private int mId;
			private int mTimes;

			public String toString() {
				if (XmlString.DEBUG_N) {
					Log.d(LOG_CLASS_NAME, "EventListener.Animator.toString");
				}

				StringBuilder stringBuilder = new StringBuilder();

				stringBuilder.append(super.toString());
				stringBuilder.append("/mId:" + mId);
				stringBuilder.append("/mTimes:" + mTimes);

				return stringBuilder.toString();
			}

		}
	}

	/**
	 * Keyframe animation for mView. Regular frames are laid back to back on a timeline starting at
	 * 0, and update interpolates between neighbouring frames. mBegin and mEnd are snapshots
	 * applied before the start time, while idle, and after the final repetition.
	 */
	class Animator {
		private int mId;
		
		private boolean mVisibleEnd_On;
		private boolean mVisibleEnd;

		/**
		 * Optional frames from FrameBegin and FrameEnd; runFrame does nothing with them while they
		 * are null.
		 */
		private Frame mBegin;
		private Frame mEnd;
		private ArrayList<Frame> mFrame = new ArrayList<Frame>();

		/**
		 * Timestamp the current run is measured from. update subtracts it from its now argument,
		 * so both must come from the same clock.
		 */
		private long mTimeStart;
		/**
		 * Repetition count: a positive value runs that many cycles, a negative value loops
		 * forever, and 0 idles on the begin frame.
		 */
		private int mTimes;
		private boolean mEnded;// times>0时使用，起记录作用，在组件可见时是否已经结束。

		public String toString() {
			if (XmlString.DEBUG_N) {
				Log.d(LOG_CLASS_NAME, "Animator.toString");
			}

			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append(super.toString());
			stringBuilder.append("/mId:" + mId);
			stringBuilder.append("/mVisibleEnd:" + (mVisibleEnd_On ? mVisibleEnd : null));
			stringBuilder.append("/mBegin:" + mBegin);
			stringBuilder.append("/mEnd:" + mEnd);
			stringBuilder.append("/mFrame.size():" + mFrame.size());
			stringBuilder.append("/mTimeStart:" + mTimeStart);
			stringBuilder.append("/mTimes:" + mTimes);
			stringBuilder.append("/mEnded:" + mEnded);

			return stringBuilder.toString();
		}

		/**
		 * Parses one frame element; mode decides whether it becomes mBegin, mEnd or the next
		 * regular frame.
		 */
		private void loadFrame(CodeThemeScript1Plug codeThemeScript, Node node, int mode) {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "Animator.loadFrame" + " CodeThemeScript1Plug " + codeThemeScript + "Node " + node + "int " + mode);
			}

			Frame frame = new Frame();

			NamedNodeMap attrs = node.getAttributes();

			if (attrs != null) {
				Node currNode;
				String text;

				// Duration defaults to 1 and is raised to at least 1, so every frame element that
				// has attributes occupies a non-empty time span.
				frame.mDuration = 1;

				currNode = attrs.getNamedItem("duration");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							frame.mDuration = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				if (frame.mDuration < 1) {
					frame.mDuration = 1;
				}

				// Only attributes that parse set their _On flag; match compares these flags, not
				// the values.
				currNode = attrs.getNamedItem("offsetX");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							frame.mOffsetX = Integer.parseInt(text);
							frame.mOffsetX_On = true;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				currNode = attrs.getNamedItem("offsetY");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							frame.mOffsetY = Integer.parseInt(text);
							frame.mOffsetY_On = true;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				currNode = attrs.getNamedItem("scaleX");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							frame.mScaleX = Float.parseFloat(text);
							frame.mScaleX_On = true;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				currNode = attrs.getNamedItem("scaleY");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							frame.mScaleY = Float.parseFloat(text);
							frame.mScaleY_On = true;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				currNode = attrs.getNamedItem("rotate");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							frame.mRotate = Float.parseFloat(text);
							frame.mRotate_On = true;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}

				currNode = attrs.getNamedItem("alpha");
				if (currNode != null) {
					text = currNode.getNodeValue();
					if (text != null) {
						try {
							frame.mAlpha = Float.parseFloat(text);
							frame.mAlpha = Math.max(0, Math.min(1, frame.mAlpha));
							frame.mAlpha_On = true;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// FrameBegin and FrameEnd replace any earlier frame of their kind and are not placed
			// on the timeline.
			if (mode == Frame.FRAME_BEGIN) {
				mBegin = frame;
			} else if (mode == Frame.FRAME_END) {
				mEnd = frame;
			} else {
				int num = mFrame.size();

				if (num == 0) {
					frame.mTimeBegin = 0;
					frame.mTimeEnd = frame.mTimeBegin + frame.mDuration;
					mFrame.add(frame);
				} else {
					// A frame whose set of enabled properties differs from the previous frame's is
					// dropped without notice. This guarantees that each interpolated property has
					// a partner value in the next frame. For example, durations 100 then 200 give
					// the spans [0,100) and [100,300).
					if (mFrame.get(num - 1).match(frame)) {
						frame.mTimeBegin = mFrame.get(num - 1).mTimeEnd;
						frame.mTimeEnd = frame.mTimeBegin + frame.mDuration;
						mFrame.add(frame);
					}
				}
			}
		}

		/**
		 * Starts a run at now. A positive times arms mEnded so that the end visibility fires once;
		 * any other count marks the run as already ended. The begin frame is applied, then
		 * update(now) sets the state for the start instant.
		 */
		private void start(int times, long now) {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "Animator.start" + "int " + times + "long " + now);
			}

			mTimeStart = now;
			mTimes = times;

			if (mTimes > 0) {
				mEnded = false;
			} else {
				mEnded = true;
			}

			runFrame(mBegin);
			update(mTimeStart);
		}

		/**
		 * Jumps a running or looping animator to its end. Placing mTimeStart exactly one cycle
		 * before now, with mTimes set to 1, makes update take its finished branch: it applies
		 * mEnd, and applies the end visibility only if mEnded is still false. An idle animator
		 * (mTimes 0) is left untouched.
		 */
		private void forceEnd(long now) {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "Animator.forceEnd" + "long " + now);
			}

			if (mTimes != 0) {
				mTimeStart = now - getOneDuration();
				mTimes = 1;
				update(now);
			}
		}

		/**
		 * Length of one cycle: the start time of the last frame, which equals the sum of all
		 * earlier frame durations. With durations 100, 200 and 50 it is 300. Fewer than two frames
		 * give 0.
		 */
		private int getOneDuration() {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "Animator.getOneDuration");
			}

			int duration = 0;

			int num = mFrame.size();
			if (num > 1) {
				duration = mFrame.get(num - 1).mTimeBegin;
			}

			return duration;
		}

		/**
		 * Applies the view state for time now: the begin frame before the start, the end frame
		 * after the last finite repetition, and otherwise an interpolation inside the current
		 * cycle.
		 */
		void update(long now) {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "Animator.update" + "long " + now);
			}

			if (mView == null) {
				return;
			}

			int duration = getOneDuration();
			int num = mFrame.size();
			boolean going = false;

			if (mTimes > 0) {
				if (now < mTimeStart) {
					runFrame(mBegin);
				} else if (now >= mTimeStart + mTimes * duration) {
					// mEnded makes the end visibility apply once per run, while mEnd is reapplied
					// on every later update.
					if (mEnded == false) {
						mEnded = true;
						
						if (mVisibleEnd_On) {
							if (mVisibleEnd) {
								mView.setVisibility(View.VISIBLE);
							} else {
								mView.setVisibility(View.INVISIBLE);
							}
						}
					}

					runFrame(mEnd);
				} else {
					going = true;
				}
			} else if (mTimes < 0) {
				if (now < mTimeStart) {
					runFrame(mBegin);
				} else {
					going = true;
				}
			} else {
				runFrame(mBegin);
			}

			// 少于两帧时没有可插值的区间
			if (going && duration > 0) {
				// The elapsed time is folded into one cycle. With a 300 ms cycle and 650 ms
				// elapsed, timeUsed is 50; that falls in a first frame spanning [0,100), giving a
				// factor of 0.5 towards frame 1.
				long timeUsed = (now - mTimeStart) % duration;

				// The last frame never starts a span; it only provides end values.
				for (int i = 0; i < num - 1; i++) {
					Frame f1 = mFrame.get(i);

					if (timeUsed >= f1.mTimeBegin && timeUsed < f1.mTimeEnd) {
						long dur = timeUsed - f1.mTimeBegin;
						runFrame(f1, mFrame.get(i + 1), dur);
						break;
					}
				}
			}
		}

		/**
		 * Sets only the properties this frame enables; the others keep their current values.
		 */
		@SuppressLint("NewApi")
		private void runFrame(Frame frame) {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "Animator.runFrame" + "Frame " + frame);
			}

			if (mView == null || frame == null) {
				return;
			}

			if (frame.mOffsetX_On) {
				mView.setTranslationX(frame.mOffsetX);
			}
			if (frame.mOffsetY_On) {
				mView.setTranslationY(frame.mOffsetY);
			}

			if (frame.mScaleX_On) {
				mView.setScaleX(frame.mScaleX);
			}
			if (frame.mScaleY_On) {
				mView.setScaleY(frame.mScaleY);
			}

			if (frame.mRotate_On) {
				mView.setRotation(frame.mRotate);
			}
			if (frame.mAlpha_On) {
				mView.setAlpha(frame.mAlpha);
			}
		}

		/**
		 * Linear interpolation over frame1's span, with factor = elapsed / frame1.mDuration in
		 * [0,1). With offsetX going from 0 to 50 over 100 ms and 40 ms elapsed, the translation
		 * becomes 20. The flags come from frame1, and match ensured frame2 enables the same ones.
		 */
		@SuppressLint("NewApi")
		private void runFrame(DrawItem_Base.Animator.Frame frame1, DrawItem_Base.Animator.Frame frame2, long duration) {
			if (XmlString.DEBUG_I) {
				Log.d(LOG_CLASS_NAME, "Animator.runFrame" + "Frame " + frame1 + "Frame " + frame2 + "long " + duration);
			}

			if (mView == null || frame1 == null || frame2 == null) {
				return;
			}

			float factor = (float) duration / frame1.mDuration;

			if (frame1.mOffsetX_On) {
				mView.setTranslationX(frame1.mOffsetX + (frame2.mOffsetX - frame1.mOffsetX) * factor);
			}
			if (frame1.mOffsetY_On) {
				mView.setTranslationY(frame1.mOffsetY + (frame2.mOffsetY - frame1.mOffsetY) * factor);
			}

			if (frame1.mScaleX_On) {
				mView.setScaleX(frame1.mScaleX + (frame2.mScaleX - frame1.mScaleX) * factor);
			}
			if (frame1.mScaleY_On) {
				mView.setScaleY(frame1.mScaleY + (frame2.mScaleY - frame1.mScaleY) * factor);
			}

			if (frame1.mRotate_On) {
				mView.setRotation(frame1.mRotate + (frame2.mRotate - frame1.mRotate) * factor);
			}
			if (frame1.mAlpha_On) {
				mView.setAlpha(frame1.mAlpha + (frame2.mAlpha - frame1.mAlpha) * factor);
			}
		}

		/**
		 * One keyframe. mTimeBegin and mTimeEnd give its span on the animator timeline and are set
		 * only for regular frames.
		 */
		private class Frame {
			private static final int FRAME = 0;
			private static final int FRAME_BEGIN = -1;
			private static final int FRAME_END = 1;

			private int mDuration;
			private boolean mOffsetX_On;
			private boolean mOffsetY_On;
			private boolean mScaleX_On;
			private boolean mScaleY_On;
			private boolean mRotate_On;
			private boolean mAlpha_On;
			private int mOffsetX;
			private int mOffsetY;
			private float mScaleX;
			private float mScaleY;
			private float mRotate;
			private float mAlpha;

			private int mTimeBegin;
			private int mTimeEnd;

			public String toString() {
				if (XmlString.DEBUG_N) {
					Log.d(LOG_CLASS_NAME, "Animator.Frame.toString");
				}

				StringBuilder stringBuilder = new StringBuilder();

				stringBuilder.append(super.toString());
				stringBuilder.append("/mDuration:" + mDuration);
				stringBuilder.append("/mOffsetX:" + (mOffsetX_On ? mOffsetX : null));
				stringBuilder.append("/mOffsetY:" + (mOffsetY_On ? mOffsetY : null));
				stringBuilder.append("/mScaleX:" + (mScaleX_On ? mScaleX : null));
				stringBuilder.append("/mScaleY:" + (mScaleY_On ? mScaleY : null));
				stringBuilder.append("/mRotate:" + (mRotate_On ? mRotate : null));
				stringBuilder.append("/mAlpha:" + (mAlpha_On ? mAlpha : null));

				return stringBuilder.toString();
			}

			/**
			 * True when both frames enable exactly the same properties; values and durations are
			 * not compared.
			 */
			private boolean match(DrawItem_Base.Animator.Frame frame) {
				if (XmlString.DEBUG_I) {
					Log.d(LOG_CLASS_NAME, "Animator.Frame.match");
				}

				if (mOffsetX_On == frame.mOffsetX_On && mOffsetY_On == frame.mOffsetY_On && mScaleX_On == frame.mScaleX_On
						&& mScaleY_On == frame.mScaleY_On && mRotate_On == frame.mRotate_On && mAlpha_On == frame.mAlpha_On) {
					return true;
				}

				return false;
			}
		}
	}
}
