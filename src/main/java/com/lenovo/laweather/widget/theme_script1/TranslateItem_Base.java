/*
 * Holds one translation rule loaded from XML: a source string and, for each locale, the string to
 * use in its place. loadData reads the node's src attribute and its Language children. It reports
 * success only when src is non-empty and at least one Language with a non-empty locale was kept.
 * translate then maps a source string and a locale to the replacement, matching the locale either
 * exactly or as a substring.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class TranslateItem_Base {
    private static final String LOG_CLASS_NAME = "TranslateItem_Base";
    /**
     * Filled by loadData and never cleared, so loading the same object twice appends to the
     * earlier entries.
     */
    private ArrayList<Language> mLanguage = new ArrayList();
    private String mSrc;

    private class Language {
        private String mLocale;
        private String mSrc;

        public String toString() {
            if (XmlString.DEBUG_N) {
                XmlString.log(TranslateItem_Base.LOG_CLASS_NAME, "Animator.toString");
            }
            return new StringBuilder(String.valueOf(super.toString())).append("/mLocale:").append(this.mLocale).append("/mSrc:").append(this.mSrc).toString();
        }
    }

    public String toString() {
        if (XmlString.DEBUG_N) {
            XmlString.log(LOG_CLASS_NAME, "toString");
        }
        return new StringBuilder(String.valueOf(super.toString())).append("/mSrc:").append(this.mSrc).append("/mLanguage.size():").append(this.mLanguage.size()).toString();
    }

    final boolean loadData(CodeThemeScript1Plug codeThemeScript1Plug, Node node) {
        boolean result = false;
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "loadData", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);
        }
        NamedNodeMap attributes = node.getAttributes();
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "loadData", "namedNodeMap " + attributes);
        }
        if (attributes != null) {
            // Cleared only when the node has attributes; otherwise a value from an earlier load
            // stays and is checked below.
            this.mSrc = null;
            Node namedItem = attributes.getNamedItem("src");
            if (namedItem != null) {
                this.mSrc = namedItem.getNodeValue();
            }
        }
        if (!TextUtils.isEmpty(this.mSrc)) {
            NodeList nodeList = node.getChildNodes();
            if (XmlString.DEBUG_I) {
                XmlString.log(LOG_CLASS_NAME, "loadData", "nodeList " + nodeList);
            }
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Reuses the parameter variable for each child. Only children named "Language"
                    // are considered, so other nodes, such as text, are skipped.
                    node = nodeList.item(i);
                    if ("Language".equals(node.getNodeName())) {
                        Language loadLanguage = loadLanguage(codeThemeScript1Plug, node);
                        if (loadLanguage != null) {
                            this.mLanguage.add(loadLanguage);
                        }
                    }
                }
            }
            if (this.mLanguage.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null, so the entry is dropped, when locale is missing or empty. A missing src is
     * kept as null, and translate would then return null for that locale.
     */
    private Language loadLanguage(CodeThemeScript1Plug codeThemeScript1Plug, Node node) {
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "loadLanguage", "CodeThemeScript1Plug " + codeThemeScript1Plug, "Node " + node);
        }
        Language language = new Language();
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            language.mLocale = null;
            Node namedItem = attributes.getNamedItem("locale");
            if (namedItem != null) {
                language.mLocale = namedItem.getNodeValue();
            }
            language.mSrc = null;
            namedItem = attributes.getNamedItem("src");
            if (namedItem != null) {
                language.mSrc = namedItem.getNodeValue();
            }
        }
        if (!TextUtils.isEmpty(language.mLocale)) {
            return language;
        }
        return null;
    }

    /**
     * Returns null unless src equals the loaded source exactly, and the first matching entry in
     * document order wins. With entries "zh" then "zh_CN" and locale "zh_CN", a call with
     * fullMatch false returns the "zh" entry's text because "zh_CN" contains "zh". A call with
     * fullMatch true returns the "zh_CN" entry's text.
     */
    String translate(String locale, String src, boolean fullMatch) {
        if (XmlString.DEBUG_I) {
            XmlString.log(LOG_CLASS_NAME, "translate", "String " + locale, "String " + src, "boolean " + fullMatch);
        }
        if (this.mSrc.equals(src)) {
            Iterator it;
            Language language;
            if (fullMatch) {
                it = this.mLanguage.iterator();
                while (it.hasNext()) {
                    language = (Language) it.next();
                    if (locale.equals(language.mLocale)) {
                        return language.mSrc;
                    }
                }
            } else {
                it = this.mLanguage.iterator();
                while (it.hasNext()) {
                    language = (Language) it.next();
                    if (locale.contains(language.mLocale)) {
                        return language.mSrc;
                    }
                }
            }
        }
        return null;
    }
}
