/*
 * Keeps promos in the promo table of promo.db, one row per Employee, with the icon stored as PNG
 * bytes and four text columns. open() must run before insertEmpDetails, because the insert writes
 * through the handle that open() stores. Inserts append rows and never replace existing ones.
 */
package com.ixvetor.networkspeedmeter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DBhelper extends SQLiteOpenHelper {

	static final String TABLE = "promo";
	/**
	 * This field is set only by open() and is null until that call.
	 */
	private SQLiteDatabase mDb;

	public DBhelper(Context context) {
		super(context, "promo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// TimeServiceTest queries these five columns by name, in this order.
		db.execSQL("CREATE TABLE " + TABLE
				+ " (icon BLOB, name TEXT, description TEXT, link TEXT, install TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public DBhelper open() {
		mDb = getWritableDatabase();
		return this;
	}

	public void insertEmpDetails(Employee employee) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The bitmap is re-encoded as PNG; a null icon throws NullPointerException before the row
		// is built.
		employee.icon.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put("icon", png.toByteArray());
		values.put("name", employee.name);
		values.put("description", employee.description);
		values.put("link", employee.link);
		values.put("install", employee.install);
		mDb.insert(TABLE, null, values);
	}
}
