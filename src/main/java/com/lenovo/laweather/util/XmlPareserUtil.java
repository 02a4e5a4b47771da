/*
 * Returns the text of the first XML element whose tag name equals a key and whose first attribute
 * value equals a second key, reading from either a stream or a file path. A single shared instance
 * is created lazily by gatInstance. The path overload opens the file, delegates to the stream
 * overload and closes the file afterwards. A missing file, a failed open or a parse error all
 * yield null.
 */
package com.lenovo.laweather.util;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/***
 * 
 * 工具类，主要用来解析XML文档
 */
public class XmlPareserUtil {
	private final String TAG="sky";
	/**
	 * XmlParser的实例对象，用来兼容单实例模式
	 */
	private static XmlPareserUtil instance;

	/**
	 * 私有的构造函数
	 */
	private XmlPareserUtil() {

	}

	/**
	 * 用来获取一个XmlParser的实例，如果实例不存在，就新建一个，否则直接返回创建好的实例
	 * 
	 * @return
	 */
	public static XmlPareserUtil gatInstance() {
		// The instance is created on the first call, and later calls return the same object.
		if (instance == null) {
			instance = new XmlPareserUtil();
		}
		return instance;
	}

	/**
	 * 用来解析XML文档的方法，通过传入一个输入流作为XML文档的流， 然后再传入两个字符串参数作为查找的条件
	 * 
	 * @param xmlinput
	 *            ：XML文档的流文件
	 * @param key
	 *            ：查找条件，这里对应XML文档里面的元素节点的标签名字
	 * @param innerKey
	 *            ：查找的条件的进一步处理，对应XML文档里面元素节点的标签名字的属性
	 * @return
	 */
	public String parser(InputStream xmlinput, String key, String innerKey) {
		if(xmlinput==null){
			Log.e(TAG, "InputStream is null");
		}
		XmlPullParser parser = Xml.newPullParser();
		String infor = null;
		try {
			parser.setInput(xmlinput, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					// Only the first attribute is compared, whatever its name. For <item
					// name="city">...</item>, the key "item" and innerKey "city" match this
					// element.
					if (key.equals(parser.getName())) {
						String value = parser.getAttributeCount() > 0 ? parser.getAttributeValue(0) : null;
						if (innerKey.equals(value)) {
							// nextText returns the element's text and moves to its end tag. An
							// empty element gives an empty string, which is non-null and still
							// ends the search.
							infor = parser.nextText();
						}
					}
					break;
				}
				// The search stops at the first match, so later elements with the same tag and
				// attribute are ignored.
				if (infor != null) {
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			// infor is still null here, because the loop exits right after infor is set, before
			// any further read can throw.
			e.printStackTrace();
		}
		return infor;
	}

	
	/**
	 * 用于读取XML文件内容，根据响应的Key值获取到对应的文本内容
	 * 
	 * @param contentPath
	 *            ：XML文档的路径
	 * @param key：查找的key值
	 * @param innerKey
	 *            ： 查找的key值,这个是上面key值的属性
	 * @return
	 */
	public String parser(String contentPath, String key, String innerKey) {
		if (contentPath == null) {
			Log.e(TAG, "contentPath is null");
			return null;
		}

		String infor = null;
		File file = new File(contentPath);
		InputStream xmlinput = null;
		// A path that does not exist returns null without parsing.
		if (file.exists()) {
			try {
				xmlinput = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return null;
			}
			// The stream is closed in finally, even when parsing throws.
			try {
				infor = parser(xmlinput, key, innerKey);
			} finally {
				try {
					xmlinput.close();
				} catch (IOException e) {
					// 关闭失败不影响已解析的结果
				}
			}
		}
		return infor;

	}
}
