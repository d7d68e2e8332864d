/*
 * Static store that saves objects as JSON strings from JSON.toJSONString and bitmaps as JPEG bytes
 * under a string key. It uses the Database singleton and the Context held by CHInit. The six put,
 * get and delete methods are static synchronized, so only one thread at a time drives the shared
 * connection. Each returns false or null when CHInit has no Context. Writes create their table
 * first, and reads check the table and load the row before fetching the value.
 */
package com.syvovio.chuser.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.syvovio.chuser.init.CHInit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StoreUnit {

	/***
	 * 文件操作结果
	 */
	private static Boolean result;

	/**
	 * 存储对象
	 * 
	 * @param fieldName
	 *            字段名--关键字
	 * @param className
	 *            类名称
	 * @param object
	 *            对象
	 * @return
	 */
	public static synchronized Boolean putObject(String fieldName,
			Class<?> className, Object object) {
		final Context mContext = CHInit.getInstance().getContext();
		if (mContext == null)
			return false;
		// Serialization runs outside the try, so an exception from it escapes putObject instead of
		// returning false.
		String jsonString = JSON.toJSONString(object);
		try {
			Database db = Database.getInstance(CHInit.getInstance()
					.getContext());
			db.createTableIfNotExist(Consts.TABLENAME_OBJECT);
			// Any exception from opening, creating the table or writing becomes a false result.
			result = db.writeObjectIfNotExist(fieldName, jsonString,
					Consts.TABLENAME_OBJECT);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * 存储bitmap
	 * 
	 * @param fieldName
	 *            key--fieldName
	 * @param bitmap
	 *            bitmap
	 * @return
	 */
	public static synchronized Boolean putBitmap(String fieldName, Bitmap bitmap) {
		final Context mContext = CHInit.getInstance().getContext();
		if (mContext == null)
			return false;
		// There is no try here, so a null bitmap or a database exception propagates to the caller.
		byte[] byteArray = SetBitmapToByteArray(bitmap);

		Database db = Database.getInstance(mContext);
		db.createTableIfNotExist(Consts.TABLENAME_BITMAP);
		result = db
				.writeBitmapIfNotExist(fieldName, byteArray,
						Consts.TABLENAME_BITMAP);

		return result;
	}

	/**
	 * 读取对象
	 * 
	 * @param fieldName
	 *            key
	 * @param className
	 *            类名称
	 * @return
	 */
	public static synchronized Object getObject(String fieldName,
			Class<?> className) {
		Object it = null;
		String objectValue = null;
		final Context mContext = CHInit.getInstance().getContext();
		if (mContext == null)
			return it;
		Database db = Database.getInstance(CHInit.getInstance().getContext());
		// Short-circuit order matters: checkIsExist runs only if the table exists, and it must
		// succeed before getObject returns the value it loaded.
		if (db.checkTableIsExist(Consts.TABLENAME_OBJECT)
				&& db.checkIsExist(fieldName, Consts.TABLENAME_OBJECT, 0)) {
			try {
				objectValue = db.getObject();
				// Parse failures of any kind are printed, and the method returns null, the same as
				// for a missing key.
				it = JSON.parseObject(objectValue, className);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return it;
	}

	/**
	 * 读取bitmap
	 * 
	 * @param fieldName
	 * @return
	 */
	public static synchronized Bitmap getBitmap(String fieldName) {
		Bitmap bitmap = null;
		final Context mContext = CHInit.getInstance().getContext();
		if (mContext == null)
			return null;
		Database db = Database.getInstance(mContext);
		if (db.checkTableIsExist(Consts.TABLENAME_BITMAP)
				&& db.checkIsExist(fieldName, Consts.TABLENAME_BITMAP, 1)) {
			byte[] byteIcon = db.getBitmap();
			bitmap = SetByteArrayToBitmap(byteIcon);
		}
		return bitmap;
	}

	/***
	 * 删除
	 * 
	 * @param fieldName
	 *            key
	 * 
	 * @return
	 */
	public static synchronized Boolean delObj(String fieldName) {
		final Context mContext = CHInit.getInstance().getContext();
		if (fieldName != null && fieldName.length() > 0 && mContext != null) {
			try {
				Database db = Database.getInstance(mContext);
				db.delete(fieldName, Consts.TABLENAME_OBJECT);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// True means the delete was attempted. It is also returned when the key had no row or
			// the delete threw.
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 删除
	 * 
	 * @param fieldName
	 *            key
	 * @return
	 */
	public static synchronized Boolean delBm(String fieldName) {
		final Context mContext = CHInit.getInstance().getContext();
		if (fieldName != null && fieldName.length() > 0 && mContext != null) {
			try {
				Database db = Database.getInstance(mContext);
				db.delete(fieldName, Consts.TABLENAME_BITMAP);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * bitmap转byte数组
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] SetBitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses JPEG at quality 100, so transparency is not kept. The result is what
		// writeBitmapIfNotExist stores.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns all written
		// bytes.
		return out.toByteArray();
	}

	/**
	 * byte数组转bitmap
	 * 
	 * @param byteIcon
	 * @return
	 */
	public static Bitmap SetByteArrayToBitmap(byte[] byteIcon) {
		Bitmap bitmap = null;
		// Null in gives null out. Otherwise decodeByteArray returns null for bytes it cannot
		// decode.
		if (null != byteIcon) {
			bitmap = BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length);
		}

		return bitmap;
	}

}
