/*
 * Reads pages through Titles and showText, then checks the reading-history screen. It should list
 * one row per book, newest first, filter rows by the text in its edit box, open the chosen row's
 * page, and keep the list after recreate. Its drawer should ignore the screen's own row and go
 * home on row 0.
 */
package ir.telrelor.pajoohan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryReadTest {

	private MainActivity main;
	private HistoryRead h;

	/**
	 * Each call opens the library, taps the given rows in turn, each on the list the previous tap
	 * filled, and then starts showText on the page it reaches.
	 */
	private void read(int... rows) {
		main.findViewById(R.id.buttonMainSub).performClick();
		Titles t = TestSupport.startNext(main, Titles.class);
		for (int r : rows)
			t.listSub.performItemClick(null, r, r);
		TestSupport.startNext(t, showText.class);
	}

	private ActivityController<HistoryRead> screen;

	private void open() {
		TestSupport.pickDrawerRow(main, 5);
		screen = TestSupport.buildNext(main, HistoryRead.class);
		h = screen.get();
	}

	private String rows(String filter) {
		h.ed.setText(filter);
		String s = "";
		for (ListModel m : h.lists)
			s += m.getTitle() + "|";
		return s;
	}

	@Test
	public void listsBooksReadNewestFirstFiltersAndOpensThePage() {
		main = TestSupport.startMain();
		read(0, 1, 0);
		// The two reads end in different books, so two rows are expected, with the later read
		// first.
		read(0, 0, 0, 2);
		open();
		assertEquals("راهنمای نمونه پژوهش صفحه 10|دفتر نمونه اندیشه صفحه 1|", rows(""));
		assertEquals("دفتر نمونه اندیشه صفحه 1|", rows("اندیشه"));
		assertEquals("", rows("zzz"));
		// The filter is cleared so both rows are back before row 0 is tapped.
		rows("");
		h.listSub.performItemClick(null, 0, 0);
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(showText.class.getName(), i.getComponent().getClassName());
		assertEquals("10", i.getStringExtra("page"));
		assertEquals("1", i.getStringExtra("bookid"));
		// recreate shows that the list is rebuilt the same way after a configuration change.
		h = screen.recreate().get();
		assertEquals("راهنمای نمونه پژوهش صفحه 10|دفتر نمونه اندیشه صفحه 1|", rows(""));
	}

	@Test
	public void drawerIgnoresItsOwnRowAndGoesHome() {
		main = TestSupport.startMain();
		open();
		assertTrue(h.isAttached);
		// Row 5 is this screen's own entry, so picking it starts nothing.
		TestSupport.pickDrawerRow(h, 5);
		assertNull(shadowOf(h).getNextStartedActivity());
		TestSupport.pickDrawerRow(h, 0);
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// The flags must equal CLEAR_TOP exactly, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
	}
}
