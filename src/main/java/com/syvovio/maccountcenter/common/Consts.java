/*
 * Names and keys for self-updating the app: a local directory name, the version-check endpoint,
 * the field names read from its JSON reply, and the status code that reply carries on success.
 */
package com.syvovio.maccountcenter.common;

public class Consts {
	public class SelfUpdate {
		public static final String DIR = "ch_acc_center_self_update";
		public static final String URL_APP_VERSION = "http://ucenter.example:8009/cuc/app_api/app/version";
		public static final String APPVER_SERV_JSON_OBJ_KEY = "appVersion";
		public static final String APPVER_SERV_RELATIVE_VER = "relativeVer";
		public static final String APPVER_SERV_ABSOLUTE_VER = "absoluteVer";
		public static final String APPVER_SERV_REMARKS = "remark";
		public static final String APPVER_SERV_DOWNLOAD_URL = "downloadPath";
		public static final String APPVER_SERV_MD5 = "md5";
		public static final String MSG_SERV_JSON_KEY = "msg";
		public static final String CODE_SERV_JSON_KEY = "code";
		public static final String CODE_SERV_JSON_VALUE = "00000";
	}
}
