/*
 * Keeps one process-wide SQLite connection behind a singleton and stores string or byte values,
 * keyed by a text field, in tables of id, field and value columns. Most operations close the
 * shared connection when they finish. Each use therefore starts with getInstance, which reopens
 * it, writable if possible and readable otherwise. Reads take two steps: checkIsExist loads the
 * matching value into an instance field, and getObject or getBitmap then returns it. Nothing here
 * locks; StoreUnit calls it only from synchronized methods.
 */
package com.syvovio.chuser.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/***
 * 
 * 
 *         说明:数据库的封装
 */
public class Database {

	private static Database singltonDb = null;

	private static SQLiteOpenHelper sqLiteOpenHelper = null;

	/**
	 * getInstance replaces this on each call, because most methods below close it after one
	 * statement.
	 */
	private static SQLiteDatabase sqliteDb = null;

	/**
	 * Filled by checkIsExist and returned by getObject or getBitmap. Each keeps the last value
	 * found, even after later lookups miss.
	 */
	private String objectValue = null;

	private byte[] bitmapValue = null;

	private Database() {

	}

	private Database(Context context) {
		sqLiteOpenHelper = new DatabaseOpenHelper(context, Consts.DATABASE_NAME,
				null, Consts.DATABASE_VERSION);
		try {
			sqliteDb = sqLiteOpenHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			// If this also fails, the exception escapes the constructor and singltonDb stays null.
			sqliteDb = sqLiteOpenHelper.getReadableDatabase();
		}
	}

	/**
	 * 获取本数据库操作实例
	 * 
	 * @param context
	 * @return
	 */
	public static Database getInstance(Context context) {
		if (singltonDb == null) {
			singltonDb = new Database(context);
		} else {
			try {
				sqliteDb = sqLiteOpenHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				sqliteDb = sqLiteOpenHelper.getReadableDatabase();
			}
		}
		return singltonDb;
	}

	/**
	 * 创建表
	 * 
	 * @param tablename
	 */
	public void createTableIfNotExist(String tablename) {
		if (null != tablename && tablename.length() > 0) {
			// The column order gives id index 0, field 1 and value 2, and checkIsExist relies on
			// this when it reads index 2. A null or empty name does nothing.
			final String CREATE_TABLE = "create table if not exists "
					+ tablename + " (" + Consts.KEY_ID
					+ " integer  primary key autoincrement  , "
					+ Consts.KEY_FIELD + "  text," + Consts.KEY_VALUE
					+ " text);";
			sqliteDb.execSQL(CREATE_TABLE);
		}
	}

	/**
	 * Shared by both write methods, which set it to true once their insert or update finishes. An
	 * exception skips the assignment and the return.
	 */
	private Boolean result = false;

	/**
	 * 写入对象 存在则更新 不存在则添加
	 * 
	 * @param field
	 *            key
	 * @param jsonObject
	 *            字符串
	 * @return
	 */
	public Boolean writeObjectIfNotExist(String field, String jsonObject,
			String tablename) {
		Cursor cursor = sqliteDb.rawQuery("select *from " + tablename
				+ " where " + Consts.KEY_FIELD + " =?",
				new String[] { field });
		// An empty cursor means no row has this field, so a row is inserted. Otherwise update
		// overwrites the value on every matching row.
		if (!cursor.moveToFirst()) {
			String APPEND_OBJECT = "INSERT INTO " + tablename + "("
					+ Consts.KEY_FIELD + "," + Consts.KEY_VALUE
					+ ") values(?,?);";
			Object[] bindArgs = { field, jsonObject };
			sqliteDb.execSQL(APPEND_OBJECT, bindArgs);
			cursor.close();
			// The insert branch closes the connection here, and the update branch closes it inside
			// update.
			sqliteDb.close();
		} else {
			cursor.close();
			update(field, jsonObject, tablename);
		}
		result = true;

		return result;
	}

	/**
	 * 写入bitmap 存在则更新 不存在则添加
	 * 
	 * @param field
	 *            key
	 * @param byteArray
	 *            bitmap的字节数组
	 * @return
	 */
	public Boolean writeBitmapIfNotExist(String field, byte[] byteArray,
			String tablename) {
		Cursor cursor = sqliteDb.rawQuery("select *from " + tablename
				+ " where " + Consts.KEY_FIELD + " =?",
				new String[] { field });
		if (!cursor.moveToFirst()) {
			String APPEND_OBJECT = "INSERT INTO " + tablename + "("
					+ Consts.KEY_FIELD + "," + Consts.KEY_VALUE
					+ ") values(?,?);";
			// The byte array binds as a blob. SQLite keeps blobs unchanged even in a column
			// declared text, which lets checkIsExist read it with getBlob.
			Object[] bindArgs = { field, byteArray };
			sqliteDb.execSQL(APPEND_OBJECT, bindArgs);
			cursor.close();
			sqliteDb.close();
		} else {
			cursor.close();
			update(field, byteArray, tablename);
		}
		result = true;

		return result;
	}

