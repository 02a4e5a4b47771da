package com.lenovo.launcher.widgets;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a text into tokens and gives the Chinese characters their pinyin, e.g. "北京" gives the
 * PINYIN tokens 北/BEI and 京/JING. Runs of Latin letters and digits stay one LATIN token, and
 * any other character is an UNKNOWN token of its own. Spaces only separate tokens.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The characters of the text this token stands for. */
        public String source;
        /** The pinyin in upper case for PINYIN tokens, otherwise the source. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        // "Han-Latin" gives pinyin with tone marks, and "Latin-ASCII" turns them into plain
        // letters. The syllables are separated by spaces.
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // A null or empty input gives an empty list.
        if (input == null) {
            return tokens;
        }
        int length = input.length();
        int i = 0;
        while (i < length) {
            char c = input.charAt(i);
            int end = i + 1;
            // Characters outside these two blocks, including each half of a surrogate pair, are
            // not hanzi here and become UNKNOWN tokens.
            if (isHanzi(c)) {
                while (end < length && isHanzi(input.charAt(end))) {
                    end++;
                }
                addPinyinTokens(tokens, input.substring(i, end));
            } else if (isLatin(c)) {
                while (end < length && isLatin(input.charAt(end))) {
                    end++;
                }
                String latin = input.substring(i, end);
                tokens.add(new Token(Token.LATIN, latin, latin));
            } else if (!Character.isWhitespace(c)) {
                String other = String.valueOf(c);
                tokens.add(new Token(Token.UNKNOWN, other, other));
            }
            i = end;
        }
        return tokens;
    }

    /**
     * The run is converted as a whole, so that words with a fixed reading get it; when the result
     * does not give one syllable per character each character is converted alone.
     */
    private void addPinyinTokens(ArrayList<Token> tokens, String run) {
        // For example, "北京" gives "bei jing": two syllables for two characters, so each character
        // takes its own syllable.
        String[] syllables = transliterate(run).split(" ");
        for (int i = 0; i < run.length(); i++) {
            String source = String.valueOf(run.charAt(i));
            String target = syllables.length == run.length() ? syllables[i]
                    : transliterate(source);
            // Locale.US keeps the upper-casing independent of the device locale, such as the
            // Turkish dotted I.
            tokens.add(new Token(Token.PINYIN, source, target.toUpperCase(Locale.US)));
        }
    }

    private String transliterate(String text) {
        // One instance is shared by all callers, so calls on it are serialized.
        synchronized (mTransliterator) {
            return mTransliterator.transliterate(text).trim();
        }
    }

    private static boolean isHanzi(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
    }

    private static boolean isLatin(char c) {
        // Only ASCII letters and digits count, so accented Latin letters become UNKNOWN tokens.
        return c < 128 && Character.isLetterOrDigit(c);
    }
}
