/*
 * Multi-text item that switches which of its texts is shown when an event arrives.
 * loadEventListener builds a listener that carries an optional index attribute. dealEvent uses
 * that index to call updateContent, then passes the event on to the parent handling.
 */
package com.lenovo.laweather.widget.theme_script1;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class DrawItem_Text_Event extends DrawItem_Text_Multi {
	private static final String LOG_CLASS_NAME = "DrawItem_Text_Event";

	DrawItem_Text_Event() {
		mType = "TextEvent";
		// No cap, so loadData keeps every Text child.
		mTextNumMax = 0x7fffffff;
	}

	@Override
	void dealEvent(EventDispatch_Base eventDispatch_Base, EventItem_Base.EventListener eventListener) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "dealEvent", (new StringBuilder("EventDispatch_Base ")).append(eventDispatch_Base).toString(),
					(new StringBuilder("EventItem_Base.EventListener ")).append(eventListener).toString());
		}
		if (mView != null) {
			// The cast expects the listener built by loadEventListener in this class.
			EventListener eventlistener = (EventListener) eventListener;
			// Only listeners with a parsed index change the text. The value is lowered by one, so
			// index="1" shows entry 0, and updateContent clamps out-of-range values.
			if (eventlistener.mIndex_On) {
				updateContent(eventlistener.mIndex - 1);
			}
			super.dealEvent(eventDispatch_Base, eventListener);
		}
	}

	@Override
	final boolean loadEventListener(CodeThemeScript1Plug codethemescript1plug, EventDispatch_Base eventdispatch_base, Node node,
			EventItem_Base.EventListener eventlistener) {
		if (XmlString.DEBUG_I) {
			XmlString.log(LOG_CLASS_NAME, "loadEventListener", (new StringBuilder("CodeThemeScript1Plug ")).append(codethemescript1plug).toString(),
					(new StringBuilder("EventDispatch_Base ")).append(eventdispatch_base).toString(),
					(new StringBuilder("Node ")).append(node).toString(),
					(new StringBuilder("EventItem_Base.EventListener ")).append(eventlistener).toString());
		}
		// A listener supplied by a caller is refused; this item only registers the one it creates.
		if (eventlistener != null) {
			return false;
		}
		EventListener indexListener = new EventListener(this);
		// The parent load runs with the new listener, and a failure there skips reading the index.
		if (!super.loadEventListener(codethemescript1plug, eventdispatch_base, node, indexListener)) {
			return false;
		}
		NamedNodeMap namednodemap = node.getAttributes();
		String value;
		if (namednodemap != null) {
			Node indexNode = namednodemap.getNamedItem("index");
			if (indexNode != null && (value = indexNode.getNodeValue()) != null) {
				// An unparsable index leaves mIndex_On false, so the listener still loads but
				// never changes the text.
				try {
					indexListener.mIndex = Integer.parseInt(value);
					indexListener.mIndex_On = true;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private class EventListener extends DrawItem_Base.EventListener {

		/**
		 * Value of the index attribute as written, before one is subtracted.
		 */
		private int mIndex;
		private boolean mIndex_On;

		private EventListener(EventItem_Base eventItem) {
			super(eventItem);
		}

		@Override
		public String toString() {
			if (XmlString.DEBUG_N) {
				XmlString.log(LOG_CLASS_NAME, "EventListener.toString");
			}
			// Prints null for the index when none was parsed.
			return (new StringBuilder(String.valueOf(super.toString()))).append("/mIndex:").append(mIndex_On ? Integer.valueOf(mIndex) : null).toString();
		}

    }
}
