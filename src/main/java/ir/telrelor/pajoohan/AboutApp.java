package ir.telrelor.pajoohan;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

/**
 * Shows the app's properties, the AppPeroperty rows that MainActivity seeds, one "name: value"
 * line each, with Persian digits.
 */
public class AboutApp extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		DBAdapter db = new DBAdapter(this);
		db.open();
		String text = "";
		Cursor cursor = db.rawQuery("Select Name, Value From AppPeroperty Order By id", null);
		while (cursor.moveToNext()) {
			text += cursor.getString(0) + ": " + cursor.getString(1) + "\n";
		}
		cursor.close();
		for (char digit = '0'; digit <= '9'; digit++) {
			text = text.replace(digit, (char) ('۰' + digit - '0'));
		}
		((TextView) findViewById(R.id.aboutText)).setText(text.trim());
	}
}
