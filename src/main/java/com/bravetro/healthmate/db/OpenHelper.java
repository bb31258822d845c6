/*
 * Creates and versions the SQLite file matedevice.db, whose single table device stores id, name
 * and status as text for DeviceDao.
 */
package com.bravetro.healthmate.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库的类
 */
public class OpenHelper extends SQLiteOpenHelper {

	/**
	 * 创建一个数据库的工具类 参数：上下文，数据库名字，游标工厂,数据库版本号(从1开始)
	 */
	public OpenHelper(Context context) {
		super(context, "matedevice.db", null, 1);// 创建一个数据库
	}

	// 第一次创建数据库时调用的方法
	// 用来创建数据库的表
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table device(id varchar(64),name varchar(64),status varchar(8))";
		db.execSQL(sql);
	}

	// 当 Version 改变时执行的方法:删除上一个版本的表,重新创建
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version number passed to super drops the table and recreates it empty, so
		// stored devices are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS device");
		onCreate(db);
	}

}
