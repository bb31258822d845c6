/*
 * Wraps one shared Alibaba OSS client for asynchronous downloads from a fixed bucket. getInstance
 * creates the singleton on first use, storing the given Context and then building the client
 * through initOss. download then issues get requests on that client and forwards the outcome to a
 * caller-supplied callback. The context, the client and the instance are all static, so the whole
 * process shares them.
 */
package com.bravetro.healthmate.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.bravetro.healthmate.service.ConfigUtil;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class OssUtil {

	/**
	 * Every download reads from this bucket; only the object key varies.
	 */
	public static final String bucketName = "app-android-healthmate";
	public static final String osspath = "public/img/head/";
	private String uploadPath;

	// 你bucket所在区域
	public static final String endpoint = ConfigUtil.setting("oss", "http://oss-cn-hangzhou.aliyuncs.com/");

	// oss上传地址
	public static final String upload_dir = "http://web-resources-sz.oss-cn-shenzhen.aliyuncs.com/";

	private static final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}
	} };

	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * The volatile modifier makes the writes to mContext and oss that come before this assignment
	 * visible to any thread that sees a non-null instance in getInstance.
	 */
	private static volatile OssUtil instance;
	/**
	 * Set from the first Context passed to getInstance; later calls ignore their argument, because
	 * the constructor runs only once.
	 */
	private static Context mContext;
	private static OSS oss;

	private OssUtil(Context context) {
		mContext = context;
	}

	/**
	 * Double-checked creation, so the lock is taken only while instance is null. The constructor
	 * must run before initOss because initOss reads mContext, and instance is assigned last so no
	 * thread returns it before oss exists.
	 */
	public static OssUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (OssUtil.class) {
				if (instance == null) {
					OssUtil created = new OssUtil(context);
					initOss();
					instance = created;
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the client from mContext and endpoint, replacing any previous one; calling it
	 * directly before getInstance would use an mContext that has not been set.
	 */
	public static void initOss() {
		OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
		OSSLog.enableLog();
		oss = new OSSClient(mContext, endpoint, credentialProvider);
	}

	/**
	 * 获取文件
	 * 
	 * @param objectKey
	 * @param callback
	 */
	public void download(String objectKey, final DownloadCallback callback) {
		// Targets objectKey in the fixed bucket; the key is used as given, with no prefix such as
		// osspath added.
		GetObjectRequest get = new GetObjectRequest(OssUtil.bucketName, objectKey);

		// 设置下载进度回调
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
			@Override
			public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
			}
		});
		// This call is asynchronous, so download returns before either callback runs; both
		// outcomes are forwarded unchanged to the caller's callback, which must not be null
		// because it is dereferenced.
		oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				callback.onSuccess(request, result);
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				callback.onFailure(request, clientException, serviceException);
			}
		});

	}

	private static SSLSocketFactory useDefaultSocketFactory(HttpsURLConnection connection) {
		// Install a socket factory that uses the platform's default certificate validation
		SSLSocketFactory oldFactory = connection.getSSLSocketFactory();
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			connection.setSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oldFactory;
	}

	public interface DownloadCallback {
		void onSuccess(GetObjectRequest request, GetObjectResult result);

		void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException);
	}

	public interface UploadCallback {
		void getUploadPath(String path);

		void getServiceException(ServiceException exception);
	}
}
