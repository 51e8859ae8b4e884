/*
 * Stand-in for xUtils 2's RequestParams, which no registry here serves: it keeps the body
 * parameters a request is given. Only the member this app calls is here.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}
}
