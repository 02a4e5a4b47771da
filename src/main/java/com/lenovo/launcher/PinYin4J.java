/*
 * Turns an app title into searchable spellings: letter, digit and Chinese-character tokens, with
 * each Chinese character expanded into its pinyin readings, then sets of initials and full
 * spellings, plus phone-keypad digit keys. get splits the title into Token objects, and getPinyin1
 * hands each token's candidate strings to paiLie, which builds every cross-row combination.
 * getPinYin and getNumberLookupKeys turn those combinations into upper-case search strings and,
 * through mappings, digit strings. Dots inside a spelling mark syllable boundaries, so suffixes
 * can be cut at each syllable. retrievePinYin queues AppInfo objects for one low-priority
 * background thread, which stores the tokens, number keys and spellings back on each AppInfo.
 */
package com.lenovo.launcher;

import android.util.Pair;

import com.lenovo.appfeature.LenovoAppFeature;
import com.lenovo.launcher.customui.Debug;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinYin4J {
	/**
	 * getToken uses this to test whether a Han character sorts between the two pinyin bounds in
	 * Chinese collation order.
	 */
	private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);
    private static String TAG = "PinYin4J";
	/**
	 * Characters from 256 up to just below this value become UNKNOWN tokens; from this value on
	 * they are checked against the collator bounds.
	 */
	private static final char FIRST_UNIHAN = 0x3400;
    private static final String FIRST_PINYIN_UNIHAN = "\u963F";
    private static final String LAST_PINYIN_UNIHAN = "\u84D9";

	/**
	 * Maps each keypad key to the characters it accepts. Each character appears in at most one
	 * value, so HashMap iteration order does not change which key is chosen. Example: "WEI.XIN"
	 * becomes "934.946".
	 */
	public static final HashMap<String, String> mappings = new HashMap<String, String>();
	static {
	  mappings.put("0", "0");
	  mappings.put("1", "1");
	  mappings.put("2", "ABC2");
	  mappings.put("3", "DEF3");
	  mappings.put("4", "GHI4");
	  mappings.put("5", "JKL5");
	  mappings.put("6", "MNO6");
	  mappings.put("7", "PQRS7");
	  mappings.put("8", "TUV8");
	  mappings.put("9", "WXYZ9");
	  mappings.put(".", ".");
	}
    
    /**
     * Joins the entries with "\n" between them and none after the last, in the set's iteration
     * order; an empty set gives "".
     */
    public String makeStringByStringSet(Set<String> stringSet){
    	StringBuilder sb = new StringBuilder();
    	int i=0;
    	for(String s : stringSet){
    		if(i==stringSet.size()-1){
    			sb.append(s);
    		}else{
    			sb.append(s+"\n");
    		}
    		i++;
    	}
    	return sb.toString();
    }
	/**
	 * Passing null tokens makes the three-argument versions tokenize the title with get.
	 */
	public LinkedHashMap<Integer, Set<Pair<Integer, String>>> getNumberLookupKeys(String appName){
		return getNumberLookupKeys(appName, null);
	}
	public ArrayList<String> getPinYin(String appName){
		return getPinYin(appName, null);
	}
    /**
     * Works per character rather than per token and returns key 1 for the combinations of initials
     * (temp1) and key 2 for the full spellings with dot separators (temp). Only characters in
     * 4E00–9FA5 are expanded through PinyinHelper; isDot records whether the previous item already
     * ended in a dot, and isChange whether it was not a lower-case letter.
     */
    public LinkedHashMap<Integer,Set<String>> getPinyin(String src,boolean v){
    	 char[] srcChar = src.toCharArray();
    	 boolean isDot = false; 
    	 boolean isChange = false;
    	 String[][] temp1 = new String[src.length()][];
         String[][] temp = new String[src.length()][];  
         for(int i=0; i<srcChar.length;i++){  
        	 char c = srcChar[i];  
             if(String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")){ 
            	  isChange = true;
                  String[] t = PinyinHelper.getUnformattedHanyuPinyinStringArray(c,v);  
                  temp[i]=new String[t.length];  
                  temp1[i] = new String[t.length];
                  for (int j = 0; j < t.length; j++) {
                	  
                	  temp1[i][j] =  t[j].substring(0, 1);
                	  // Because i never equals srcChar.length, any item after the first whose
                	  // predecessor has no trailing dot gets a leading dot; otherwise it gets a
                	  // trailing dot unless it is last. For three characters with readings a, b
                	  // and c, this gives "a.", "b." and "c", which join to "a.b.c".
                	  if(i!=srcChar.length&&i!=0&&!isDot){
                		  temp[i][j] = "."+t[j].substring(0, t[j].length());
                		  isDot = false;
                	  }else if(i!=srcChar.length-1){
                		  temp[i][j] = t[j].substring(0, t[j].length())+".";
                		  isDot = true;
                	  }else{
                		  temp[i][j] = t[j].substring(0, t[j].length());
                		  isDot = false;
                	  }
                 } 
             }else if(c >= 'a' && c <= 'z'){  
            	 // A lower-case letter adds an initial only at the start of the title, or right
            	 // after a non-lower-case character that is not A–Z. "ab" gives "a", "Ab" gives
            	 // "A", and "3d" gives "3d".
            	 if(i == 0){
            		 temp1[i] = new String[]{String.valueOf(srcChar[i])} ;  
            	 }else{
            		 if(isChange&&(srcChar[i-1]<'A'||srcChar[i-1]>'Z')){
                		 temp1[i] = new String[]{String.valueOf(srcChar[i])} ;  
                	 }else{
                		 temp1[i] = new String[]{""} ; 
                	 } 
            	 }
            	 isChange = false;
                 // Lower-case letters join their neighbours without a dot, so a run like "abc"
                 // stays one syllable.
                 temp[i] = new String[]{String.valueOf(srcChar[i])} ;  
                 isDot = false;
            }else if(c >= 'A' && c <= 'Z' || c >= '0'&&  c <= '9'){
            	isChange = true;
            	temp1[i] = new String[]{String.valueOf(srcChar[i])} ;
            	if(i!=srcChar.length&&i!=0&&!isDot){
          		  temp[i] = new String[]{"."+String.valueOf(srcChar[i])};
          		  isDot = false;
          	  }else if(i!=srcChar.length-1){
          		  temp[i] = new String[]{String.valueOf(srcChar[i])+"."};
          		  isDot = true;
          	  }else{
          		  temp[i] = new String[]{String.valueOf(srcChar[i])} ;  
          		  isDot = false;
          	  }
            }else{
            	isChange = true;
            	temp1[i] = new String[]{""} ;
            	// Other characters add no initial. Inside the title, a character other than '.'
            	// that follows an item without a trailing dot becomes a lone dot separator; a
            	// literal '.' is kept; anything else adds nothing.
            	if(i!=srcChar.length-1&&i!=0&&!isDot&&c!='.'){
          		 temp[i] = new String[]{"."};
          		  isDot = true;
          	  }else if(c=='.'){
          		  temp[i] = new String[]{String.valueOf(srcChar[i])};
          		  isDot = true;
          	  }else{
          			  temp[i] = new String[]{""};
          	  		  isDot = false;
          	  }
            } 
         } 
         String[] pingyinArray = paiLie(temp);
         Set<String> set = array2Set(pingyinArray);
         
        String[] fullNameArray = paiLie(temp1);
 	    Set<String> set1 =  array2Set(fullNameArray);
 	    
 	    LinkedHashMap<Integer,Set<String>> map=new LinkedHashMap<Integer,Set<String>> ();
 	    
 	    map.put(1, set1);
 	    map.put(2, set);
        return map; 
    }
    
    // Builds every combination that takes one entry from each row
    public  String[] paiLie(String[][] temp) {  
        String[] result = null;  
        int curNum = 1;  
        int maxCount = 1;  
        int i = 0;  
        while (i < temp.length) {  
            maxCount *= temp[i].length;  
            i++;  
        }  
        i = 0;  
        result = new String[maxCount];  
        while (i < maxCount) {  
            String curResult = "";  
            int j = 0;  
            curNum = 1;  
            while (j < temp.length) {  
                curNum *= temp[j].length;  
                curResult = curResult  
                        + temp[j][(i / (maxCount / curNum) % temp[j].length)];  
                j++;  
            }  
            // Adjacent items that both carry a dot would otherwise leave ".." in the result.
            curResult = curResult.replace("..", ".");
            result[i] = curResult;  
            i++;  
        }  
        return result;	  
    }	
    /**
     * Duplicate combinations collapse here, and their order is lost.
     */
    public static <T> Set<T> array2Set(T[] a){  
        Set<T> set=new HashSet<T>(Arrays.asList(a));  
        return set;  
    }  
	public LinkedHashMap<Integer,Set<String>> getPinyin1(String src,boolean v){
		return getPinyin1(src,v,null);
	}
	/**
	 * One unit of a title. source holds the original text and target its candidate spellings, and
	 * position is the index of the token's first character in the title. Targets built by
	 * addToken, and pinyin readings, end in a dot that serves as a syllable boundary.
	 */
	public static class Token{
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;
        public static final String SEPARATOR = " ";
        public String source;
        public String [] target;
        public int type;
        public int position;
        public Token() {
        }
        public Token(int type,String source,String [] target){
        	this.type = type;
        	this.source = source;
        	this.target = target;
        }
        public Token(int type,String source,String [] target,int position){
        	this.type = type;
        	this.source = source;
        	this.target = target;
        	this.position = position;
        }
	    
	}
	/**
	 * Splits a title into tokens, and a null title gives an empty list. Example: "QQ Music" gives
	 * "Q", "Q " and "Music", with targets "Q.", "Q." and "Music.".
	 */
	public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        int inputLength = (input == null) ? 0 : input.length();
        StringBuilder sb = new StringBuilder();
        int tokenType = Token.LATIN;
        boolean lastWasWhiteSpace = false;
        int position = 0;
        
        for (int i = 0; i < inputLength; i++) {
            final char character = input.charAt(i);
            // Separators are kept inside the current token so its source stays intact, and they
            // force the next character to start a new token. They are dropped at the very start
            // and directly after a pinyin token, where sb is empty.
            if ((character ==  ' ')
                    || (character == '.')
                    || (character == '_')
                    || (character == '-')) {
                // Ends current token
                if (sb.length() > 0) {
                    // Keep the white space
                    sb.append(character);
                    lastWasWhiteSpace = true;
                }
            } else if (character < 256) { // Latin character set
                // A new Latin token starts after a non-Latin token, at each upper-case letter
                // (splitting camel case), after a separator, and at each digit, so every digit
                // stands alone.
                if (tokenType != Token.LATIN
                        || Character.isUpperCase(character)
                        || lastWasWhiteSpace
                        || (character < ':' && character > '/')) {
                	lastWasWhiteSpace = false;
                    // New token. Ends the current one that was not latin chars
                    if (sb.length() > 0) {
                        addToken(sb, tokens, tokenType,position);
                    }
                }
                tokenType = Token.LATIN;
                if(sb.length() == 0){
                	position = i;
                }
                
                // Collect the LATIN char
                sb.append(character);
            } else if (character < FIRST_UNIHAN) { // Unknown, non UNI-Hans character set
                if (tokenType != Token.UNKNOWN || lastWasWhiteSpace) {
                	lastWasWhiteSpace = false;
                    // New token. Ends the current one
                    if (sb.length() > 0) {
                        addToken(sb, tokens, tokenType,position);
                    }
                }
                tokenType = Token.UNKNOWN;
                if(sb.length() == 0){
                	position = i;
                }
                // Collect the non hans
                sb.append(character);
            } else { // From this point this is all UNI-Hans set
                // A Han character inside the collator bounds becomes a token of its own, carrying
                // all its readings. A Han character outside the bounds is treated like other
                // unknown text and grouped into a run.
                Token token = getToken(character);
                token.position = i;
                if (token.type == Token.PINYIN) {
                	lastWasWhiteSpace = false;
                    // A pinyin token per character. Ends the current one
                    if (sb.length() > 0) {
                        addToken(sb, tokens, tokenType,position);
                    }
                    // Add the pinyin token
                    tokens.add(token);
                    tokenType = Token.PINYIN;
                } else {
                    if (tokenType != token.type || lastWasWhiteSpace) {
                    	lastWasWhiteSpace = false;
                        // New token. Ends current
                        if (sb.length() > 0) {
                            addToken(sb, tokens, tokenType,position);
                        }
                    }
                    tokenType = token.type;
                    if(sb.length() == 0){
                    	position = i;
                    }
                    // Collect
                    sb.append(character);
                }
            }
        }
        // Flushes the last pending token so trailing text is not lost.
        if (sb.length() > 0) {
            addToken(sb, tokens, tokenType,position);
        }
        return tokens;
    }
    /**
     * The target is the source with spaces, dots, underscores and hyphens removed, plus a trailing
     * dot. "Q " becomes "Q.". Clearing sb lets the caller reuse the builder for the next token.
     */
    private void addToken(StringBuilder sb, ArrayList<Token> tokens, int tokenType,int position) {
		String str = sb.toString();
		tokens.add(new Token(tokenType, str, new String[] { (str.replace(" ", "").replace(".", "").replace("-", "").replace("_", ""))+"."	}
		  ,position));
		sb.setLength(0);
	}
	/**
	 * Sorts one character into LATIN, UNKNOWN or PINYIN. Only a character that the collator places
	 * between FIRST_PINYIN_UNIHAN and LAST_PINYIN_UNIHAN (both inclusive) gets pinyin targets:
	 * each reading from PinyinHelper with a dot appended.
	 */
	public Token getToken(char character) {
        Token token = new Token();
        int cmp = 0;
        final String str = Character.toString(character);
        token.source = str;
        if (character < 256) {
            token.type = Token.LATIN;  // ASCII chars
            token.target = new String [] {str};
        } else if (character < FIRST_UNIHAN) {  // Unknown latin
            token.type = Token.UNKNOWN;
            token.target = new String [] {str};
        } else {
            cmp = COLLATOR.compare(str, FIRST_PINYIN_UNIHAN);
            if (cmp < 0) { // Non pinyin
                token.type = Token.UNKNOWN;
                token.target = new String [] {str};
            } else {
                if (cmp == 0) {  // The first
                    token.type = Token.PINYIN;
                } else {
                    cmp = COLLATOR.compare(str, LAST_PINYIN_UNIHAN);
                    if (cmp > 0) { // Non pinyin
                        token.type = Token.UNKNOWN;
                        token.target = new String [] {str};
                        return token;
                    } else if (cmp == 0) { // The last
                        token.type = Token.PINYIN;
                    } else {
                        token.type = Token.PINYIN;
                    }
                }
                
                token.type = Token.PINYIN;
                String[] t = PinyinHelper.getUnformattedHanyuPinyinStringArray(character, false);
                for(int i= 0;i<t.length;i++){
                	t[i] = t[i]+".";
                }
                token.target =  t;
            }
        }
        return token;
    }
  
	/**
	 * Each token becomes one row for paiLie; temp holds the full targets, and temp1 holds the
	 * first character of each target as its initial. Targets are never empty, so substring(0, 1)
	 * always finds a character. For "QQ Music", key 1 gets "QQM" and key 2 gets "Q.Q.Music.".
	 */
	public LinkedHashMap<Integer,Set<String>> getPinyin1(String src,boolean v,ArrayList<Token> tokens){
 		if(tokens==null)
 			tokens = get(src); 
 		String[][] temp = new String[tokens.size()][]; 
 		String[][] temp1 = new String[tokens.size()][];
 		for (int i = 0; i < tokens.size(); i++) {
 			temp[i] =  tokens.get(i).target;
 			temp1[i] = new String[ temp[i].length];
 			for (int j = 0; j < temp[i].length; j++) {
 				temp1[i][j] =  temp[i][j].substring(0, 1);
 			}
		}
		 
        String[] pingyinArray = paiLie(temp);
        Set<String> set = array2Set(pingyinArray);
        String[] fullNameArray = paiLie(temp1);
	    Set<String> set1 =  array2Set(fullNameArray);
	    LinkedHashMap<Integer,Set<String>> map=new LinkedHashMap<Integer,Set<String>> ();
	    map.put(1, set1);
	    map.put(2, set);
	    return map; 
	}
	
    /**
     * Builds a list in this order: the raw title; each initials combination in upper case; then,
     * for each full spelling, the whole spelling without dots followed by the suffix that starts
     * at each later syllable. "QQ Music" gives "QQ Music", "QQM", "QQMUSIC", "QMUSIC" and "MUSIC".
     * The list can hold duplicates.
     */
    public ArrayList<String> getPinYin(String appName, ArrayList<Token> tokens){
		System.currentTimeMillis();
        LinkedHashMap<Integer, Set<String>> mPingYing =
        	getPinyin1(appName,true,tokens);
        ArrayList<String> mShortPingYings = new ArrayList<String>();
        mShortPingYings.add(appName);
        Iterator<Map.Entry<Integer, Set<String>>> iterPingYing = mPingYing.entrySet().iterator();
        while(iterPingYing.hasNext()){
        	Map.Entry<Integer, Set<String>> entry1 = iterPingYing.next();
        	int key = entry1.getKey();
        	Set<String> value = entry1.getValue();
        	// The LinkedHashMap keeps insertion order, so initials are always added before full
        	// spellings.
        	if(key==1){
                for(String str :value){
                	String temp = str.toString().toUpperCase();
                	mShortPingYings.add(temp);
                }
        	}else if(key==2){
                for(String str :value){
                	String temp = str.toString().toUpperCase();
                	mShortPingYings.add(temp.replaceAll("\\.", ""));
                	// String.split drops trailing empty strings, so the final dot adds no empty
                	// suffix.
                	String[] strSp = temp.split("\\.");
                	for(int i=1 ;i<strSp.length;i++){
                		String strSp_1 = "";
                		for(int j=i ;j<strSp.length;j++){
                			strSp_1 += strSp[j];
                		}
            			mShortPingYings.add(strSp_1);
                	}
                }
        	}
        }
        for(int i=0;i<mShortPingYings.size();i++){
        }
        
        System.currentTimeMillis();
        return mShortPingYings;
    }
    /**
     * Key 1 maps to pairs (0, keypad digits of each initials combination). Key 2 maps to (0,
     * digits of the full spelling with dots kept), plus (i, text after the i-th dot), where i is
     * the number of leading syllables cut off. "Q.Q.MUSIC." gives (0,"7.7.68742."),
     * (1,"7.68742."), (2,"68742.") and (3,""), because the last dot ends the string.
     */
    public LinkedHashMap<Integer, Set<Pair<Integer, String>>> getNumberLookupKeys(String appName,ArrayList<Token> tokens){
		long se = System.currentTimeMillis();
		LinkedHashMap<Integer, Set<Pair<Integer, String>>> map=new LinkedHashMap<Integer, Set<Pair<Integer, String>>>();
        LinkedHashMap<Integer, Set<String>> pinYingForMatching =
        	getPinyin1(appName,true,tokens);
        Set<String> lookupDigitsSet = new HashSet<String>();
        Set<Pair<Integer, String>> newSet1=new HashSet<Pair<Integer, String>>();
        Set<Pair<Integer, String>> newSet2=new HashSet<Pair<Integer, String>>();
        Iterator<Map.Entry<Integer, Set<String>>> iterPinYin = pinYingForMatching.entrySet().iterator();
        while(iterPinYin.hasNext()){
        	Map.Entry<Integer, Set<String>> entry = iterPinYin.next();
        	int key = entry.getKey();
        	Set<String> value = entry.getValue();
        	if(key==1){
                for(String str :value){
                	String temp = str.toString().toUpperCase();
                	StringBuilder sb = new StringBuilder();
                	for(int i=0;i<temp.length();i++){
                		CharSequence mSequence = temp.subSequence(i, i+1);
                		Iterator<Map.Entry<String, String>> iter = mappings.entrySet().iterator();
                		while (iter.hasNext()) {
                			Map.Entry<String, String> entry_click = iter.next();
                			String val = entry_click.getValue();
                			// A character found in no mapping value, such as a non-ASCII character
                			// from an UNKNOWN token, adds no digit and is skipped.
                			if(val.contains(mSequence)){
                                String key_click = entry_click.getKey();
                                sb.append(key_click);
                				break;
                			}
                		}
                	}
                	lookupDigitsSet.add(sb.toString());
                	newSet1.add(new Pair<Integer, String>(0, sb.toString()));
                }
                map.put(key, newSet1);
        	}else if(key==2){
                for(String str :value){
                	String temp = str.toString().toUpperCase();
                	StringBuilder sb = new StringBuilder();
                	for(int i=0;i<temp.length();i++){
                		CharSequence mSequence = temp.subSequence(i, i+1);
                		Iterator<Map.Entry<String, String>> iter = mappings.entrySet().iterator();
                		while (iter.hasNext()) {
                			Map.Entry<String, String> entry_click = iter.next();
                			String val = entry_click.getValue();
                			if(val.contains(mSequence)){
                                String key_click = entry_click.getKey();
                                sb.append(key_click);
                				break;
                			}
                		}
                	}
                	String str1 = sb.toString();
                	lookupDigitsSet.add(str1.replace(".", ""));
            		Pattern p = Pattern.compile("\\."); 
            		Matcher m = p.matcher(str1);
            		newSet2.add(new Pair<Integer, String>(0,str1.toString()));
            		for( int i=1;m.find();i++){
            			String tempStr = str1.substring(m.start()+1, str1.length());
            			newSet2.add(new Pair<Integer, String>(i, tempStr));
            		}
                }
                map.put(key, newSet2);
        	}
        }
        long e = System.currentTimeMillis();
        // Logs how many milliseconds this title took to process.
        Debug.R2.echo("用时......"+appName+":  "+(e-se)+"毫秒....");
        return map;
    }
    
    
	
	/**
	 * An unbounded queue between callers and the retriever thread, so offer never blocks the
	 * caller.
	 */
	private static final BlockingQueue<AppInfo> APP_INFOS = new LinkedBlockingQueue<AppInfo>();
	private static final PinYinRetriever PIN_YIN_RETRIEVER = new PinYinRetriever();
	public static void retrievePinYin(AppInfo appInfo) {
	    // The item is queued before running is checked. As a result, either a live worker polls
	    // it, or the worker's exit path finds the queue non-empty and keeps going.
	    APP_INFOS.offer(appInfo);
	    // Double-checked start so that only one retriever thread runs at a time. The outer check
	    // is only a shortcut.
	    if ( !PIN_YIN_RETRIEVER.running) {
	        synchronized (PIN_YIN_RETRIEVER) {
	            if ( !PIN_YIN_RETRIEVER.running) {
	                PIN_YIN_RETRIEVER.running = true;
	                Thread retriever = new Thread(PIN_YIN_RETRIEVER);
	                retriever.setPriority(Thread.MIN_PRIORITY);
	                retriever.start();
	            }
	        }
	    }
	}
	
	/**
	 * A worker drains APP_INFOS. After 5 seconds with no item, it clears running under the same
	 * lock that retrievePinYin uses, and stops only if the queue is still empty. A producer
	 * waiting on that lock therefore either sees running false and starts a new thread, or sees it
	 * set again and relies on this one.
	 */
	private static class PinYinRetriever implements Runnable {
	    volatile boolean running = false;
	    @Override
	    public void run() {
	        // Creates the PinYinManager singleton, which copies the database if needed, before any
	        // title is processed.
	        PinYinManager.getPinYinManager();
	        boolean stop = false;
	        Pattern mPattern = Pattern.compile("\\s+");
	        PinYin4J mPinYin4j = new PinYin4J();
	        while ( !stop) {
	            try {
	                AppInfo info = APP_INFOS.poll(5, TimeUnit.SECONDS);
	                if (info == null) {
	                    synchronized (this) {
	                        running = false;
	                        if (APP_INFOS.isEmpty()) {
	                            stop = true;
	                        } else {
	                            running = true;
	                        }
	                    }
	                    continue;
	                }

	                	String title = info.title.toString();
	                	// Runs of whitespace are collapsed into one space, except when
	                	// LenovoAppFeature.mProject equals "BU_ROW".
	                	if(!LenovoAppFeature.mProject.equals("BU_ROW")){
	                		title = mPattern.matcher(title).replaceAll(" ");
	                	}
	    				// The title is tokenized once, and the same tokens feed both later calls
	    				// so neither tokenizes it again.
	    				info.tokens = mPinYin4j.get(title);
	    	        	info.mNumbersLookupKeys1 = mPinYin4j.getNumberLookupKeys(title,info.tokens);
	        	        info.mPingYing = mPinYin4j.getPinYin(title,info.tokens);

	            } catch (InterruptedException e) {
	                // ignore
	            } catch (RuntimeException e) {
	                // skip this title and keep processing the queue
	            }
	        }
	    }
	}
	
}
