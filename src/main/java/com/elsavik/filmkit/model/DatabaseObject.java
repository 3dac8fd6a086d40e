/*
 * Base for model rows stored in SQLite. Each subclass names its table and id column, lists its
 * columns, and converts itself to ContentValues and back from a Cursor. The static helpers use
 * those hooks to load one object by id, count rows, and find lists or id-keyed SparseArrays,
 * building a fresh instance per row through reflection. The instance methods create, drop, insert,
 * update and delete by mId.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseObject {

	protected static final String LOG_TAG = DatabaseObject.class
			.getSimpleName();

	protected int mId;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public abstract void createTable(SQLiteDatabase db);

	public abstract String getIdColumnName();

	public abstract String getTableName();

	public abstract String[] getSelectColumns();

	public abstract ContentValues getValues();

	public abstract void setupFromCursor(Cursor cur);

	protected static <T extends DatabaseObject> T getInstance(T obj, int id,
			SQLiteDatabase db) {
		// Filters on the column named _id and fills the passed object from the first match; with
		// no match it returns null.
		Cursor cursor = db.query(obj.getTableName(), obj.getSelectColumns(),
				"_id=?", new String[] { String.valueOf(id) }, null, null, null,
				null);
		if (cursor != null && cursor.moveToFirst()) {
			obj.setupFromCursor(cursor);
		} else {
			obj = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return obj;
	}

	public static <E> E createCopy(Class<E> clazz) throws InstantiationException, IllegalAccessException {
		return clazz.newInstance();
	}

	public static <T extends DatabaseObject> int findCount(T objectType,
			SQLiteDatabase db) {
		int count = 0;
		Cursor curCount = db.rawQuery(
				"select count(*) from " + objectType.getTableName(), null);
		if (curCount != null) {
			curCount.moveToFirst();
			count = curCount.getInt(0);
			curCount.close();
		}
		return count;
	}

	public static <T extends DatabaseObject> SparseArray<T> find(T objectType,
			Class<T> clazz, String where, String[] whereParams,
			SQLiteDatabase db) {
		SparseArray<T> arr = null;
		// Keys each object by getId, so rows sharing an id keep only the last one; a null list
		// passes through as null.
		List<T> list = find(objectType, clazz, where, whereParams, null, db);
		if (list != null) {
			arr = new SparseArray<T>();
			for (T t : list) {
				arr.put(t.getId(), t);
			}
			return arr;
		}
		return arr;
	}

	public static <T extends DatabaseObject> List<T> find(T objectType,
			Class<T> clazz, String where, String[] whereParams, String order,
			SQLiteDatabase db) {
		Cursor cursor = db.query(objectType.getTableName(),
				objectType.getSelectColumns(), where, whereParams, null, null,
				order, null);
		if (cursor != null) {
			List<T> list = new ArrayList<T>();
			// On an empty result moveToFirst fails and isAfterLast is already true, so an empty
			// list comes back.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					// clazz needs an accessible no-argument constructor; a row that cannot be
					// built is logged and skipped, and the loop moves on.
					T copy = clazz.newInstance();
					copy.setupFromCursor(cursor);
					list.add(copy);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Failed to create DB object copy", e);
				}
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		return null;
	}

	public String getSelect() {
		String select = "SELECT ";
		String[] cols = getSelectColumns();
		for (int i = 0; i < cols.length; i++) {
			// Joins the columns with commas, so {_id, name} on table cinemas gives SELECT _id,
			// name FROM cinemas.
			select = select + cols[i];
			if (i < cols.length - 1)
				select = select + ", ";
		}
		select = select + " FROM " + getTableName();
		return select;
	}

	public void dropTable(SQLiteDatabase db) {
		String drop = "DROP TABLE IF EXISTS " + getTableName();
		db.execSQL(drop);
	}

	public int update(SQLiteDatabase db) {
		ContentValues values = getValues();
		return db.update(getTableName(), values, getIdColumnName() + " = ?",
				new String[] { String.valueOf(getId()) });
	}

	public void insert(SQLiteDatabase db) {
		ContentValues values = getValues();
		// getValues leaves out the id, so it is added here to keep the row's id equal to mId.
		// SQLiteDatabase.insert reports a failure, such as a duplicate id, as -1, and that is only
		// logged.
		values.put(getIdColumnName(), getId());
		long id = db.insert(getTableName(), null, values);
		if (id < 0)
			Log.e(LOG_TAG, "Failed to insert object into DB: " + getTableName()
					+ ":" + getId());
	}

	public void delete(SQLiteDatabase db) {
		db.delete(getTableName(), getIdColumnName() + " = ?",
				new String[] { String.valueOf(getId()) });
	}

}
