/*
 * Sends comments through the drawer's comment form to a local feedback server, then checks what
 * the server stored and what the reply alert shows. Before each test the server is started on a
 * free port with an empty temp file as its store, and the JVM's HTTP proxy is pointed at it, so
 * the app's post reaches it whatever feedback URL the app uses. After each test the server, the
 * proxy properties and the file are removed.
 */
package ir.telrelor.pajoohan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	HttpServer server;
	Path store;
	MainActivity main;

	@Before
	public void start() throws Exception {
		store = Files.createTempFile("feedback", ".txt");
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		server = (HttpServer) Class.forName("FeedbackServer").getMethod("start", int.class, Path.class)
				.invoke(null, 0, store);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		main = TestSupport.startMain();
	}

	@After
	public void stop() throws Exception {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Files.delete(store);
	}

	private static EditText field(Dialog d, int id) {
		return (EditText) d.findViewById(id);
	}

	/** Sends the form and returns the reply alert's text. */
	private String send(String name, String mail, String comment) throws Exception {
		// Drawer row 9 opens the comment form.
		TestSupport.pickDrawerRow(main, 9);
		Dialog d = ShadowDialog.getLatestDialog();
		field(d, R.id.editTextName).setText(name);
		field(d, R.id.editTextMail).setText(mail);
		field(d, R.id.editTextComment).setText(comment);
		// The reply comes from a background post. The loop waits for an alert newer than the one
		// there before the click, for up to 250 rounds of a 20 ms sleep plus 20 ms of looper time,
		// about 10 s.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.sendCommentBtn).performClick();
		for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(20);
			TestSupport.idle(20);
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void commentIsPostedAndNameAndEmailPrefilled() throws Exception {
		String reply = send("علی", "ali@example.com", "سلام");
		// The stored tab-separated line shows that every posted field, including the Persian text,
		// arrived intact as UTF-8.
		assertEquals("پژوهان\tعلی\tali@example.com\t1\tسلام\n", Files.readString(store));
		assertTrue(reply, reply.contains("علی") && reply.contains("شمار پیام‌ها: 1"));
		// Opening the form a second time shows that the name and mail just sent are filled in.
		TestSupport.pickDrawerRow(main, 9);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("علی", field(d, R.id.editTextName).getText().toString());
		assertEquals("ali@example.com", field(d, R.id.editTextMail).getText().toString());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		// A comment of only a space gets the refusal text as its reply, and the store stays at
		// zero bytes.
		assertEquals("پیام خالی است و ثبت نشد.", send("علی", "a@b.c", " "));
		assertEquals(0, Files.size(store));
	}
}
