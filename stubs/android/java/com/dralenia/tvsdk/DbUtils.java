/* Replacement for the maker's SDK (not served): beans kept in SQLite, one table per class, made on first use. */
package com.dralenia.tvsdk;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dralenia.tvsdk.db.sqlite.Selector;
import com.dralenia.tvsdk.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A bean's columns are its non-static fields of type String, int, long, double, float, boolean (or their
 * wrappers) and Date; other fields are not stored. The field "id" is the primary key: a String, or a number
 * that the database assigns when it is 0 or null at save time.
 */
public class DbUtils {

	private static final String DB_NAME = "tvsdk.db";
	private static DbUtils instance;

	private final Context context;
	private final SQLiteOpenHelper helper;
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		if (idValue == null) {
			return null;
		}
		List<T> list = query(entityType, "`id` = ?", new String[] { Selector.toArg(idValue) }, true);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, false);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), false);
	}

	public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> list = query(entityType, null, null, true);
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<?> list = query(selector.getEntityType(), selector.getWhere(), selector.getArgs(), true);
		return list.isEmpty() ? null : (T) list.get(0);
	}

	/** Inserts the bean; fails if a row with its id is there already. */
	public synchronized void save(Object entity) throws DbException {
		insert(entity, false);
	}

	/** Inserts the bean, or replaces the row with the same id. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		insert(entity, true);
	}

	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity, true);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delete(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		try {
			Object value = id.get(entity);
			if (value != null) {
				helper.getWritableDatabase().execSQL("DELETE FROM " + table(entity.getClass()) + " WHERE `id` = ?",
						new Object[] { Selector.toArg(value) });
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			helper.getWritableDatabase().execSQL("DELETE FROM " + table(entityType));
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void insert(Object entity, boolean replace) throws DbException {
		Class<?> type = entity.getClass();
		try {
			String table = table(type);
			Field idField = null;
			boolean autoId = false;
			List<Field> fields = new ArrayList<Field>();
			for (Field f : columns(type)) {
				if (f.getName().equals("id")) {
					idField = f;
					Object v = f.get(entity);
					autoId = f.getType() != String.class && (v == null || ((Number) v).longValue() == 0);
					if (autoId) {
						continue;
					}
				}
				fields.add(f);
			}
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (Field f : fields) {
				names.append(names.length() == 0 ? "" : ", ").append('`').append(f.getName()).append('`');
				marks.append(marks.length() == 0 ? "?" : ", ?");
			}
			String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + table
					+ (fields.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
			SQLiteStatement st = helper.getWritableDatabase().compileStatement(sql);
			try {
				for (int i = 0; i < fields.size(); i++) {
					DatabaseUtils.bindObjectToProgram(st, i + 1, toColumn(fields.get(i).get(entity)));
				}
				long rowId = st.executeInsert();
				if (rowId == -1) {
					throw new DbException("insert into " + table + " failed");
				}
				if (autoId) {
					idField.set(entity, convertId(idField.getType(), rowId));
				}
			} finally {
				st.close();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Class<T> type, String where, String[] args, boolean first) throws DbException {
		List<T> list = new ArrayList<T>();
		try {
			String sql = "SELECT * FROM " + table(type) + (where == null ? "" : " WHERE " + where)
					+ (first ? " LIMIT 1" : "");
			List<Field> fields = columns(type);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
			try {
				while (c.moveToNext()) {
					T bean = ctor.newInstance();
					for (Field f : fields) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i)) {
							f.set(bean, fromColumn(f.getType(), c, i));
						}
					}
					list.add(bean);
				}
			} finally {
				c.close();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	/** The table's quoted name, made on first use. */
	private String table(Class<?> type) throws DbException {
		String name = "`" + type.getName().replace('.', '_').replace('$', '_') + "`";
		if (!tables.contains(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			List<Field> fields = columns(type);
			if (fields.isEmpty()) {
				throw new DbException(type.getName() + " has no field to store");
			}
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				sql.append(i == 0 ? "" : ", ").append('`').append(f.getName()).append("` ").append(sqlType(f.getType()));
				if (f.getName().equals("id")) {
					sql.append(" PRIMARY KEY");
				}
			}
			helper.getWritableDatabase().execSQL(sql.append(')').toString());
			tables.add(name);
		}
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field f : columns(type)) {
			if (f.getName().equals("id")) {
				return f;
			}
		}
		throw new DbException(type.getName() + " has no id field");
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static Object toColumn(Object v) {
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		return v;
	}

	private static Object fromColumn(Class<?> t, Cursor c, int i) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		return new Date(c.getLong(i));
	}

	private static Object convertId(Class<?> t, long rowId) {
		if (t == int.class || t == Integer.class) {
			return Integer.valueOf((int) rowId);
		}
		return Long.valueOf(rowId);
	}
}
