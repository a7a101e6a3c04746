package com.eltelor.dts.db.admin.data;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Type-name and escape helpers. The bracketed *_STR tokens stand in for control characters so
 * values can be written on one line.
 */
public class DataConversion{
	public static final String
		DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S",
		NUMBER = "number",
		DOUBLE = "double",
		STRING = "string",
		LONGVARCHAR = "longvarchar",
		NULL = "null",
		CLOB = "clob",
		BLOB = "blob",
		FILE = "file",
		DATE = "date",
		ARRAY = "array",
		BINARY = "binary",
		TIMESTAMP = "timestamp",
		OTHER = "other",
		NULL_STR = "<<[NULL]>>",
		RETURN_STR = "<<[RETURN]>>",
		LF_STR = "<<[LF]>>",
		TAB_STR = "<<[TAB]>>",
		CARRIAGE_STR = "<<[CR]>>";

	public static String
		LINE_SEPERATOR = System.getProperty("line.separator"),
		CARRIAGE = "\r",
		LINEFEED = "\n",
		TAB = "\t";

	/**
	 * stores all the unmapped escape characters
	 */
	protected static Hashtable
		escapeMap=null,
		/**
		 * stores all the characters that have been escaped
		 */
		unescapeMap=null;
			
	/**
	 * Get a recommended database value type with the specified java.sql.Types int.
	 * @param type the type from java.sql.Types
	 * @return a type String
	 */
	public static String getDBType(int type){
		// DECIMAL is grouped with the floating types and NUMERIC with INTEGER. LONGVARCHAR yields
		// STRING, and anything unlisted, such as BIGINT, yields OTHER.
		switch(type){
			case java.sql.Types.DECIMAL:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				return DOUBLE;
			case java.sql.Types.INTEGER:
			case java.sql.Types.NUMERIC:
				return NUMBER;
			case java.sql.Types.VARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.LONGVARCHAR:
				return STRING;
			case java.sql.Types.BINARY:
				return BINARY;
			case java.sql.Types.ARRAY:
				return ARRAY;
			case java.sql.Types.CLOB:
				return CLOB;
			case java.sql.Types.BLOB:
				return BLOB;
			case java.sql.Types.DATE:
				return DATE;
			case java.sql.Types.TIMESTAMP:
				return TIMESTAMP;
			case java.sql.Types.NULL:
				return NULL;
			default:
				return OTHER;
		}
	}
	
	/**
	 * Replaces all occurrences of st1 with st2 in the input string 
	 * and returns the result.
	 * @param sr The input string
	 * @param st1 Substring to be replaced
	 * @param st2 Substring to replace with
	 * @return A String
	 */
	public static String replace(String sr, String st1, String st2){
		String strRet = sr;
		int index = 0;
		// Rescans from the start after each replacement, so matches formed by the result are
		// replaced too: replace("aab", "ab", "a") gives "a". st1 must be non-empty and must not
		// occur in st2, or the loop never ends.
		while(strRet.indexOf(st1) >=0){
			index = strRet.indexOf(st1);
			strRet = strRet.substring(0, index)+st2+
			strRet.substring(index+st1.length(), strRet.length());
		}
		return strRet;
	}
	
	/**
	 * Replaces all the hidden characters with user friendly strings
	 * @param sr A String
	 * @return A String
	 */
	public static String escape(String sr){
		// Hashtable key order is unspecified. Where the line separator is "\r\n", whether it
		// becomes RETURN_STR or CARRIAGE_STR plus LF_STR depends on which key is applied first.
		Enumeration enumeration = escapeMap().keys();
		while(enumeration.hasMoreElements()){
			String s = (String)enumeration.nextElement();
			sr = replace(sr, s, (String)escapeMap().get(s));
		}
		return sr;
	}
	
	/**
	 * Unescapes all the user friendly strings to hidden characters
	 * @param sr A String
	 * @return A String
	 */
	public static String unescape(String sr){
		Enumeration enumeration = unescapeMap().keys();
		while(enumeration.hasMoreElements()){
			String s = (String)enumeration.nextElement();
			sr = replace(sr, s, (String)unescapeMap().get(s));
		}
		return sr;
	}		

	/**
	 * returns a map of all the unmapped escape characters
	 * @return A Hashtable
	 */	
	public static final Hashtable escapeMap(){
		// Built on the first call and shared afterward.
		if(escapeMap==null){
			escapeMap = new Hashtable();
			// Where the line separator is "\n", the LINEFEED put below overwrites this entry, so
			// "\n" escapes to LF_STR.
			escapeMap.put(LINE_SEPERATOR, RETURN_STR);
			escapeMap.put(TAB, TAB_STR);
			escapeMap.put(CARRIAGE, CARRIAGE_STR);
			escapeMap.put(LINEFEED, LF_STR);
		}
		return escapeMap;
	}
	
	public static final Hashtable unescapeMap(){
		if(unescapeMap==null){
			unescapeMap = new Hashtable();
			unescapeMap.put(RETURN_STR, LINE_SEPERATOR);
			unescapeMap.put(TAB_STR, TAB);
			unescapeMap.put(CARRIAGE_STR, CARRIAGE);
			unescapeMap.put(LF_STR, LINEFEED);
		}
		return unescapeMap;
	}
}
