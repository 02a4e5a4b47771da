/*
 * Holds one event's parameters and the listeners registered for it, and passes the event to each
 * listener whose keys match. Each value has an _On flag; when the flag is off, toString prints the
 * value as null and dispatch does not filter on it. Listeners arrive through addEventListener, and
 * dispatch calls dealEvent on the EventItem_Base that owns each matching listener.
 */
package com.lenovo.laweather.widget.theme_script1;

import java.util.ArrayList;

abstract class EventDispatch_Base {
    private static final String LOG_CLASS_NAME = "EventDispatch_Base";
    int mP1;
    boolean mP1_On;
    int mP2;
    boolean mP2_On;
    float mT;
    boolean mT_On;
    String mType;
    float mXA;
    float mXR;
    boolean mXYA_On;
    boolean mXYR_On;
    float mYA;
    float mYR;
    /**
     * Kept in registration order with no duplicate check, so a listener added twice gets dealEvent
     * twice for each dispatch.
     */
    ArrayList<EventItem_Base.EventListener> mEventListener = new ArrayList();

    public String toString() {
        Float f = null;
        if (XmlString.DEBUG_N) {
            XmlString.log(LOG_CLASS_NAME, "toString");
        }
        StringBuilder append = new StringBuilder(String.valueOf(super.toString())).append("/mType:").append(this.mType).append("/mEventListener.size():").append(this.mEventListener.size()).append("/mP1:").append(this.mP1_On ? Integer.valueOf(this.mP1) : null).append("/mP2:").append(this.mP2_On ? Integer.valueOf(this.mP2) : null).append("/mT:").append(this.mT_On ? Float.valueOf(this.mT) : null).append("/mXA:").append(this.mXYA_On ? Float.valueOf(this.mXA) : null).append("/mYA:").append(this.mXYA_On ? Float.valueOf(this.mYA) : null).append("/mXR:").append(this.mXYR_On ? Float.valueOf(this.mXR) : null).append("/mYR:");
        if (this.mXYR_On) {
            f = Float.valueOf(this.mYR);
        }
        return append.append(f).toString();
    }

    void dispatch() {
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "dispatch");
        }
        for (EventItem_Base.EventListener eventListener : this.mEventListener) {
            // A key filters only when its flag is on. With mP1_On true and mP1 set to 3, a
            // listener whose mP1 is 3 is called and one with 5 is skipped. If mP2_On is false, mP2
            // is ignored.
            if (!(eventListener == null || ((this.mP1_On && this.mP1 != eventListener.mP1) || (this.mP2_On && this.mP2 != eventListener.mP2)))) {
                eventListener.mEventItem.dealEvent(this, eventListener);
            }
        }
    }

    void addEventListener(EventItem_Base.EventListener eventListener) {
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "addEventListener", "EventItem_Base.EventListener " + eventListener);
        }
        if (eventListener != null) {
            this.mEventListener.add(eventListener);
        }
    }
}
