package ir.telrelor.pajoohan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts screens the way the app does, on the database that MainActivity copies and seeds. */
final class TestSupport {

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts MainActivity and lets its copy and seeding run. */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		return main;
	}

	/** Starts the screen that {@code from} asked for last, checking that it is {@code type}. */
	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		return buildNext(from, type).get();
	}

	/** As startNext, keeping the controller, so that the test can recreate the screen. */
	static <T extends Activity> ActivityController<T> buildNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		idle(300);
		return next;
	}

	/** A DBAdapter on a screen's own connection that keeps each cursor that rawQuery hands out. */
	static final class Cursors extends DBAdapter {
		final List<Cursor> opened = new ArrayList<>();

		Cursors(DBAdapter from) {
			super(from.context);
			db = from.db;
		}

		@Override
		public Cursor rawQuery(String sql, String[] selectionArgs) {
			Cursor cursor = super.rawQuery(sql, selectionArgs);
			opened.add(cursor);
			return cursor;
		}

		void assertAllClosed() {
			assertFalse(opened.isEmpty());
			for (Cursor cursor : opened)
				assertTrue(cursor.isClosed());
		}
	}

	/** Taps row {@code position} of the screen's navigation drawer. */
	static void pickDrawerRow(Activity activity, int position) {
		ListView rows = (ListView) activity.findViewById(R.id.navigation_drawer);
		rows.performItemClick(rows.getChildAt(position), position, position);
		idle(100);
	}
}
