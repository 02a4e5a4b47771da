/*
 * Base for event items that register listeners on an event dispatcher. loadEventListener reads a
 * listener's p1 and p2 keys from a node's attributes, reading only the keys the dispatcher has
 * switched on. It then adds the listener to that dispatcher, and dispatch later calls dealEvent
 * with the dispatcher and the matching listener. The dispatcher's _On flags must therefore be set
 * before its listeners are loaded.
 */
package com.lenovo.laweather.widget.theme_script1;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class EventItem_Base {
    private static final String LOG_CLASS_NAME = "EventItem_Base";

    abstract void dealEvent(EventDispatch_Base eventDispatch_Base, EventListener eventListener);

    boolean loadData(CodeThemeScript1Plug codeThemeScript1Plug, Node node) {
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);
        }
        // The child list is read only for logging; this base version accepts any node and always
        // returns true.
        NodeList nodeList = node.getChildNodes();
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList " + nodeList);
        }
        return true;
    }

    /**
     * Returns false without registering anything when the listener or dispatcher is null or the
     * node has no attribute map.
     */
    boolean loadEventListener(CodeThemeScript1Plug codeThemeScript1Plug, EventDispatch_Base eventDispatch_Base, Node node, EventListener eventListener) {
        boolean result = false;
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "loadEventListener", "CodeThemeScript1Plug " + codeThemeScript1Plug, "EventDispatch_Base " + eventDispatch_Base, "Node " + node, "EventItem_Base.EventListener " + eventListener);
        }
        if (eventListener != null && eventDispatch_Base != null) {
            NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                Node item;
                String nodeValue;
                if (eventDispatch_Base.mP1_On) {
                    // Reset to 0 first, so a missing or unparsable p1 leaves 0. For example,
                    // p1="7" gives 7, while p1="x" prints the NumberFormatException and keeps 0;
                    // p2 is handled the same way.
                    eventListener.mP1 = 0;
                    item = attributes.getNamedItem("p1");
                    if (item != null) {
                        nodeValue = item.getNodeValue();
                        if (nodeValue != null) {
                            try {
                                eventListener.mP1 = Integer.parseInt(nodeValue);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (eventDispatch_Base.mP2_On) {
                    eventListener.mP2 = 0;
                    item = attributes.getNamedItem("p2");
                    if (item != null) {
                        nodeValue = item.getNodeValue();
                        if (nodeValue != null) {
                            try {
                                eventListener.mP2 = Integer.parseInt(nodeValue);
                            } catch (NumberFormatException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
                // Registered even when a key fell back to 0, so such a listener is reached only by
                // dispatchers whose enabled key is also 0.
                eventDispatch_Base.addEventListener(eventListener);
                result = true;
            }
        }
        return result;
    }

    /**
     * Non-static inner class. dispatch calls dealEvent on mEventItem, which is set from the
     * constructor argument, not on the enclosing instance.
     */
    class EventListener {
        EventItem_Base mEventItem;
        int mP1;
        int mP2;

        EventListener(EventItem_Base eventItem_Base) {
            this.mEventItem = eventItem_Base;
        }

        public String toString() {
            if (XmlString.DEBUG_N) {
                XmlString.log(LOG_CLASS_NAME, "EventListener.toString");
            }
            return new StringBuilder(String.valueOf(super.toString())).append("/mP1:").append(this.mP1).append("/mP2:").append(this.mP2).toString();
        }
    }
}
