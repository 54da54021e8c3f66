package ir.telrelor.pajoohan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartCopiesAndSeedsTheDatabase() {
		File db = new File(Environment.getExternalStorageDirectory(), "isca_ir/pajoohanDir/DarsnameMahdaviat");
		assertFalse(db.exists());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(db.exists());
		assertEquals(3, main.db.getRecordCount("AppPeroperty", "id", null, null, null, null, null));
		assertEquals("پژوهان", ((TextView) main.findViewById(R.id.mytext)).getText().toString());
		main.findViewById(R.id.buttonMainSub).performClick();
		assertEquals(Titles.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
