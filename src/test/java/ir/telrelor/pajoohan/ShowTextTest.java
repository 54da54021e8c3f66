/*
 * Checks the page reader. It covers the page it opens and how that page is formatted, moving by
 * buttons, seek bar and swipe, and the read position and bookmark kept in the database. It also
 * covers keeping the page after recreate, a page stored as NULL, the panel toggled by taps and by
 * back, and the tool buttons and menus. Pages run backwards in the pager: page p is item 60 - p,
 * so page 15 is item 45 and page 40 is item 20.
 */
package ir.telrelor.pajoohan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowTextTest {

	private ActivityController<showText> screen;

	/**
	 * The given statements run on the database before the library opens. Taps 0, 0, 0 and 3, each
	 * on the list the previous tap filled, reach the item that opens page 15 of book 1.
	 */
	private showText open(String... sql) {
		MainActivity main = TestSupport.startMain();
		for (String statement : sql)
			main.db.insertQuery(statement);
		main.findViewById(R.id.buttonMainSub).performClick();
		Titles titles = TestSupport.startNext(main, Titles.class);
		ListView list = (ListView) titles.findViewById(R.id.listsub);
		for (int row : new int[] {0, 0, 0, 3}) {
			list.performItemClick(null, row, row);
			TestSupport.idle(100);
		}
		// buildNext keeps the controller in screen so that a test can recreate the activity.
		screen = TestSupport.buildNext(titles, showText.class);
		return screen.get();
	}

	private static void tap(showText a, int text) {
		ArrayList<View> found = new ArrayList<>();
		// Tool buttons are found by their label text inside the bottom frame.
		a.buttomFrame.findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		TestSupport.idle(500);
	}

	private static TextView view(showText a, String tag) {
		return (TextView) a.viewPager.findViewWithTag(tag + a.viewPager.getCurrentItem());
	}

	private static void onPage(showText a, int p) {
		// Counts this page's bookmark rows, which come back as text.
		String sql = "select count(*) from book_mark where book_id='1' and page='" + p + "'";
		ImageButton mark = (ImageButton) a.getSupportActionBar().getCustomView().findViewById(R.id.action_bookmark);
		// Page p must sit at item 60 - p with the seek bar at the same value, and be stored as the
		// read page in book_read. The bookmark button is then toggled on and off, and both the row
		// count and the icon must follow.
		assertEquals(60 - p, a.viewPager.getCurrentItem());
		assertEquals("" + p, a.page);
		assertEquals("" + p, a.db.getOneRecord("select page from book_read where book_id='1'", null));
		assertEquals(60 - p, a.seekbar.getProgress());
		mark.performClick();
		assertEquals("1", a.db.getOneRecord(sql, null));
		assertEquals(R.drawable.ic_bookmarked, shadowOf(mark.getDrawable()).getCreatedFromResId());
		mark.performClick();
		assertEquals("0", a.db.getOneRecord(sql, null));
		assertEquals(R.drawable.ic_bookmark, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	private static String shared(showText a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// Share starts a chooser, and the ACTION_SEND intent wrapped inside it carries the text.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void opensFormattedPageAndMovesWithButtonsSeekBarAndSwipe() {
		showText a = open();
		TestSupport.Cursors cursors = new TestSupport.Cursors(a.db);
		a.db = cursors;
		// Items 44 and 46 already exist beside item 45 (page 15), so the pager has built both
		// neighbours.
		assertNotNull(a.viewPager.findViewWithTag("textView44"));
		assertNotNull(a.viewPager.findViewWithTag("textView46"));
		onPage(a, 15);
		String text = view(a, "textView").getText().toString();
		assertTrue(text.contains("گفتار چهارم: یادداشت برداشتن"));
		// Tags and markup are removed from the text, and the page number leaves the text for its
		// own view in Persian digits.
		assertFalse(text.contains("Tag") || text.contains("<") || text.contains("۱۵"));
		assertEquals("۱۵", view(a, "textViewNum").getText().toString());
		TextView title = (TextView) a.viewPager.getChildAt(0).findViewById(R.id.textViewTitle);
		assertEquals("راهنمای نمونه پژوهش", title.getText().toString());
		// next_page goes to page 16, and two previous_page taps then go to 14. Seek bar value 30
		// is item 30, which is page 30, and pager item 20 is page 40.
		tap(a, R.string.next_page);
		onPage(a, 16);
		tap(a, R.string.previous_page);
		tap(a, R.string.previous_page);
		onPage(a, 14);
		a.seekbar.setProgress(30);
		// Setting the progress alone does not move the pager; the page changes when tracking
		// stops.
		shadowOf(a.seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(a.seekbar);
		TestSupport.idle(500);
		onPage(a, 30);
		a.viewPager.setCurrentItem(20);
		TestSupport.idle(500);
		onPage(a, 40);
		// Every cursor opened by these moves must have been closed.
		cursors.assertAllClosed();
	}

	@Test
	public void recreatedScreenShowsTheSamePage() {
		showText a = open();
		tap(a, R.string.next_page);
		// The recreated screen shows page 16, where the reader left off, not page 15 where it
		// opened.
		a = screen.recreate().get();
		TestSupport.idle(500);
		onPage(a, 16);
	}

	@Test
	public void aPageStoredAsNullOpensBlank() {
		// A contents row whose page is the text 'NULL' is added. The test expects it at item 0,
		// where the page reads as a single space and the text is blank.
		showText a = open("INSERT INTO contents(title_id,page,book_id,text) VALUES(1,'NULL',1,'x')");
		a.viewPager.setCurrentItem(0);
		TestSupport.idle(500);
		assertEquals(" ", a.page);
		assertEquals("", view(a, "textView").getText().toString());
	}

	@Test
	public void textTapTogglesPanelAndBackHidesItFirst() {
		showText a = open();
		for (int i = 0; i < 3; i++) {
			view(a, "textView").performClick();
			TestSupport.idle(500);
			// The panel and action bar are shown after the first and third taps and hidden after
			// the second.
			boolean shown = i != 1;
			assertEquals(shown ? View.VISIBLE : View.GONE, a.buttomFrame.getVisibility());
			assertEquals(shown, a.getSupportActionBar().isShowing());
		}
		// Back while the panel shows only hides it; the next back finishes the activity.
		a.onBackPressed();
		TestSupport.idle(500);
		assertEquals(View.GONE, a.buttomFrame.getVisibility());
		assertFalse(a.getSupportActionBar().isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void toolButtonsAndMenus() {
		showText a = open();
		TextView text = view(a, "textView");
		float size = text.getTextSize();
		tap(a, R.string.zoom_in);
		// Each zoom step changes the text size by exactly one.
		assertEquals(size + 1, text.getTextSize(), 0);
		tap(a, R.string.zoom_out);
		assertEquals(size, text.getTextSize(), 0);
		tap(a, R.string.night_mode);
		assertEquals(Color.WHITE, text.getCurrentTextColor());
		// Night mode gives white text on a black root background, and a second tap brings black
		// text back.
		assertEquals(Color.BLACK, ((ColorDrawable) a.rootLayout.getBackground()).getColor());
		tap(a, R.string.night_mode);
		assertEquals(Color.BLACK, text.getCurrentTextColor());
		tap(a, R.string.orientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		tap(a, R.string.orientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		tap(a, R.string.share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
		// The selection runs backwards from 12 to 4, yet the shared text is characters 4 to 12.
		// With no selection, the whole page is shared.
		Selection.setSelection((Spannable) text.getText(), 12, 4);
		tap(a, R.string.share);
		assertEquals(text.getText().toString().substring(4, 12), shared(a));
		Selection.removeSelection((Spannable) text.getText());
		tap(a, R.string.share);
		assertEquals(text.getText().toString(), shared(a));
		tap(a, R.string.settings);
		assertEquals(UserSettingActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The library menu opens Titles for this book ("1"), search opens Search, and the go-list
		// button starts Titles with CLEAR_TOP set.
		shadowOf(a).clickMenuItem(R.id.action_lib);
		assertEquals("1", TestSupport.startNext(a, Titles.class).getIntent().getStringExtra("formBookId"));
		shadowOf(a).clickMenuItem(R.id.action_search);
		TestSupport.startNext(a, Search.class);
		a.getSupportActionBar().getCustomView().findViewById(R.id.action_golist).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(Titles.class.getName(), list.getComponent().getClassName());
		assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
