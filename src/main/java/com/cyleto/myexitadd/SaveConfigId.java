/*
 * Stores exit ads in the exitadd table of exitadd.db, one row per ad with its image kept as PNG
 * bytes. Each public method opens the database through a new SQLiteOpenHelper, does one step and
 * closes it again, so no call holds a handle for the next one. insertAdd only appends, so
 * replacing the stored ad needs deleteConfig first; RetreiveAdd then reads the one row back.
 */
package com.cyleto.myexitadd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** The local store of the current exit ad. */
public class SaveConfigId {

	static final String TABLE = "exitadd";

	/**
	 * The version is 1 and onUpgrade is empty, so a changed schema would not reach an existing
	 * database file unless both are changed too.
	 */
	private SQLiteDatabase open(Context context) {
		return new SQLiteOpenHelper(context, "exitadd.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// RetreiveAdd reads these columns by position 0 to 3, so their order must stay as
				// it is.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (config TEXT, packagename TEXT, iconurl TEXT, icon BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public long Count(Context context) {
		SQLiteDatabase db = open(context);
		long count = DatabaseUtils.queryNumEntries(db, TABLE);
		db.close();
		return count;
	}

	public ExitAddVar RetreiveAdd(Context context) {
		SQLiteDatabase db = open(context);
		// The limit "1" reads a single row even when the table holds several.
		Cursor c = db.query(TABLE, null, null, null, null, null, null, "1");
		// On an empty table the caller gets an ExitAddVar whose fields are all null, not null
		// itself.
		ExitAddVar add = new ExitAddVar();
		if (c.moveToFirst()) {
			byte[] icon = c.getBlob(3);
			add = new ExitAddVar(c.getString(0), c.getString(1), c.getString(2),
					BitmapFactory.decodeByteArray(icon, 0, icon.length));
		}
		c.close();
		db.close();
		return add;
	}

	public void insertAdd(ExitAddVar add, Context context) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A null icon throws NullPointerException here before anything is written; PNG is
		// lossless, so the quality 100 has no effect.
		add.icon.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put("config", add.config);
		values.put("packagename", add.packagename);
		values.put("iconurl", add.iconurl);
		values.put("icon", png.toByteArray());
		SQLiteDatabase db = open(context);
		db.insert(TABLE, null, values);
		db.close();
	}

	public void deleteConfig(Context context) {
		SQLiteDatabase db = open(context);
		// Null selection arguments delete every row.
		db.delete(TABLE, null, null);
		db.close();
	}
}
