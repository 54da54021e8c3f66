/*
 * Drives the Titles list screen, reached from the main screen's button, through its levels. It
 * checks the ids each level shows as rows are tapped, filtered or backed out of, which page a leaf
 * row opens, that the level survives recreation, and what the book row's popup menu and the drawer
 * do. Each test calls start first, which sets t and screen for the helpers; ids flattens t.lists
 * to a string such as "11 12 13" for comparison.
 */
package ir.telrelor.pajoohan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class TitlesTest {

	private Titles t;
	private ActivityController<Titles> screen;

	/**
	 * Each int is a row position tapped in turn, so start(0, 0) opens the first top-level row and
	 * then the first row beneath it.
	 */
	private void start(int... rows) {
		MainActivity main = TestSupport.startMain();
		main.findViewById(R.id.buttonMainSub).performClick();
		screen = TestSupport.buildNext(main, Titles.class);
		t = screen.get();
		tap(rows);
	}

	private void tap(int... rows) {
		// A null view is passed, so the screen's click handling must go only by position and id,
		// both the row index here.
		for (int r : rows)
			t.listSub.performItemClick(null, r, r);
	}

	private String ids() {
		String s = "";
		for (ListModel m : t.lists)
			s += " " + m.getId();
		return s.trim();
	}

	/**
	 * A leaf row opens showText for book "1" at text "0"; between leaf rows only the page extra
	 * differs.
	 */
	private void assertOpens(String page) {
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(showText.class.getName(), i.getComponent().getClassName());
		assertEquals(page, i.getStringExtra("page"));
		assertEquals("1", i.getStringExtra("bookid"));
		assertEquals("0", i.getStringExtra("id_text"));
	}

	private void menu(int item) {
		// Row 0's details button opens a popup, whose menu item is then invoked directly instead
		// of tapped.
		t.adapter.getView(0, null, t.listSub).findViewById(R.id.buttondetials).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
	}

	@Test
	public void descendsOpensPagesAndBacksOut() {
		start();
		// Swapping in Cursors before any tap records every later query, so assertAllClosed at the
		// end covers every level visited.
		TestSupport.Cursors cursors = new TestSupport.Cursors(t.db);
		t.db = cursors;
		assertEquals("100", ids());
		assertEquals(t.getString(R.string.list_books), t.getTitle().toString());
		tap(0, 0);
		assertEquals("11 12 13", ids());
		assertEquals("راهنمای نمونه پژوهش", t.getTitle().toString());
		tap(0);
		assertEquals("1001 1002 1003 1004 1101", ids());
		tap(0);
		assertOpens("2");
		tap(4);
		assertOpens("18");
		assertEquals("1001 1002 1003 1004 1101", ids());
		t.onBackPressed();
		assertEquals("11 12 13", ids());
		t.onBackPressed();
		assertEquals("1 2", ids());
		t.onBackPressed();
		assertEquals("100", ids());
		// Back climbs one level at a time; only from the top level does it finish the screen.
		assertFalse(t.isFinishing());
		t.onBackPressed();
		assertTrue(t.isFinishing());
		cursors.assertAllClosed();
	}

	@Test
	public void recreatedScreenListsTheSameLevel() {
		start(0, 0);
		assertEquals("11 12 13", ids());
		t = screen.recreate().get();
		assertEquals("11 12 13", ids());
		t.onBackPressed();
		assertEquals("1 2", ids());
	}

	@Test
	public void filterNarrowsTheLevel() {
		start(0, 0, 0);
		Drawable hint = t.ed.getCompoundDrawables()[2];
		assertNotNull(hint);
		t.ed.setText("d'essai");
		assertEquals("1003", ids());
		assertNull(t.ed.getCompoundDrawables()[2]);
		// Shift+Enter must be consumed without changing the text.
		assertTrue(t.ed.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_SHIFT_ON)));
		assertEquals("d'essai", t.ed.getText().toString());
		t.ed.setText("");
		assertEquals("1001 1002 1003 1004 1101", ids());
		assertSame(hint, t.ed.getCompoundDrawables()[2]);
	}

	@Test
	public void bookMenuOpensLastPageAndDetails() {
		start(0);
		menu(R.id.action_last_page);
		assertOpens("1");
		// Opening a page through the list changes what the last-page item opens, from "1" to "10"
		// afterwards.
		tap(0, 0, 2);
		TestSupport.startNext(t, showText.class);
		t.onBackPressed();
		t.onBackPressed();
		menu(R.id.action_last_page);
		assertOpens("10");
		menu(R.id.action_book_ditale);
		String s = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The regex rejects an ASCII digit anywhere in the message, across line breaks, so its
		// numbers must be in Persian digits.
		assertTrue(s, s.contains("۶۰") && s.contains("۱۴۰۲") && !s.matches("(?s).*[0-9].*"));
	}

	@Test
	public void drawerHomeRowGoesToMain() {
		start();
		assertTrue(t.isAttached);
		TestSupport.pickDrawerRow(t, 0);
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// Comparing the whole flag value demands FLAG_ACTIVITY_CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
	}
}
