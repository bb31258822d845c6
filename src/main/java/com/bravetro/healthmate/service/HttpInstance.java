/*
 * Sends blocking HTTP requests through one shared OkHttpClient and turns every outcome into a
 * ResultBean. get, post, postUrl and postImage each build a Request of a different shape: a query
 * string, a form body, an empty body with a query string, or multipart with a file. withQuery and
 * value prepare the name/value pairs for these builders. Every path ends in execute, except
 * postImage, which returns through fail before any request when the file is missing. A call can
 * block for up to the 30-second connect timeout and again for each 30-second read.
 */
package com.bravetro.healthmate.service;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步 HTTP 请求（须在子线程调用）。HTTP 200 时返回成功与正文，否则返回失败与说明。
 */
public class HttpInstance {

	/**
	 * Built once and shared by every call, so OkHttp can reuse its connection pool. 30000 ms is 30
	 * s, used for both connecting and each read.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30000, TimeUnit.MILLISECONDS)
			.readTimeout(30000, TimeUnit.MILLISECONDS)
			.build();

	//GET：参数放在地址里
	public static ResultBean get(String url, List<BasicNameValuePair> params) {
		return execute(new Request.Builder().url(withQuery(url, params)).get().build());
	}

	//POST：参数以表单放在正文里
	public static ResultBean post(String url, List<BasicNameValuePair> params) {
		FormBody.Builder form = new FormBody.Builder();
		// A null params list gives an empty form body, which is still sent as a POST.
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				form.add(pair.getName(), value(pair));
			}
		}
		return execute(new Request.Builder().url(url).post(form.build()).build());
	}

	//POST：参数放在地址里，正文为空
	public static ResultBean postUrl(String urlPath, List<BasicNameValuePair> params) {
		// OkHttp will not build a POST without a body, so a zero-length body with no media type is
		// sent.
		return execute(new Request.Builder().url(withQuery(urlPath, params))
				.post(RequestBody.create(null, new byte[0])).build());
	}

	//POST multipart：每个参数一个文本段，文件放在名为 resultName 的段里
	public static ResultBean postImage(String urlPath, List<BasicNameValuePair> params, String resultName, String filePath) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				body.addFormDataPart(pair.getName(), value(pair));
			}
		}
		File file = new File(filePath);
		// A missing path or a directory returns a failure without making any request, even though
		// the text parts are already built.
		if (!file.isFile()) {
			return fail("文件不存在：" + filePath);
		}
		// The file is sent as generic binary data and streamed from disk, under its own file name.
		body.addFormDataPart(resultName, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
		return execute(new Request.Builder().url(urlPath).post(body.build()).build());
	}

	private static String withQuery(String url, List<BasicNameValuePair> params) {
		// HttpUrl.get takes only http or https urls and throws IllegalArgumentException otherwise.
		// That exception reaches the caller, because execute catches only IOException.
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				builder.addQueryParameter(pair.getName(), value(pair));
			}
		}
		return builder.build().toString();
	}

	private static String value(BasicNameValuePair pair) {
		// A null value is sent as an empty string, e.g. as name= with nothing after the equals
		// sign.
		return pair.getValue() == null ? "" : pair.getValue();
	}

	private static ResultBean execute(Request request) {
		Response response = null;
		try {
			response = client.newCall(request).execute();
			// Only exactly 200 counts as success, e.g. both 201 and 404 become a failure whose
			// message ends in that code.
			if (response.code() != 200) {
				return fail("请求失败：" + response.code());
			}
			ResultBean resultBean = new ResultBean();
			resultBean.setSuccess(true);
			// The whole body is read into a String here, before the finally block closes the
			// response.
			resultBean.setResult(response.body().string());
			return resultBean;
		} catch (IOException e) {
			// Catches timeouts, unreachable hosts and errors while reading the body, and reports
			// all of them with one message.
			return fail("网络连接失败");
		} finally {
			// response is still null when execute threw. Closing it releases the connection back
			// to the client.
			if (response != null) {
				response.close();
			}
		}
	}

	private static ResultBean fail(String message) {
		ResultBean resultBean = new ResultBean();
		resultBean.setSuccess(false);
		resultBean.setResult(message);
		return resultBean;
	}
}