	/**
	 * 更新对象
	 * 
	 * @param field
	 *            key
	 * @param jsonObject
	 *            字符串
	 */
	public void update(String field, String jsonObject, String tablename) {
		String UPDATE_OBJECT = "UPDATE " + tablename + " SET "
				+ Consts.KEY_VALUE + "=? " + "WHERE " + Consts.KEY_FIELD
				+ "=?";
		Object[] record = { jsonObject, field };
		try {
			// Exceptions are printed and passed on, as the byte[] overload lets them propagate.
			sqliteDb.execSQL(UPDATE_OBJECT, record);
			sqliteDb.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 更新bitmap
	 * 
	 * @param field
	 *            key
	 * @param byteArray
	 *            bitmap的字节数组
	 */
	public void update(String field, byte[] byteArray, String tablename) {
		String UPDATE_BITMAP = "UPDATE " + tablename + " SET "
				+ Consts.KEY_VALUE + "=? " + "WHERE " + Consts.KEY_FIELD
				+ "=?";
		Object[] record = { byteArray, field };
		sqliteDb.execSQL(UPDATE_BITMAP, record);
		sqliteDb.close();
	}

	/***
	 * 判断数据库是否存在
	 * 
	 * @return
	 */
	public static boolean checkDataBaseIsExist() {
		SQLiteDatabase checkDB = null;
		try {
			// Opens the file at the fixed path read-only. An SQLiteException, such as for a
			// missing file, leaves checkDB null and the result false.
			checkDB = SQLiteDatabase.openDatabase(Consts.DATABASE_PATH
					+ Consts.DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	public Boolean checkTableIsExist(String tablename) {
		boolean result = false;
		try {
			if (null != tablename && tablename.length() > 0) {
				String sql = "select count(*) from sqlite_master where type ='table' and name =? ";
				Cursor cursor = sqliteDb.rawQuery(sql,
						new String[] { tablename.trim() });
				// count(*) always yields one row. Only a count of zero closes the connection, so a
				// true result leaves it open for checkIsExist.
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					} else {
						sqliteDb.close();
						result = false;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 判断是否存在对象或者bitmap 不存在设为默认值
	 * 
	 * @param field
	 * @param type
	 *            0——objtb 1——bmtb
	 * @return
	 */
	public Boolean checkIsExist(String field, String tablename, int type) {
		Cursor cursor = null;
		boolean result = false;
		if (null != tablename && tablename.length() > 0) {
			try {
				cursor = sqliteDb.rawQuery("select * from "
						+ tablename
						+ " where "
						+ Consts.KEY_FIELD
						+ "=?", new String[] { field });
				// Every matching row is visited, so with duplicate fields the last row's value
				// wins. Type 1 reads a blob and any other type a string. An empty cursor leaves
				// the result false.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (1 == type) {
						bitmapValue = cursor.getBlob(2);
					} else {
						objectValue = cursor.getString(2);
					}
					result = true;
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				cursor.close();
			}
			// The connection is closed even when the query failed, so the next call must come
			// through getInstance.
			sqliteDb.close();
		}
		return result;
	}

	/**
	 * 检索对象
	 * 
	 * @return
	 */
	public String getObject() {
		return objectValue;
	}

	/**
	 * 检索Bitmap
	 * 
	 * @return
	 */
	public byte[] getBitmap() {
		return bitmapValue;
	}

	public SQLiteDatabase getSqliteDb() {
		return sqliteDb;
	}

	/**
	 * 删除
	 * 
	 * @param field
	 */
	public void delete(String field, String tablename) {
		String DELETE_OBJECT = "DELETE FROM " + tablename + " WHERE "
				+ Consts.KEY_FIELD + " = ?;";
		sqliteDb.execSQL(DELETE_OBJECT, new Object[] { field });
		sqliteDb.close();
	}

	/**
	 * 在SQLiteOpenHelper的子类当中，必须有该构造函数
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {
		public DatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * No tables are made here. createTableIfNotExist creates each one on demand, so a new
		 * database file starts empty.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
