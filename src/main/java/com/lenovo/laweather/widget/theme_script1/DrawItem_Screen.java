/*
 * Represents the whole screen: instead of building a view, it takes the parent ViewGroup as its
 * own view and tags that group with itself. Its event listener is a plain base listener, created
 * only when none is passed in.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.w3c.dom.Node;

class DrawItem_Screen extends DrawItem_Base {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Screen";
	
	// 构造函数，初始化成员变量
	DrawItem_Screen() {
		// 设备类型
		mType = "Screen";
	}

	@Override
	final void createView(View aView, ViewGroup aViewGroup, Context aContext, Resources aResources, LayoutInflater aLayoutInflater, CodeThemeScript1Plug aCodeThemeScript1Plug) {
		if(XmlString.DEBUG_I) XmlString
			.log(LOG_CLASS_NAME, "createView",  "View "+aView,  "ViewGroup "+aViewGroup,  "Context "+aContext,  "Resources "+aResources,  "LayoutInflater "+aLayoutInflater,  "CodeThemeScript1Plug "+aCodeThemeScript1Plug);
		// 屏幕直接使用父窗口作为本设备的窗口
		mView = aViewGroup;
		// Stores this item on the group under DATA_TAG_KEY so it can be fetched back from the
		// view. The superclass createView is not called, and aView is unused.
		mView.setTag(CodeThemeScript1Plug.DATA_TAG_KEY, this);
	}

	@Override
	final boolean loadEventListener(CodeThemeScript1Plug aCodeThemeScript1Plug, EventDispatch_Base aEventDispatch, Node aNode, EventItem_Base.EventListener aEventListener) {
		boolean lRet = false;
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadEventListener",  "CodeThemeScript1Plug "+aCodeThemeScript1Plug,  "EventDispatch_Base "+aEventDispatch,  "Node "+aNode,  "EventItem_Base.EventListener "+aEventListener);
		// A listener passed in by the caller makes this return false without loading anything.
		if(null==aEventListener) {
			EventItem_Base.EventListener lEventListener = new DrawItem_Base.EventListener(this);
			lRet = super.loadEventListener(aCodeThemeScript1Plug, aEventDispatch, aNode, lEventListener);
		}
		return lRet;
	}

}
