package com.lenovo.launcher.theme.event;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;

import java.util.List;

/**
 * Posted on the EventBus by a loader each time its content changes: a snapshot of the items it
 * holds, tagged with the loader's content type so that each screen takes only its own.
 */
public class EventContent {
    /**
     * Holds the list passed in, not a copy, so later changes made by the poster show through.
     */
    public final List<Content> mContentList;
    public final Manager.ContentType mContentType;

    public EventContent(List<Content> contentList, Manager.ContentType type) {
        mContentList = contentList;
        mContentType = type;
    }
}
