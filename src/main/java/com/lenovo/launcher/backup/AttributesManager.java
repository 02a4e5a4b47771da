package com.lenovo.launcher.backup;

/**
 * Looks up record attributes by name.
 */
public class AttributesManager {
	public AttributesManager() {
	}

	/** The profile is not needed for the lookup; the form is kept for the reloaders. */
	public AttributesManager(InfoFactory$ProfileInfo profile) {
	}

	/**
	 * The first attribute of that name; a missing one gives an attribute with a null value.
	 */
	public InfoFactory.Attribute getAttributeByName(InfoFactory.Info info, String name) {
		// info.attrList must not be null, and neither may name.
		for (InfoFactory.Attribute attr : info.attrList) {
			if (name.equals(attr.getAttrName())) {
				return attr;
			}
		}
		// Never returns null, so callers can call getAttrValue() without checking first.
		return InfoFactory.INSTANCE.new Attribute(name, null);
	}
}
