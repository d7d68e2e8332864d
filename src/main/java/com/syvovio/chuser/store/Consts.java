/*
 * Names the SQLite database file, its version, the object and bitmap table names and their id,
 * field and value columns. It also gives a fixed directory used to check whether the file exists.
 */
package com.syvovio.chuser.store;

/***
 * 
 *         用于存储的一些常量
 */
public class Consts {
	/**
	 * 数据库的版本号
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * 数据库名称
	 * 
	 */
	public static final String DATABASE_NAME = "pub_store.db";

	public static final String TABLENAME_OBJECT = "objtab";

	public static final String TABLENAME_BITMAP = "bmtab";

	public static final String KEY_ID = "id";

	public static final String KEY_FIELD = "field";

	public static final String KEY_VALUE = "value";

	/**
	 * 数据库路径
	 */
	public static final String DATABASE_PATH = "data/data/com.syvovio.accountcenter/databases/";

}
