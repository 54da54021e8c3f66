/*
 * Checks the search screen in both modes offered by its first-open prompt. Refusing the prompt
 * leaves a plain search; accepting it builds the searchTb index while a progress dialog shows.
 * searchAll runs the same checks in either mode: the per-book result counts, paging of 30 results
 * per scroll, that a scroll already served starts no new query, opening a hit, an empty search,
 * and that every cursor is closed.
 */
package ir.telrelor.pajoohan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Search open(MainActivity main) {
		main.findViewById(R.id.buttonSearch).performClick();
		return TestSupport.startNext(main, Search.class);
	}

	private AlertDialog prompt() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getContext().getString(R.string.make_index), shadowOf(d).getMessage().toString());
		return d;
	}

	/**
	 * Enter in the box runs the search, and both the book list and its adapter must hold one entry
	 * per expected title.
	 */
	private void find(Search s, String word, String... titles) {
		EditText ed = (EditText) s.findViewById(R.id.editText);
		ed.setText(word);
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(titles.length, s.list_Books.size());
		assertEquals(titles.length, s.listBookResult.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], s.list_Books.get(i).getTitle());
	}

	private void searchAll(Search s, String mark) {
		// Wrapping db records every cursor opened, so queries can be counted and any left open can
		// be found.
		TestSupport.Cursors cursors = new TestSupport.Cursors(s.db);
		s.db = cursors;
		find(s, "دانایی", "راهنمای نمونه پژوهش نتایج 2", "دفتر نمونه اندیشه نتایج 2");
		find(s, "پژوهش", "راهنمای نمونه پژوهش نتایج 60");
		TestSupport.idle(100);
		View row = s.listBookResult.getChildAt(0);
		// The list row shows the count in Persian digits, while the model's title keeps ASCII
		// digits.
		assertEquals("راهنمای نمونه پژوهش نتایج ۶۰", ((TextView) row.findViewById(R.id.matntext)).getText().toString());
		s.listBookResult.performItemClick(row, 0, 0);
		TestSupport.idle(100);
		ListView list = s.listResult;
		assertEquals(30, s.list_Rsults.size());
		for (ListModel m : s.list_Rsults)
			assertTrue(m.getTitle(), m.getTitle().contains(mark));
		// A scroll with the last of the 30 rows visible (25 + 5 = 30) loads the next 30, giving
		// 60.
		shadowOf(list).getOnScrollListener().onScroll(list, 25, 5, 30);
		TestSupport.idle(100);
		assertEquals(60, s.list_Rsults.size());
		int queries = cursors.opened.size();
		// Three scrolls at the end of the 60 rows open only one more query, and the list stays at
		// 60.
		for (int i = 0; i < 3; i++)
			shadowOf(list).getOnScrollListener().onScroll(list, 55, 5, 60);
		assertEquals(queries + 1, cursors.opened.size());
		assertEquals(60, s.list_Rsults.size());
		ListModel m = s.list_Rsults.get(5);
		list.performItemClick(null, 5, 5);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(showText.class.getName(), i.getComponent().getClassName());
		assertEquals(m.getPage(), i.getStringExtra("page"));
		assertEquals("1", i.getStringExtra("bookid"));
		assertEquals("0", i.getStringExtra("id_text"));
		// A word with no hits must leave both lists empty.
		find(s, "ناموجودواژه");
		cursors.assertAllClosed();
	}

	@Test
	public void likeSearchAfterNo() {
		Search s = open(TestSupport.startMain());
		prompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle(100);
		// isFts stays false after no. Plain hits must contain the word as is, while indexed hits
		// must contain it in brackets, hence the different mark passed to searchAll.
		assertFalse(s.isFts);
		searchAll(s, "پژوهش");
	}

	@Test
	public void indexIsBuiltAndUsed() throws Exception {
		MainActivity main = TestSupport.startMain();
		Search s = open(main);
		AlertDialog d = prompt();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle(10);
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(103, p.getMax());
		// Waits up to 20 s of real time, giving the looper time on each round, for the background
		// build to dismiss the dialog.
		for (long end = System.currentTimeMillis() + 20000; p.isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			TestSupport.idle(10);
		}
		assertFalse(p.isShowing());
		assertEquals(103, p.getProgress());
		assertEquals(100, s.db.getRecordCount("searchTb", "id", null, null, null, null, null));
		assertTrue(s.isFts);
		searchAll(s, "[پژوهش]");
		// A second open finds the index already built. No new prompt is shown, so the latest alert
		// is still the progress dialog, and isFts is set at once.
		Search again = open(main);
		assertSame(p, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(again.isFts);
	}
}
