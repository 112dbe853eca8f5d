// Stands for xUtils 2's DbUtils: beans stored in SQLite, one table per class, one column per field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	// One DbUtils per database file.
	private static final HashMap<String, DbUtils> daos = new HashMap<String, DbUtils>();
	/**
	 * Only fields of these types become columns. A field of any other type that xUtils would
	 * convert, such as Date, byte[], short or char, is skipped, so it is neither saved nor read
	 * back.
	 */
	private static final List<Class<?>> TYPES = Arrays.<Class<?>> asList(String.class, int.class, Integer.class,
			long.class, Long.class, double.class, Double.class, float.class, Float.class, boolean.class, Boolean.class);

	private final SQLiteDatabase database;
	private final HashMap<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
	private volatile boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	// Opens (or creates) the database; listener hears of a version change of an existing file.
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = daos.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			daos.put(path, db);
		}
		int oldVersion = db.database.getVersion();
		// When there is no listener, xUtils drops every table of an existing database on a version
		// change. This stub keeps the old tables and only records the new version.
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	// Tables are also created on first use.
	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		try {
			database.execSQL(table(entityType).createSql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		insert(Collections.singletonList(entity), "INSERT");
	}

	public void saveAll(List<?> entities) throws DbException {
		insert(entities, "INSERT");
	}

	public void saveOrUpdate(Object entity) throws DbException {
		insert(Collections.singletonList(entity), "INSERT OR REPLACE");
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		insert(entities, "INSERT OR REPLACE");
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			database.execSQL("DELETE FROM \"" + table(entityType).name + "\" WHERE " + whereBuilder,
					whereBuilder.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			database.execSQL("DELETE FROM \"" + table(entityType).name + "\"");
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		try {
			return query(type, "SELECT * FROM \"" + table(type).name + "\"" + selector, selector.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
		return findAll(Selector.from(entityType).and(whereBuilder));
	}

	// sql: a whole SELECT whose columns are read into entityType's fields by name.
	public <T> List<T> findAll(Class<T> entityType, String sql) throws DbException {
		try {
			return query(entityType, sql, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
		TableInfo t = table(type);
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = database.rawQuery(sql, args);
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field f : t.columns) {
					int i = c.getColumnIndex(f.getName());
					// NULL leaves a primitive field at its default.
					if (i >= 0 && !(c.isNull(i) && f.getType().isPrimitive())) {
						f.set(entity, value(f.getType(), c, i));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object value(Class<?> type, Cursor c, int i) {
		if (c.isNull(i)) {
			return null;
		}
		if (type == String.class) {
			return c.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		}
		return c.getInt(i) != 0;
	}

	// Rows without a set auto-increment id get one from SQLite, written back into the bean.
	private void insert(List<?> entities, String verb) throws DbException {
		boolean transaction = allowTransaction;
		if (transaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				TableInfo t = table(entity.getClass());
				Object id = t.id == null ? null : t.id.get(entity);
				boolean generate = t.auto && (id == null || ((Number) id).longValue() == 0);
				StringBuilder columns = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				ArrayList<Object> values = new ArrayList<Object>();
				for (Field f : t.columns) {
					if (generate && f == t.id) {
						continue;
					}
					columns.append(values.isEmpty() ? "\"" : ", \"").append(f.getName()).append('"');
					marks.append(values.isEmpty() ? "?" : ", ?");
					values.add(f.get(entity));
				}
				SQLiteStatement statement = database.compileStatement(verb + " INTO \"" + t.name + "\" (" + columns
						+ ") VALUES (" + marks + ")");
				long rowId;
				try {
					for (int i = 0; i < values.size(); i++) {
						DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
					}
					rowId = statement.executeInsert();
				} finally {
					statement.close();
				}
				if (generate) {
					Class<?> type = t.id.getType();
					t.id.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
				}
			}
			if (transaction) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (transaction) {
				database.endTransaction();
			}
		}
	}

	private static class TableInfo {
		String name;
		String createSql;
		Field id;
		boolean auto;
		final ArrayList<Field> columns = new ArrayList<Field>();
	}

	// The class's table; created in the database on first use.
	private synchronized TableInfo table(Class<?> type) {
		TableInfo t = tables.get(type);
		if (t != null) {
			return t;
		}
		t = new TableInfo();
		Table table = type.getAnnotation(Table.class);
		t.name = table != null ? table.name() : type.getName().replace('.', '_');
		Field named = null;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || !TYPES.contains(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				t.columns.add(f);
				if (f.isAnnotationPresent(Id.class)) {
					t.id = f;
				} else if (f.getName().equals("id")) {
					named = f;
				}
			}
		}
		if (t.id == null) {
			t.id = named;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + t.name + "\" (");
		for (Field f : t.columns) {
			Class<?> c = f.getType();
			sql.append(f == t.columns.get(0) ? "\"" : ", \"").append(f.getName()).append("\" ")
					.append(c == String.class ? "TEXT" : c == double.class || c == Double.class || c == float.class
							|| c == Float.class ? "REAL" : "INTEGER");
			if (f == t.id) {
				t.auto = c == int.class || c == Integer.class || c == long.class || c == Long.class;
				sql.append(t.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		t.createSql = sql.append(')').toString();
		database.execSQL(t.createSql);
		tables.put(type, t);
		return t;
	}
}
