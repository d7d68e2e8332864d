/*
 * Reports whether the device has an active network that is connected; with no active network the
 * info is null, so the answer is false.
 */
package com.syvovio.maccountcenter.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {

	/**判断当前是否有已连接的网络。*/
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
