/*
 * Holds a list of images read from Image child nodes and shows one at a time in an ImageView.
 * loadData collects up to mImageNumMax bitmaps in document order. createView turns them into
 * drawables and builds the view showing the first, and updateContent later switches the image by
 * position or hides the view. Subclasses set mImageNumMax in their constructors; left at 0, no
 * image is loaded.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// 按索引显示多张图片之一，包含图片 Drawable 列表
class DrawItem_Image_Multi extends DrawItem_Base {
	// 打印类名、方法、输入、输出参数等信息
	private static final String LOG_CLASS_NAME = "DrawItem_Image_Multi";

	// 图片 Bitmap 数组，用来保存加载的所有 Bitmap 图像
	private ArrayList<Bitmap> mBitmap = new ArrayList<Bitmap>();
	// 图片 Bitmap 转化的图片 BitmapDrawable 集合对象
	private ArrayList<BitmapDrawable> mBitmapDrawable;
	// 最大图片 ImageDrawable 数量
	int mImageNumMax = 0;

	// 子类构造函数，设置子类变量后，调用父类函数
	DrawItem_Image_Multi() {
		// 设备类型
		mType = "ImageMulti";
	}

	@Override
	public String toString() {
		if(XmlString.DEBUG_N) XmlString.log(LOG_CLASS_NAME, "toString");
		return super.toString()
			+"/mImageNumMax:"+mImageNumMax
			+"/mBitmap.size():"+mBitmap.size();
	}

	// 设备管理器加载图片等外部数据，保存在设备管理器内部
	// 参数1：设备管理器对象，作为加载器
	// 参数2： XML 的当前节点
	@Override
	final boolean loadData(CodeThemeScript1Plug aCodeThemeScript1Plug, Node aNode) {
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData",  "CodeThemeScript1Plug "+aCodeThemeScript1Plug,  "Node "+aNode);
		boolean lRet = false;

		if(super.loadData(aCodeThemeScript1Plug, aNode)) {
			NodeList lNodeList = aNode.getChildNodes();
			if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList "+ lNodeList);

			if (lNodeList!=null) {
				for (int nodecount = 0 ; nodecount < lNodeList.getLength(); nodecount++) {
					Node screenCnode = lNodeList.item(nodecount);
					if("Image".equals(screenCnode.getNodeName())) {
						// The cap is checked before loading. With mImageNumMax 10 and twelve Image
						// nodes, only the first ten are kept; at 0 the loop stops at the first
						// Image.
						if(mBitmap.size()>=mImageNumMax)
							break;
						Bitmap lBitmap = null;
						NamedNodeMap LSrcAttributes = screenCnode.getAttributes();
						Node lSrcNode = null;
						if(LSrcAttributes!=null) {
							lSrcNode = LSrcAttributes.getNamedItem("src");
							if(lSrcNode!=null) {
								String lSrcValue = lSrcNode.getNodeValue();
								if(lSrcValue!=null) {
									lBitmap = aCodeThemeScript1Plug.getBitmap(lSrcValue);
								}
							}
						}
						// A missing src or an unresolved bitmap still adds a null entry, so
						// positions keep matching the order of Image nodes.
						mBitmap.add(lBitmap);
					}
				}
			}
			// Success depends only on the superclass load, not on how many images were found.
			lRet = true;
		}
		return lRet;
	}

	// 设备创建窗口期间创建一个子实例
	@Override
	void createView(View aView, ViewGroup aViewGroup, Context aContext, Resources aResources, LayoutInflater aLayoutInflater, CodeThemeScript1Plug aCodeThemeScript1Plug) {
		if(XmlString.DEBUG_I) XmlString
			.log(LOG_CLASS_NAME, "createView",  "View "+aView,  "ViewGroup "+aViewGroup,  "Context "+aContext,  "Resources "+aResources,  "LayoutInflater "+aLayoutInflater,  "CodeThemeScript1Plug "+aCodeThemeScript1Plug);
		// 创建 ImageView 作为本设备的窗口
		ImageView lImageView = new ImageView(aContext);
		// 转换 Bitmap 列表至 BitmapDrawable 列表保存
		mBitmapDrawable = new ArrayList<BitmapDrawable>(mBitmap.size());
		// Null bitmaps stay null in the drawable list, keeping positions aligned. The list is
		// filled before the view is handed to the superclass.
		for(Bitmap lBitmap:mBitmap) {
			if(lBitmap==null)
				mBitmapDrawable.add(null);
			else
				mBitmapDrawable.add(new BitmapDrawable(aResources, lBitmap));
		}
		if(mBitmapDrawable.size()>0) {
			lImageView.setImageDrawable(mBitmapDrawable.get(0));
		}
		// The new ImageView, not aView, is passed up, so any view given by the caller is ignored.
		super.createView(lImageView, aViewGroup, aContext, aResources, aLayoutInflater, aCodeThemeScript1Plug);
	}

	@Override
	boolean loadEventListener(CodeThemeScript1Plug aCodeThemeScript1Plug, EventDispatch_Base aEventDispatch, Node aNode, EventItem_Base.EventListener aEventListener) {
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "loadEventListener",  "CodeThemeScript1Plug "+aCodeThemeScript1Plug,  "EventDispatch_Base "+aEventDispatch,  "Node "+aNode,  "EventItem_Base.EventListener "+aEventListener);
		// A null listener is replaced with a plain base listener, so the superclass always
		// receives one, while subclasses pass their own richer listener.
		return super.loadEventListener(aCodeThemeScript1Plug, aEventDispatch, aNode, aEventListener==null ? new DrawItem_Base.EventListener(this) : aEventListener);
	}
	
	// 刷新绘图，选择特定的图片显示在这个 ImageView 中，索引为 -1 时隐藏
	final void updateContent(int aIndex) {
		if(XmlString.DEBUG_I) XmlString.log(LOG_CLASS_NAME, "updateContent11", "int "+aIndex);
		Log.d("QING", "updateContent11  index:" + aIndex);
		// 窗口存在时更新
		if(mView!=null) {
			Log.d("QING", "mView != null");
			// INVISIBLE hides the image while the view keeps its layout space.
			if(aIndex==-1){
				mView.setVisibility(View.INVISIBLE);
				Log.d("QING", "Set to not show AM PM");
			}
			// 显示指定索引的图片
			else {
				int lDrawableNum = mBitmapDrawable.size();
				// With no drawables the call does nothing, and a hidden view stays hidden.
				if(lDrawableNum>0) {
					// 得到选定的图片索引，手工裁剪到有效范围，否则容易出错
					aIndex = Math.max(0, Math.min(mImageNumMax-1, aIndex));
					// Clamps first to the cap, then to the drawables loaded. With a cap of 10 and
					// four drawables, index 7 stays 7 and then becomes 3, showing the fourth
					// image; any negative value other than -1 becomes 0.
					aIndex = Math.max(0, Math.min(lDrawableNum-1, aIndex));
					if(mView.getVisibility()!=View.VISIBLE)
						mView.setVisibility(View.VISIBLE);
					((ImageView)mView).setImageDrawable(mBitmapDrawable.get(aIndex));
				}
			}
		}
	}
}
