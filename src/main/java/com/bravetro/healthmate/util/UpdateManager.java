/*
 * Checks for a newer app build. It downloads the version object through OssUtil, reads its JSON
 * fields and compares versionCode with the installed package's versionCode. The comparison and the
 * CheckVersionCallBack call are posted to the main looper through mHandler, so either callback may
 * touch views. read drains the object stream into a UTF-8 string and closes it even if reading
 * throws. The constructor keeps only the application context, so the manager holds no Activity.
 */
package com.bravetro.healthmate.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * APP更新检查：从安装包所在的 OSS bucket 读取最新版本说明 version.json，
 * 形如 {"versionCode":2,"versionName":"1.1","versionInfo":"更新说明","apkName":"xxx.apk"}，
 * 与已安装的 versionCode 比较后在主线程回调。读取或解析失败时不回调。
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	// 版本说明在 bucket 中的对象名，与安装包同级
	public static final String VERSION_FILE = "version.json";

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @param isAuto   是否为启动时的自动检查（结果都经回调告知，由调用者决定如何提示）
	 * @param callBack 检查结果
	 */
	public void checkUpdate(boolean isAuto, final CheckVersionCallBack callBack) {
		OssUtil.getInstance(mContext).download(VERSION_FILE, new OssUtil.DownloadCallback() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				try {
					JSONObject json = new JSONObject(read(result.getObjectContent()));
					final int newCode = json.getInt("versionCode");
					final String newVersion = json.getString("versionName");
					final String newVersionInfo = json.getString("versionInfo");
					final String apkName = json.getString("apkName");
					// Both codes are ints, e.g. installed 1 against versionCode 2 in the JSON
					// calls hasNewVersion, while an equal or lower code calls isLastest.
					final int curCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (newCode > curCode) {
								callBack.hasNewVersion(newVersion, newVersionInfo, apkName);
							} else {
								callBack.isLastest();
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "版本信息解析失败：" + e.getMessage());
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				Log.e(TAG, "获取版本信息失败");
			}
		});
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Copies up to 1024 bytes at a time until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public interface CheckVersionCallBack {
		//有新版本
		void hasNewVersion(String newVersion, String newVersionInfo, String apkName);

		//已是最新版本
		void isLastest();
	}
}
