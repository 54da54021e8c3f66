package ir.telrelor.pajoohan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.Robolectric;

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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(type, intent).setup().get();
		idle(300);
		return next;
	}

	/** Taps row {@code position} of the screen's navigation drawer. */
	static void pickDrawerRow(Activity activity, int position) {
		ListView rows = (ListView) activity.findViewById(R.id.navigation_drawer);
		rows.performItemClick(rows.getChildAt(position), position, position);
		idle(100);
	}
}
