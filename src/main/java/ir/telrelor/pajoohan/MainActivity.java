/*
 * Main screen: onCreate sets up the navigation drawer and the custom action bar, creates two
 * nested folders on external storage, then calls prepareData. prepareData either copies the
 * bundled database asset into the inner folder or goes straight to openData. openData seeds the
 * AppPeroperty data from a raw SQL script when that table is empty, then binds the three main
 * buttons. Both steps post their work through a Handler after a delay held in the shared `time`
 * field: 400 ms when data must be created and a progress dialog is showing, otherwise 100 ms.
 * Drawer picks swap in a PlaceholderFragment, whose onAttach routes the chosen list item to
 * NavigationDrawerEvents.
 */
package ir.telrelor.pajoohan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Assigned only in openData, so it stays null until the delayed runnable posted by
	 * prepareData has run.
	 */
	DBAdapter db;
	/**
	 * Shared by prepareData and openData. The posted runnables read the field when they fire, not
	 * when they were posted, so 400 means "create data" and 100 means "nothing to create".
	 */
	int time;
	/**
	 * actionBtn is assigned in restoreActionBar; onBackPressed and onSectionAttached use it, so
	 * restoreActionBar must have run before either.
	 */
	ImageButton btnBookList, btnSearch, btnIntrdos, actionBtn;
	/**
	 * Set in onCreate before prepareData, which builds its ProgressDialog from it.
	 */
	Context context;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Handed to NavigationDrawerEvents and read back after each selection, so the flag carries
	 * over from one drawer pick to the next.
	 */
	boolean isAttached;
	TextView titleActionBar;
	/**
	 * The "text" preferences and their editor are opened in openData; backButtonHandler's neutral
	 * button writes through shpE, so openData must have run first.
	 */
	SharedPreferences shp;
	SharedPreferences.Editor shpE;
	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The drawer fragment is declared in activity_main; setUp binds it to drawer_layout.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Captured before restoreActionBar, which shows it in the custom title view.
		mTitle = getTitle();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		this.mNavigationDrawerFragment.setAdapterWPic();

		restoreActionBar();
		this.isAttached=false;
		// User setting "prefKeepNavigationOpen"; the default of false leaves the drawer closed at
		// start.
		boolean keepNavigationOpen = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this).getBoolean(
						"prefKeepNavigationOpen", false);
		if (keepNavigationOpen)
			mNavigationDrawerFragment.openDrawer();

		context = this;

		// The inner path sits under the outer one; the two folders are built from external storage
		// plus these relative paths.
		String appSdcarchDir = "isca_ir";
		String appSdcarchDir2 = "isca_ir" + File.separator + "pajoohanDir";

		File sdcard = Environment.getExternalStorageDirectory();

		File dataDirectory = new File(sdcard.getAbsolutePath() + File.separator
				+ appSdcarchDir + File.separator);
		File dataDirectory2 = new File(sdcard.getAbsolutePath()
				+ File.separator + appSdcarchDir2 + File.separator);

		// mkdir creates one level only, so the outer folder has to exist before the inner one is
		// made.
		if (!dataDirectory.exists()) {
			dataDirectory.mkdir();
		}
		if (!dataDirectory2.exists()) {
			dataDirectory2.mkdir();
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs last, after context is set, because it builds its dialog from context.
		prepareData();

	}

	/**
	 * Reads a whole raw resource into a single buffer sized by available(), reading until the
	 * buffer is full, and decodes it with the platform default charset. If available() throws,
	 * the length stays 0 and an empty string is returned.
	 */
	public String getStringFromTxtFile(int id) { // get text from inner files and
													// return
		InputStream matnr = getResources().openRawResource(id);

		int fileLen = 0;
		try {
			fileLen = matnr.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		byte[] fileBuffer = new byte[fileLen];

		try {
			new DataInputStream(matnr).readFully(fileBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			matnr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new String(fileBuffer);
	}
	/**
	 * Set by each back press and cleared 2000 ms later by a posted runnable.
	 */
	boolean doubleBackToExitPressedOnce = false;
	/**
	 * With the drawer open, back only closes it and restores the icon. With the drawer closed, the
	 * app exits only if the flag is already set. Example: a press at 0 s shows the toast, a press
	 * at 1.5 s exits, a press at 2.5 s would show the toast again.
	 */
	@Override
	public void onBackPressed() {
	       if(mNavigationDrawerFragment.isDrawerOpen())
	       {
	    	   mNavigationDrawerFragment.closeDrawer();
	    	   actionBtn.setBackgroundResource(R.drawable.actions);
	    	   return;
	       }
	       else{
	            if (doubleBackToExitPressedOnce) {
	                super.onBackPressed();
	                return;
	            }
	       }

	       // Reached on a first press with the drawer closed, which arms the flag and shows the
	       // toast.
	       this.doubleBackToExitPressedOnce = true;
	       Toast.makeText(this, R.string.click_BACK_again_exit, Toast.LENGTH_SHORT).show();

	       new Handler().postDelayed(new Runnable() {

	           @Override
	           public void run() {
	               doubleBackToExitPressedOnce=false;                       
	           }
	       }, 2000);
	}
	
	/**
	 * Builds the database file path in the inner folder. If the file is missing it shows a
	 * progress dialog and schedules copyData after 400 ms; otherwise it schedules openData after
	 * 100 ms. Posting the work rather than running it inline lets the dialog be drawn before the
	 * main thread is busy.
	 */
	void prepareData() {
		File sdcard = Environment.getExternalStorageDirectory();
		String appSdcarchDir2 = "isca_ir" + File.separator + "pajoohanDir";

		final String dbFileName = sdcard.getAbsolutePath() + File.separator
				+ appSdcarchDir2 + File.separator + "DarsnameMahdaviat";
		File dataFile = new File(dbFileName);
		final ProgressDialog progress = new ProgressDialog(context);
		time = 100;
		if (!dataFile.exists()) {
			time = 400;
			progress.setTitle(R.string.create_data);
			progress.setMessage("لطفا تا بسته شدن این پنجره صبر نمایید.");
			progress.show();
		}

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (time == 400) {
					copyData(dbFileName);
					progress.dismiss();
				} else
					openData();

			}
		}, time);

	}

	/**
	 * Opens DBAdapter and the "text" preferences. If getRecordCount finds fewer than 1 row in
	 * AppPeroperty (a first run), it schedules the seeding script after 400 ms behind a progress
	 * dialog. The buttons are bound at once, so they can be pressed before seeding finishes.
	 */
	void openData() {
		db = new DBAdapter(this);
		db.open();
		shp = this.getSharedPreferences("text", Context.MODE_PRIVATE);
		shpE = shp.edit();

		time = 100;
		final ProgressDialog progress = new ProgressDialog(context);
		if (db.getRecordCount("AppPeroperty", "id", null, null, null, null,
				null) < 1) {

			time = 400;
			progress.setTitle(R.string.create_data);
			progress.setMessage("لطفا تا بسته شدن این پنجره صبر نمایید.");
			progress.show();
		}

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (time == 400) {
					// BEGIN and COMMIT bracket the loop so all the chunks are committed together
					// rather than one by one.
					db.insertQuery("BEGIN TRANSACTION ;");
					// The script is cut on the token "SPLIT;SPLIT;SPLIT;". For example, "A
					// SPLIT;SPLIT;SPLIT; B" gives two chunks, and each one goes to insertQuery on
					// its own.
					String[] queries = getStringFromTxtFile(R.raw.data)
							.split("SPLIT;SPLIT;SPLIT;");
					for (String query : queries) {
						Log.w("Sql ", String.valueOf(query.length()));
						// A result not equal to "ok" is logged under "Sql Error"; the loop does
						// not stop, so later chunks still run.
						String retSql = db.insertQuery(query);
						if (retSql != "ok")
							Log.w("Sql Error", retSql);
					}
					db.insertQuery("COMMIT ;");
					progress.dismiss();
				}
			}
		}, time);

		// The three main buttons open Titles, Search and AboutApp with the application context.
		btnBookList = (ImageButton) findViewById(R.id.buttonMainSub);
		btnBookList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Titles.class);
				startActivity(i);
			}
		});

		btnSearch = (ImageButton) findViewById(R.id.buttonSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Search.class);
				startActivity(i);
			}
		});

		btnIntrdos = (ImageButton) findViewById(R.id.buttonInterdos);
		btnIntrdos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), AboutApp.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Copies the asset "DarsnameMahdaviat" to dbFileName, then opens it. Any exception is printed
	 * and openData is skipped, so the main buttons are then never bound. A copy that fails partway
	 * is deleted, so the next start copies again.
	 */
	void copyData(String dbFileName) {
		try {
			InputStream in = getAssets().open("DarsnameMahdaviat");
			OutputStream out = new FileOutputStream(dbFileName);
			copyAssetFiles(in, out);
			openData();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			new File(dbFileName).delete();
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
	 * Example: a 2500-byte asset is written as 1024, 1024 and 452 bytes. Both streams are closed,
	 * and a read or write error is passed on to the caller.
	 */
	private static void copyAssetFiles(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			in.close();
			out.close();
			throw e;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exit dialog. Yes finishes the activity; the neutral button stores "star" = true in the
	 * "text" preferences and fires ACTION_EDIT on the app_url string; No cancels the dialog.
	 */
	public void backButtonHandler() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog
				.setMessage(R.string.want_exit)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNeutralButton(R.string.mark_app,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								shpE.putBoolean("star", true);
								shpE.commit();
								Intent browserIntent = new Intent(
										Intent.ACTION_EDIT,
										Uri.parse(getResources().getString(
												R.string.app_url)));
								startActivity(browserIntent);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alertDialog.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// db stays null until openData has run.
		if (db != null)
			db.close();
	}

	/**
	 * Positions are zero-based. Section number position + 1 goes to the fragment, and
	 * onSectionAttached turns it back into an index with number - 1. Example: position 0 → section
	 * 1 → lists.get(0).
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	/**
	 * Called from PlaceholderFragment.onAttach. It does nothing until the drawer field is set. The
	 * icon shows actions while the drawer is open and actionsback while it is closed. Passing 1 as
	 * typeNotAllawed means items of type 1 are ignored on this path.
	 */
	public void onSectionAttached(int number) {
		if (this.mNavigationDrawerFragment != null) {
			if (this.mNavigationDrawerFragment.isDrawerOpen()) {
				actionBtn.setBackgroundResource(R.drawable.actions);
			} else {
				actionBtn.setBackgroundResource(R.drawable.actionsback);
			}

			LiteListModel model = this.mNavigationDrawerFragment.lists
					.get(number - 1);
			NavigationDrawerEvents events = new NavigationDrawerEvents(this, model, 1,isAttached);
			// Read back so the next selection sees the updated flag.
			this.isAttached=events.isAttached;
		}

	}

	/**
	 * Installs the new_actionbar custom view with the stored title and applies font preferences.
	 * It writes each of the four font keys back with its own value or a default, so after the
	 * first run all four keys exist for other screens. The default size is the title's pixel size
	 * plus 4.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setCustomView(R.layout.new_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		titleActionBar = (TextView) findViewById(R.id.mytext);
		titleActionBar.setText(mTitle);

		// Get shared preferences to extract last saved settings:
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

		Typeface font = Typeface
				.createFromAsset(
						getAssets(),
						sharedPrefs.getString("prefFontNameApp",
								"font/Adobe.Arabic-Regular.otf"));

		// Example: a title of 40 px gives baseSize 44, stored as "44" only if the size keys are
		// still absent.
		float baseSize = (titleActionBar.getTextSize() + 4);
		sharedPrefsEditor
				.putString("prefFontNameApp", sharedPrefs.getString(
						"prefFontNameApp", "font/Adobe.Arabic-Regular.otf"));
		sharedPrefsEditor.putString("prefFontName", sharedPrefs.getString(
				"prefFontName", "font/Adobe.Arabic-Regular.otf"));
		sharedPrefsEditor.putString("prefFontSizeApp", sharedPrefs.getString(
				"prefFontSizeApp", Integer.toString((int) baseSize)));
		sharedPrefsEditor.putString("prefFontSize", sharedPrefs.getString(
				"prefFontSize", Integer.toString((int) baseSize)));

		sharedPrefsEditor.commit();
		// The size is kept as a string and applied in pixels.
		titleActionBar.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				Float.parseFloat(sharedPrefs.getString("prefFontSizeApp",
						Float.toString(baseSize))));

		titleActionBar.setTypeface(font);

		// Toggles the drawer and swaps the icon to match its new state. Each call to
		// restoreActionBar finds the button again and attaches a fresh listener.
		actionBtn = (ImageButton) findViewById(R.id.actionBtn);
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mNavigationDrawerFragment.isDrawerOpen()) {
					mNavigationDrawerFragment.closeDrawer();
					actionBtn.setBackgroundResource(R.drawable.actions);
				} else {
					mNavigationDrawerFragment.openDrawer();
					actionBtn.setBackgroundResource(R.drawable.actionsback);
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated and the action bar rebuilt only while the drawer is closed.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();

			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// action_settings is consumed with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			// The section number travels in the fragment's arguments, which Android keeps when it
			// recreates the fragment.
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the view to the container
			// itself.
			return inflater.inflate(R.layout.fragment_main, container,
					false);
		}

		@Override
		public void onAttach(Activity activity) {
			// The cast requires the host to be MainActivity; the stored section number is
			// forwarded so the matching drawer item is acted on.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

}
