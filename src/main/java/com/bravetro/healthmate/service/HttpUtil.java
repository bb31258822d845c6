/*
 * Static entry points for HTTP GET, POST, URL-form POST and image upload; each method passes its
 * arguments unchanged to the matching HttpInstance method and returns its ResultBean.
 */
package com.bravetro.healthmate.service;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {

	/**
	 * Public mutable flag; no method in this class reads it.
	 */
	public static boolean isHttps = false;
	public static ResultBean get(String url, List<BasicNameValuePair> params) {
		return HttpInstance.get(url, params);
	}

	public static ResultBean post(String url, List<BasicNameValuePair> params) {
		return HttpInstance.post(url, params);
	}
	
	public static ResultBean postUrl(String urlPath, List<BasicNameValuePair> params) {
		return HttpInstance.postUrl(urlPath, params);
	}
	public static ResultBean postImage(String urlPath, List<BasicNameValuePair> params, String resultName, String filePath) {
		return HttpInstance.postImage(urlPath, params, resultName, filePath);
	}
}
