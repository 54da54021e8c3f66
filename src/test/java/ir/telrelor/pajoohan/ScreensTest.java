/*
 * Checks the bookmark list, the Nemayes book list, the about screen, and how settings change font
 * sizes and keep-screen-on. Each test starts from a new main screen. openPage reaches page 2 of
 * book 1 through Titles and leaves titles set for tests that read its rows.
 */
package ir.telrelor.pajoohan;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	MainActivity main;
	Titles titles;

	@Before
	public void start() {
		main = TestSupport.startMain();
	}

	private static void tap(ListView l, int p) {
		// The child view is passed along with the position so that listeners reading the row view
		// still work; the idle lets posted work finish.
		l.performItemClick(l.getChildAt(p), p, p);
		TestSupport.idle(100);
	}

	/** Titles: library, book 1, part 11, item 1001 (page 2). */
	private showText openPage() {
		main.findViewById(R.id.buttonMainSub).performClick();
		titles = TestSupport.startNext(main, Titles.class);
		// Row 0 is tapped four times, each time on the list the previous tap filled.
		for (int i = 0; i < 4; i++)
			tap(titles.listSub, 0);
		return TestSupport.startNext(titles, showText.class);
	}

	private static void choose(UserSettingActivity s, int row, int item) {
		tap(s.getListView(), row);
		// An item of -1 taps the preference row only, for a switch that toggles without a dialog.
		if (item >= 0)
			tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), item);
	}

	@Test
	public void bookMarkListsMarkedPagesAndOpensThem() {
		showText st = openPage();
		// Page 2 is bookmarked, gotoNext moves to page 3, and page 3 is bookmarked too.
		st.getSupportActionBar().getCustomView().findViewById(R.id.action_bookmark).performClick();
		st.gotoNext();
		st.getSupportActionBar().getCustomView().findViewById(R.id.action_bookmark).performClick();
		TestSupport.pickDrawerRow(main, 4);
		BookMark bm = TestSupport.startNext(main, BookMark.class);
		// Page 3's mark was added later, has the larger id, and so comes first.
		assertEquals(2, bm.lists.size());
		assertEquals("راهنمای نمونه پژوهش صفحه 3", bm.lists.get(0).getTitle());
		assertEquals("راهنمای نمونه پژوهش صفحه 2", bm.lists.get(1).getTitle());
		// Row 1 is page 2's mark. The intent carries id_text "0", and the page opens showing as
		// bookmarked.
		tap(bm.listSub, 1);
		Intent i = shadowOf(bm).peekNextStartedActivity();
		assertEquals("0", i.getStringExtra("id_text"));
		showText p = TestSupport.startNext(bm, showText.class);
		assertEquals("2", p.page);
		assertEquals("1", p.bookId);
		assertTrue(p.isBookMaked);
	}

	@Test
	public void nemayesListsBooksAndOpensTheirContents() {
		TestSupport.pickDrawerRow(main, 3);
		Nemayes n = TestSupport.startNext(main, Nemayes.class);
		assertEquals(2, n.getIntent().getIntExtra("type", 0));
		// The two type-2 titles come in ordering order, with ids 1 and 2. Tapping the first passes
		// "1" as formBookId, and that book's Titles lists its three parts, starting with id 11.
		assertEquals(2, n.lists.size());
		assertEquals("1", n.lists.get(0).getId());
		assertEquals("2", n.lists.get(1).getId());
		tap(n.listSub, 0);
		Titles t = TestSupport.startNext(n, Titles.class);
		assertEquals("1", t.getIntent().getStringExtra("formBookId"));
		assertEquals(3, t.lists.size());
		assertEquals("11", t.lists.get(0).getId());
	}

	@Test
	public void aboutAppShowsTheProperties() {
		main.findViewById(R.id.buttonInterdos).performClick();
		AboutApp a = TestSupport.startNext(main, AboutApp.class);
		String s = ((TextView) a.findViewById(R.id.aboutText)).getText().toString();
		// Digits are shown in Persian, so the version is matched with Persian digits.
		assertTrue(s, s.contains("نام برنامه: پژوهان") && s.contains("نسخه: ۱.۰"));
	}

	@Test
	public void settingsChangeFontSizesAndKeepScreenOn() {
		TestSupport.pickDrawerRow(main, 6);
		UserSettingActivity s = TestSupport.startNext(main, UserSettingActivity.class);
		// Item 2 is picked in preference row 3 and item 4 in row 5. The sizes expected below are
		// 36 for the library's row text and 52 for the page text.
		choose(s, 3, 2);
		choose(s, 5, 4);
		showText st = openPage();
		TextView row = titles.listSub.getChildAt(0).findViewById(R.id.matntext);
		assertEquals(36f, row.getTextSize(), 0);
		TextView text = st.viewPager.findViewWithTag("textView" + st.viewPager.getCurrentItem());
		assertEquals(52f, text.getTextSize(), 0);
		// Keep-screen-on stays off until row 1's switch is toggled, in a settings screen built
		// from the intent that showText started.
		assertEquals(0, st.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
		st.showSettings(null);
		Intent i = shadowOf(st).getNextStartedActivity();
		choose(Robolectric.buildActivity(UserSettingActivity.class, i).setup().get(), 1, -1);
		// Returning RESULT_OK to showText is what sets the window flag.
		shadowOf(st).receiveResult(i, Activity.RESULT_OK, null);
		assertNotEquals(0, st.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
	}
}
