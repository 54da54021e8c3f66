package ir.telrelor.pajoohan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Opens the database file that MainActivity copies from the assets to external storage, under
 * isca_ir/pajoohanDir, and runs the screens' queries on it.
 */
public class DBAdapter {
	final Context context;
	SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	public DBAdapter open() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "isca_ir" + File.separator + "pajoohanDir"
				+ File.separator + "DarsnameMahdaviat";
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	public void close() {
		db.close();
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Runs one statement and returns "ok", or the error's text when it fails.
	 */
	public String insertQuery(String sql) {
		try {
			db.execSQL(sql);
			return "ok";
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}

	public int getRecordCount(String table, String column, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = db.query(table, new String[] { column }, selection,
				selectionArgs, groupBy, having, orderBy);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * The first column of the first row, or "" when there is no row.
	 */
	public String getOneRecord(String sql, String[] selectionArgs) {
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		String value = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return value;
	}
}
