/*
 * Callback the hosting fragment implements to receive a tapped keyword or a clear request.
 */
package com.lenovo.launcher.search2.adapter;

public abstract interface SearchEntryPreWordAdapter$SetKeyWordListener {

    public abstract void setKeyWord(String keyword);

    public abstract void deleteKeyWords();
}
