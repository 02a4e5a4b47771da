/*
 * Holds one app-category record, built either from a database Cursor row or from explicit values,
 * with plain getters and setters over its five fields.
 */
package com.lenovo.launcher.category.db.model;

import android.database.Cursor;

import java.io.Serializable;

public class CategoryModel implements Serializable{
	String pn = null;
	String version = null;
	int syn = 0;
	String time = null;
	String blongclass = null;
	
	/**
	 * Reads columns 1 to 5 by position, so column 0 is skipped and the query's column order must
	 * match. A null cursor throws at once. A read error is only printed, so fields read before the
	 * failure keep their values and the rest keep their defaults.
	 */
	public CategoryModel(Cursor cursor){
		if(cursor == null){
			throw new IllegalArgumentException();
		}
		try {
			pn = cursor.getString(1);
			version = cursor.getString(2);
			syn = cursor.getInt(3);
			time = cursor.getString(4);
			blongclass = cursor.getString(5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public CategoryModel(String pn, String version, int syn, String time, String blongclass){
		this.pn = pn;
		this.version = version;
		this.syn = syn;
		this.time = time;
		this.blongclass = blongclass;
	}

	public String getBlongclass() {
		return blongclass;
	}

	public String getPn() {
		return pn;
	}

	public int getSyn() {
		return syn;
	}

	public String getTime() {
		return time;
	}

	public String getVersion() {
		return version;
	}

	public void setBlongclass(String blongclass) {
		this.blongclass = blongclass;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public void setSyn(int syn) {
		this.syn = syn;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
