/*
 * Reports memory sizes in KB. The available amount comes from ActivityManager.MemoryInfo.availMem,
 * which is in bytes and is divided by 1024. The total is parsed from the first line of
 * /proc/meminfo, which the kernel already gives in kB.
 */
package com.elvezo.bymetaxi.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemInfo {

	/**
	 * 获取android当前可用内存大小（KB）
	 */
	public static long getmem_UNUSED(Context mContext) {

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(mi);

		long MEM_UNUSED = mi.availMem / 1024;

		return MEM_UNUSED;

	}

	/**

	* 获取android总运行内存大小（KB）

	*/

	public static long getmem_TOLAL() {

		long mTotal;

		String path = "/proc/meminfo";

		String content = null;

		BufferedReader br = null;

		try {

			br = new BufferedReader(new FileReader(path), 8);

			String line;

			if ((line = br.readLine()) != null) {

				content = line;

			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			if (br != null) {

				try {

					br.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

			}

		}

		// The number lies between the colon and the first 'k'. For example, "MemTotal:  2048000
		// kB" trims to "2048000".
		int begin = content.indexOf(':');

		int end = content.indexOf('k');

		content = content.substring(begin + 1, end).trim();

		mTotal = Integer.parseInt(content);

		return mTotal;

	}

}
