/*
 * Holds two static Thread slots, one for sending and one for caching, both null at start.
 */
package com.thread;

public class ImccThreadView {
	public static  Thread sendThread = null;
	public static Thread cacheThread = null;
}
