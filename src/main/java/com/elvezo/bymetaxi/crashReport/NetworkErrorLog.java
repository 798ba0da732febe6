/*
 * Turns a network error code into a toast: 3 asks the user to register, 2 and 4 to 6 show nothing,
 * and any other code reports a timeout.
 */
package com.elvezo.bymetaxi.crashReport;

import android.content.Context;
import android.widget.Toast;

public class NetworkErrorLog {
	/** 发生网络错误时统一处理代码，部分错误弹出Toast */
	public static void networkErrorOperate(Context context, int error_code) {
		switch (error_code) {
		case 3:
			Toast.makeText(context, "请您先进行注册！", Toast.LENGTH_SHORT).show();
			break;

		case 2:
		case 4:
		case 5:
		case 6:
			break;

		default:
			Toast.makeText(context, "网络超时", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
