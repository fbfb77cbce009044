/*
 * Stand-in for the in-app billing service's local store of purchased items.
 */
package com.example.dungeons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {
	private static final String TABLE = "purchased";
	private final SQLiteOpenHelper mHelper;

	public PurchaseDatabase(Context context) {
		mHelper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The product ids bought, one row each, in the column _id. */
	public Cursor queryAllPurchasedItems() {
		return mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
	}

	/**
	 * A repeated id is ignored here; the library's version keeps a quantity count per item
	 * instead.
	 */
	void insertPurchase(String productId) {
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void close() {
		mHelper.close();
	}
}
