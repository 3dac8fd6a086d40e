/*
 * Stores and loads a film's crew entries in the film_crew_members table, adding department and job
 * to the fields and accessors inherited from FilmPerson. The table mirrors the cast table except
 * for those two text columns. The literal column names must match across createTable, getValues,
 * getSelectColumns and setupFromCursor, and the last two must also keep the same order.
 */
package com.elsavik.filmkit.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class FilmCrewMember extends FilmPerson {
	
	private static final String COLUMN_DEPARTMENT = "department";
	private static final String COLUMN_JOB = "job";
	
	private String mDepartment;
	private String mJob;

	private static final String TABLE_NAME = "film_crew_members";

	public String getDepartment() {
		return mDepartment;
	}

	public void setDepartment(String department) {
		this.mDepartment = department;
	}

	public String getJob() {
		return mJob;
	}

	public void setJob(String job) {
		this.mJob = job;
	}

	public static FilmCrewMember getInstance(int id, SQLiteDatabase db) {
		FilmCrewMember f = new FilmCrewMember();
		return getInstance(f, id, db);
	}
	
	/**
	 * Returns the film's crew sorted by film_order ascending. Ties in film_order come back in an
	 * order SQLite leaves unspecified.
	 */
	public static List<FilmCrewMember> find(int filmId, SQLiteDatabase db) {
		FilmCrewMember f = new FilmCrewMember();
		
		return find(
			f,
			FilmCrewMember.class,
			"film_id=?",
			new String[] { String.valueOf(filmId) },
			"film_order ASC ",
			db
		);
	}
	
	/**
	 * IF NOT EXISTS turns repeat calls into no-ops, so a table created earlier keeps its old
	 * columns if this statement gains one.
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append("_id");
		sb.append(" INTEGER PRIMARY KEY, ");
		sb.append("film_id");
		sb.append(" INTEGER, ");
		sb.append("name");
		sb.append(" TEXT, ");
		sb.append("film_order");
		sb.append(" INTEGER, ");
		sb.append(COLUMN_DEPARTMENT);
		sb.append(" TEXT, ");
		sb.append(COLUMN_JOB);
		sb.append(" TEXT, ");
		sb.append("person_id");
		sb.append(" INTEGER ");
		sb.append(")");
		
		db.execSQL(sb.toString());
	}
	
	@Override
	public String getIdColumnName() {
		return "_id";
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Leaves _id out so SQLite assigns the key. Null department or job values are stored as SQL
	 * NULL.
	 */
	@Override
	public ContentValues getValues() {
		
		ContentValues values = new ContentValues();
		
		values.put("film_id", getFilmId());
		values.put("name", getName());
		values.put("film_order", getOrder());
		values.put(COLUMN_DEPARTMENT, getDepartment());
		values.put(COLUMN_JOB, getJob());
		values.put("person_id", getPersonId());
		
		return values;
	}
	
	@Override
	public String[] getSelectColumns() {
		
		String[] cols = {
			"_id",
			"film_id",
			"name",
			"film_order",
			COLUMN_DEPARTMENT,
			COLUMN_JOB,
			"person_id"
		};
		
		return cols;
	}
	
	/**
	 * Reads the current row by index in getSelectColumns order, from _id at 0 through department
	 * at 4 and job at 5 to person_id at 6. A null or empty cursor changes nothing.
	 */
	@Override
	public void setupFromCursor(Cursor cur) {
		
		if(cur != null && cur.getCount() > 0) {
			
			int pos = 0;
			
			setId(cur.getInt(pos++));
			setFilmId(cur.getInt(pos++));
			setName(cur.getString(pos++));
			setOrder(cur.getInt(pos++));
			setDepartment(cur.getString(pos++));
			setJob(cur.getString(pos++));
			setPersonId(cur.getInt(pos++));
		}
	}
	
	/**
	 * Removes every crew row for the given film in one statement and ignores how many rows were
	 * deleted.
	 */
	public static void deleteByFilm(int id, SQLiteDatabase db) {
		db.delete(TABLE_NAME, "film_id = ?", new String[] { String.valueOf(id) });
	}
}
