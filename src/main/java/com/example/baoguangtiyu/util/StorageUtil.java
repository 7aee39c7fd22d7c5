/*
 * Returns the absolute path of a download folder inside the app's external files directory,
 * creating that folder first if it does not exist.
 */
package com.example.baoguangtiyu.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {

	/**
	 * 网络下载临时目录
	 */
	private static final String PATH_APP_DOWNLOAD = "download";



	/**
	 * 获取下载临时路径
	 * @param context 上下文
	 * @return 下载路径
	 */
	public static String getDownloadPath(Context context) {
		File file = context.getExternalFilesDir(null);

		File downloadPath = new File(file, PATH_APP_DOWNLOAD);
		if (!downloadPath.exists()) {
			downloadPath.mkdir();
		}
		return downloadPath.getAbsolutePath();
	}

}
