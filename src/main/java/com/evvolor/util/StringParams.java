/*
 * Extracts one query parameter's value from a URL string by plain substring search, not URI
 * parsing.
 */
package com.evvolor.util;

public class StringParams {

	public static String readParamFromURL(String url, String param) {
		
		String nParamPreceded = "?" + param + "=";
		String aParamPreceded = "&" + param + "=";
		
		String substring = "";
		if (url.contains(nParamPreceded)) {
			// The offset skips the name plus its "?" or "=" characters: for "a?id=7&x=1" and "id",
			// indexOf is 1, 1+2+2 gives 5, leaving "7&x=1", which is cut to "7".
			substring = url.substring(url.indexOf(nParamPreceded) + param.length() + 2);
		} else if (url.contains(aParamPreceded)) {
			substring = url.substring(url.indexOf(aParamPreceded) + param.length() + 2);
		} else {
			return "";
		}
		
		if (substring.contains("&")) {
			substring = substring.substring(0, substring.indexOf("&"));
		}
		
		return substring;
	}
	
}
