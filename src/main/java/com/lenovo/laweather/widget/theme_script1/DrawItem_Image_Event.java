/*
 * Switches a multi-image item to the image named by an event's index attribute, with no cap on how
 * many images load. loadEventListener builds this class's own listener, lets the superclass fill
 * in the shared data, then reads the optional index into it. dealEvent later turns that one-based
 * index into a position for updateContent before handing on to the superclass.
 */
package com.lenovo.laweather.widget.theme_script1;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DrawItem_Image_Event extends DrawItem_Image_Multi {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Event";

	// 构造函数，初始化成员变量
	DrawItem_Image_Event() {
		// 设备类型
		mType = "ImageEvent";
		// 最大图片 ImageDrawable 数量
		mImageNumMax = Integer.MAX_VALUE;
	}

	// 刷新绘图，此类重写该方法，取得消息后选择特定的图片显示在这个 ImageView 中
	@Override
	void dealEvent(EventDispatch_Base aEventDispatch, EventItem_Base.EventListener aEventListener) {
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "dealEvent",  "EventDispatch_Base "+aEventDispatch,  "EventItem_Base.EventListener "+aEventListener);
		// 窗口不存在时不处理
		// 如果要求更新 ImageView 显示图像，则设置特定的图片索引值，显示期望的图片
		if(mView!=null) {
			// The cast requires the listener built by loadEventListener below. An index of 3 shows
			// the third image (position 2), while an index of 0 becomes -1, which hides the view.
			if(((DrawItem_Image_Event.EventListener) aEventListener).mIndex_On)
				updateContent(((DrawItem_Image_Event.EventListener) aEventListener).mIndex-1);
			// When mView is null, neither the image switch nor the superclass handling runs.
			super.dealEvent(aEventDispatch, aEventListener);
		}
	}

	@Override
	final boolean loadEventListener(CodeThemeScript1Plug aCodeThemeScript1Plug, EventDispatch_Base aEventDispatch, Node aNode, EventItem_Base.EventListener aEventListener) {
		if(XmlString.DEBUG_I) XmlString
			.log(LOG_CLASS_NAME, "loadEventListener",  "CodeThemeScript1Plug "+aCodeThemeScript1Plug,  "EventDispatch_Base "+aEventDispatch, "Node "+aNode,  "EventItem_Base.EventListener "+aEventListener);
		boolean lRet = false;
		// 传入参数非空时，子类不处理，直接返回失败
		if(null==aEventListener) {
			// 创建新的事件监听器，子类只负责自己的数据添加
			EventListener lEventListener = new EventListener(this);
			// Only a freshly built listener reaches the superclass, and the index is read only if
			// that load succeeds.
			lRet = super.loadEventListener(aCodeThemeScript1Plug, aEventDispatch, aNode, lEventListener);
			if(lRet) {
				// 添加子类特有的事件对象特性
				NamedNodeMap lAttributes = aNode.getAttributes();
				Node lNode = null;
				if(lAttributes!=null) {
					// Node有index属性
					lNode = lAttributes.getNamedItem("index");
					if(lNode!=null) {
						String lPropertyValue = lNode.getNodeValue();
						if(lPropertyValue!=null) {
							try {
								// A non-numeric value prints the stack trace and leaves mIndex_On
								// false, so the load still returns true but events leave the image
								// unchanged.
								lEventListener.mIndex = Integer.parseInt(lPropertyValue);
								lEventListener.mIndex_On = true;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return lRet;
	}

	// 子类注册新的事件监听器对象，同时拥有父类数据
	private class EventListener extends DrawItem_Base.EventListener {
		private int mIndex;
		/**
		 * Tells an index of 0 apart from no index at all; toString prints null when it is false.
		 */
		private boolean mIndex_On;

		private EventListener(EventItem_Base aEventItem) {
			super(aEventItem);
		}

		@Override
		public String toString() {
			if(XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "EventListener.toString");
			// 同时拼装父类的属性
			return super.toString() + "/mIndex:" + (mIndex_On ? mIndex : null);
		}
	}
}
