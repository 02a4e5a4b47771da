package com.lenovo.launcher.backup;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of a profile (.lbk): each record is a named list of string attributes. The record kinds
 * are inner classes here or top-level InfoFactory$X classes extending Info.
 */
public class InfoFactory {
	/**
	 * Shared instance that can serve as the enclosing factory, which every Info needs.
	 */
	public static final InfoFactory INSTANCE = new InfoFactory();

	/** A record: element name, attributes and a key. */
	public class Info {
		public String name = null;
		public List<Attribute> attrList = new ArrayList<Attribute>();
		/**
		 * Stays null until setKey is called.
		 */
		private String key = null;

		public void setKey(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Immutable name and value pair. Either may be null.
	 */
	public class Attribute {
		private final String name;
		private final String value;

		public Attribute(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getAttrName() {
			return name;
		}

		public String getAttrValue() {
			return value;
		}
	}

	public class ScreenInfo extends Info {
	}

	public class SettingInfo extends Info {
	}
}
