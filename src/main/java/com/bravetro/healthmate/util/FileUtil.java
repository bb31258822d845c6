/*
 * Names one fixed JPEG file in app-private storage, so every call returns the same path.
 */
package com.bravetro.healthmate.util;

import android.content.Context;

import java.io.File;

/**
 * 文件位置。
 */
public class FileUtil {

	//身份证照片的保存文件（应用私有目录）
	public static File getSaveFile(Context context) {
		return new File(context.getFilesDir(), "pic.jpg");
	}
}
