/*
 * Small string helpers; each prints its result to standard output before returning it.
 */
package com.welvivik.utils;

public class StringUtil {

	/**
	 * Takes from the first begin up to the first end, then removes every begin. Example: a<x>b</x>
	 * with <x> and </x> gives indexes 1 and 5, so <x>b, then b. A missing end or an end before
	 * begin throws.
	 */
	public static String subString(String s ,String begin,String end) 
	{
		String ss = s.substring(s.indexOf(begin),s.indexOf(end));
		ss = ss.replace(begin, "");
		System.out.println("ss is: " + ss);
		return ss;
	}

	public static String subString(String str, String target)
	{
		String temp = str.replace(target, "");
		System.out.println("subString str is: " +  temp);
		return temp;
	}

	public static String contactString(String str, String prefix)
	{
		String temp = prefix.concat(str);
		System.out.println("contatctString str is: " + temp);
		return temp;

	}
	/**
	 * regrex is not read; returns the text before the first '=', and throws when there is none.
	 */
	public static String splitString(String str, String regrex)
	{
		String temp = str.substring(0,str.indexOf("="));
		System.out.println("splitString str is: " + temp);
		return temp ;
	}

	public static String replaceString(String str, String target, String replacement)
	{
		String temp = str.replace(target, replacement);
		System.out.println("replaceString str is: " + temp);
		return temp;
	}

	public static String formatString(String str, String target)
	{
		String temp = str.replace(target, "");
		System.out.println("formatString str is: " + temp);
		return temp;
	}

}
