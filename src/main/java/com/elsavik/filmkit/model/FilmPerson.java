/*
 * Holds the fields shared by every credited person on a film, as plain getters and setters, on top
 * of DatabaseObject.
 */
package com.elsavik.filmkit.model;

/**
 * A person credited on a film. Subclasses own the table and the SQL for cast or crew.
 */
public abstract class FilmPerson extends DatabaseObject {

	/**
	 * Id of the film this credit belongs to.
	 */
	private int mFilmId;
	private String mName;
	private int mOrder;
	private int mPersonId;

	public int getFilmId() {
		return mFilmId;
	}

	public void setFilmId(int filmId) {
		this.mFilmId = filmId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		this.mOrder = order;
	}

	public int getPersonId() {
		return mPersonId;
	}

	public void setPersonId(int personId) {
		this.mPersonId = personId;
	}
}
