/*
 * Stand-in for xUtils 2's HttpRequest, which no registry here serves: only the request method
 * this app names.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
