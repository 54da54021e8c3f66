/*
 * Checks the main screen. The first start copies the database to external storage with three
 * property rows, and a later start opens that copy without copying it again or showing a dialog. A
 * copy that fails is removed and made again at the next start. Back and the action button drive
 * the drawer and its button picture. Each of the exit dialog's three buttons is checked, and so is
 * what each drawer row starts.
 */
package ir.telrelor.pajoohan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartCopiesAndSeedsTheDatabase() {
		File db = new File(Environment.getExternalStorageDirectory(), "isca_ir/pajoohanDir/DarsnameMahdaviat");
		assertFalse(db.exists());
		// setup runs create, start and resume. The one-second idle lets work posted to the main
		// looper finish before the file is checked.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(db.exists());
		// These three rows are the AppPeroperty rows that AboutApp lists.
		assertEquals(3, main.db.getRecordCount("AppPeroperty", "id", null, null, null, null, null));
		assertEquals("پژوهان", ((TextView) main.findViewById(R.id.mytext)).getText().toString());
		main.findViewById(R.id.buttonMainSub).performClick();
		assertEquals(Titles.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.buttonSearch).performClick();
		assertEquals(Search.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.buttonInterdos).performClick();
		assertEquals(AboutApp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondStartOpensTheCopyWithoutCopying() {
		// The added row marks the existing file. If the second start copied again, the count would
		// go back to 3 instead of 4, and the number of shown dialogs would grow.
		TestSupport.startMain().db.insertQuery("INSERT INTO AppPeroperty(Name,Value) VALUES('x','y')");
		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity main = TestSupport.startMain();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(4, main.db.getRecordCount("AppPeroperty", "id", null, null, null, null, null));
	}

	@Test
	public void aCopyThatFailsPartwayIsDeletedAndMadeAgainAtTheNextStart() throws Exception {
		MainActivity main = TestSupport.startMain();
		File db = new File(Environment.getExternalStorageDirectory(), "isca_ir/pajoohanDir/DarsnameMahdaviat");
		// Replacing the copy with a link to /dev/full makes copyData's writes fail partway
		// through.
		assertTrue(db.delete());
		// Writing to /dev/full fails as a full storage does.
		Files.createSymbolicLink(db.toPath(), Paths.get("/dev/full"));
		// db is set to null so the assertion below can show that copyData did not open a database
		// after the failure.
		main.db = null;
		main.copyData(db.getPath());
		// NOFOLLOW_LINKS checks that the link itself is gone, not the device it points to.
		assertFalse(Files.exists(db.toPath(), LinkOption.NOFOLLOW_LINKS));
		assertNull(main.db);
		// The next start finds no file, copies again and gets the three rows back.
		main = TestSupport.startMain();
		assertEquals(3, main.db.getRecordCount("AppPeroperty", "id", null, null, null, null, null));
	}

	@Test
	public void backClosesTheOpenDrawerThenLeavesOnASecondPressWithin2s() {
		// With prefKeepNavigationOpen true, the drawer starts open.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefKeepNavigationOpen", true).commit();
		MainActivity main = TestSupport.startMain();
		assertTrue(settle(main).isDrawerOpen(Gravity.START));
		// The first back only closes the open drawer and brings back the actions picture, without
		// leaving.
		main.onBackPressed();
		assertFalse(settle(main).isDrawerOpen(Gravity.START));
		assertEquals(R.drawable.actions, picture(main));
		assertFalse(main.isFinishing());
		int toasts = ShadowToast.shownToastCount();
		// Presses 2.1 s apart each count as a first press, so each shows the toast (two toasts).
		// The press 1.5 s after a toast falls within 2 s and finishes the activity.
		TestSupport.idle(2100);
		main.onBackPressed();
		assertEquals(main.getString(R.string.click_BACK_again_exit), ShadowToast.getTextOfLatestToast());
		TestSupport.idle(2100);
		main.onBackPressed();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		TestSupport.idle(1500);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void actionButtonOpensAndClosesTheDrawer() {
		MainActivity main = TestSupport.startMain();
		main.findViewById(R.id.actionBtn).performClick();
		assertTrue(settle(main).isDrawerOpen(Gravity.START));
		assertEquals(R.drawable.actionsback, picture(main));
		main.findViewById(R.id.actionBtn).performClick();
		assertFalse(settle(main).isDrawerOpen(Gravity.START));
		assertEquals(R.drawable.actions, picture(main));
	}

	@Test
	public void exitDialogNoStaysNeutralRatesYesLeaves() {
		MainActivity main = TestSupport.startMain();
		answerExitDialog(main, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		answerExitDialog(main, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(main.getSharedPreferences("text", 0).getBoolean("star", false));
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, rate.getAction());
		assertEquals(main.getString(R.string.app_url), rate.getDataString());
		assertFalse(main.isFinishing());
		answerExitDialog(main, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void drawerRowsDoWhatTheirTypeSays() {
		// What each row should give: for an activity, its short class name plus its int "type"
		// extra; for a link, the action and host; "comment" for the comment form; the message of
		// any other new dialog; and "" when row 0 starts nothing and shows no new dialog.
		String[] want = { "", ".Titles0", ".Search0", ".Nemayes2", ".BookMark0", ".HistoryRead0",
				".UserSettingActivity0", "صفحه فروشگاه به زودی راه اندازی خواهد شد.",
				Intent.ACTION_VIEW + " portal.example", "comment", ".AboutApp0" };
		MainActivity main = TestSupport.startMain();
		Dialog last = ShadowDialog.getLatestDialog();
		for (int row = 0; row < want.length; row++) {
			TestSupport.pickDrawerRow(main, row);
			Intent i = shadowOf(main).getNextStartedActivity();
			Dialog d = ShadowDialog.getLatestDialog();
			// A dialog counts as new only if it differs from the one seen after the previous row,
			// which is why last is updated on every round.
			String got = i != null ? (i.getComponent() != null
					? i.getComponent().getShortClassName() + i.getIntExtra("type", 0)
					: i.getAction() + " " + i.getData().getHost())
					: d == last ? "" : d.findViewById(R.id.editTextComment) != null ? "comment"
					: shadowOf((AlertDialog) d).getMessage().toString();
			assertEquals(want[row], got);
			last = d;
		}
	}

	/**
	 * The drawer slides with an animation. Idling and then computeScroll moves it to its final
	 * state before it is queried.
	 */
	private static DrawerLayout settle(MainActivity main) {
		TestSupport.idle(1000);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.computeScroll();
		TestSupport.idle(10);
		return drawer;
	}

	private static int picture(MainActivity main) {
		// The picture the button shows is read back as the resource it was created from.
		return shadowOf(main.findViewById(R.id.actionBtn).getBackground()).getCreatedFromResId();
	}

	private static void answerExitDialog(MainActivity main, int button) {
		// backButtonHandler shows the exit dialog directly, without the back-press timing.
		main.backButtonHandler();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.idle(10);
	}
}
