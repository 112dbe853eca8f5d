/*
 * Builds the DbUtils handle in two phases that share the oldTables list. First, the upgrade
 * callback passed to DbUtils.create collects every app table and renames it. Then, once the
 * listener has created tables, build migrates each collected table. The code relies on the
 * callback running before create returns. When no upgrade runs, oldTables stays empty and the
 * migration loop does nothing.
 */
package com.callerix.cloudclassroom_dlyxx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开数据库并建表。版本升级时旧表先改名，按新的实体重新建表后把同名列的数据导回，再删掉旧表
 */
public class XutilsDbUpdateHelper {

	public interface XutilsCreateTabListener {
		// 在这里创建数据表
		void createTab(DbUtils dbutils) throws Exception;
	}

	public static DbUtils build(Context context, String dbName, int version, XutilsCreateTabListener listener)
			throws Exception {
		// Declared final so the anonymous listener can add to it; it is the only link from the
		// upgrade callback to the copy loop below.
		final List<String> oldTables = new ArrayList<String>();
		DbUtils dbUtils = DbUtils.create(context, dbName, version, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				SQLiteDatabase database = db.getDatabase();
				Cursor cursor = database.rawQuery("select name from sqlite_master where type = 'table'"
						+ " and name not like 'sqlite_%' and name <> 'android_metadata'", null);
				while (cursor.moveToNext()) {
					oldTables.add(cursor.getString(0));
				}
				cursor.close();
				for (String table : oldTables) {
					// Each table is renamed with an _old suffix, for example chat becomes
					// chat_old, which frees the name so createTab can build the new schema under
					// it.
					database.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + "_old\"");
				}
			}
		});
		// 新库、升级后的库都要建表，已有的表不变
		listener.createTab(dbUtils);
		SQLiteDatabase database = dbUtils.getDatabase();
		for (String table : oldTables) {
			List<String> columns = columns(database, table);
			if (columns.isEmpty()) {
				// 这次没有建的表原样留下
				database.execSQL("ALTER TABLE \"" + table + "_old\" RENAME TO \"" + table + "\"");
				continue;
			}
			// Keeps only the columns present in both schemas, in the new table's order. For a new
			// table (id, content, avatar) and an old one (id, content, uuid), the result is (id,
			// content): dropped columns are discarded and added columns get their defaults.
			columns.retainAll(columns(database, table + "_old"));
			if (!columns.isEmpty()) {
				// The same quoted list serves both the INSERT and the SELECT, so columns line up
				// by name, not by position in the old table.
				String names = "\"" + TextUtils.join("\", \"", columns) + "\"";
				database.execSQL("INSERT INTO \"" + table + "\" (" + names + ") SELECT " + names + " FROM \"" + table
						+ "_old\"");
			}
			// Runs after any copy; if the INSERT throws, this line is skipped and the _old table
			// stays in place.
			database.execSQL("DROP TABLE \"" + table + "_old\"");
		}
		return dbUtils;
	}

	public static void createTable(DbUtils dbUtils, Class<?> entityType) throws DbException {
		dbUtils.createTableIfNotExist(entityType);
	}

	// 表的列名，表不存在时为空
	private static List<String> columns(SQLiteDatabase database, String table) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = database.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		while (cursor.moveToNext()) {
			columns.add(cursor.getString(1));
		}
		cursor.close();
		return columns;
	}
}
