/*
 * Shows the reading-history rows stored in book_read, newest id first, each labelled with its
 * book's type-2 title and page, and starts the showText activity for the row the user taps.
 * onCreate opens the database, builds the shared lists buffer and its adapter, then loads every
 * row. Each edit of the search field calls updateList with a LIKE clause, and showRows refills
 * lists from the cursor and re-attaches the adapter. The custom action bar set up by
 * restoreActionBar holds actionBtn, which toggles the navigation drawer. Picking a drawer item
 * swaps in a PlaceholderFragment, and when that fragment attaches it calls onSectionAttached with
 * the 1-based section number.
 */
package ir.telrelor.pajoohan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HistoryRead extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;
	ListView listSub;
	ArrayAdapter<ListModel> adapter;
	ImageButton actionBtn;
	/**
	 * The list the adapter draws from; showRows clears and refills this same instance instead of
	 * replacing it, so the adapter built in onCreate keeps showing the current rows.
	 */
	List<ListModel> lists ;
	DBAdapter db;
	EditText ed;
	/**
	 * Compound drawables of the search field in left, top, right, bottom order, captured once in
	 * onCreate; index 2, the right icon, is put back whenever the field becomes empty.
	 */
	Drawable[] drawables;
	TextView titleActionBar;
	/**
	 * Handed to each NavigationDrawerEvents and overwritten with the value it exposes afterwards,
	 * so the flag carries from one drawer selection to the next; onCreate starts it at false.
	 */
	boolean isAttached;
	// The drawer type of this screen, which its drawer ignores.
	int typeNotAllawed = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titles);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		mNavigationDrawerFragment.setAdapterWPic();
		 restoreActionBar();
		 isAttached = false;
			// Opened here and closed in onDestroy; the first load below and every later search
			// query need it open.
			db = new DBAdapter(this);
			db.open();
			lists = new ArrayList<ListModel>();
			adapter = new ListAdapter(this, lists);
			listSub = (ListView) findViewById(R.id.listsub);
			listSub.setTextFilterEnabled(true);
		
			ed = (EditText) findViewById(R.id.editText);
			// Taken before the TextWatcher is added, while the icons are still in place; once text
			// is typed the watcher removes them all.
			drawables = this.ed.getCompoundDrawables();
			// An empty suffix leaves the query without a WHERE clause, so the first load shows
			// every history row.
			updateList("");
			ed.setHint(R.string.limit_list);
			listSub.setFocusableInTouchMode(true);
			listSub.requestFocus();
			ed.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Enter key-down is consumed so the field never acts on it; any other key or
					// action returns false and is handled normally.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER) {
						return true;
					}
					return false;
				}
			});
			ed.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s == null || s.length() == 0) {
						ed.setCompoundDrawables(null, null, drawables[2], null);
					} else {
						ed.setCompoundDrawables(null, null, null, null);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					// Single quotes are doubled so the text stays inside the SQL literal
					String strnew = " Where title Like '%" + String.valueOf(s).replace("'", "''") + "%'";
					updateList(strnew);
					if (s == null || s.length() == 0) {
						ed.setCompoundDrawables(null, null, drawables[2], null);
					}
				}
			});
			listSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long arg) {
						ListModel lastSelectedModel = lists.get(position);
						openText(lastSelectedModel.getPage(), lastSelectedModel.getBook_id());

				}
			});
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	 @Override
	    public void onBackPressed() {
	        if (mNavigationDrawerFragment.isDrawerOpen()) {
	        	mNavigationDrawerFragment.closeDrawer();
	        	actionBtn.setBackgroundResource(R.drawable.actions);
	        } else {
	            super.onBackPressed();
	        }
	    }

	
	void updateList(String strnew) {
		// Columns come back as label, book_read.id, book_id and page, the order in which showRows
		// reads them by index. Both label parts pass through COALESCE because SQLite's || yields
		// NULL if either side is NULL, and the left join gives a NULL title when a book has no
		// type-2 title; such rows still show the separator and page. strnew sits between the join
		// and ORDER BY, so it must be empty or a WHERE clause.
		Cursor cursor = db.rawQuery("Select "
				+ "  COALESCE(titles.title,'')|| ' صفحه '||COALESCE(book_read.page,'')"
				+ ",book_read.id,book_read.book_id,book_read.page From  book_read  "
				+ "left join titles on book_read.book_id=titles.book_id and titles.type=2  "
				+ strnew + " ORDER BY book_read.id DESC ; ", null);
		showRows(cursor);
	}

	/**
	 * Shows one row for each row of the cursor (label, id, book id, page); none when it is empty.
	 */
	void showRows(Cursor cursor) {
		lists.clear();
		// With zero rows the loop is skipped and the list ends up empty; otherwise moveToNext
		// walks from before the first row through each row once.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ListModel model = new ListModel();
				model.setTitle(cursor.getString(0));
				model.setId(cursor.getString(1));
				model.setBook_id(cursor.getString(2));
				model.setPage(cursor.getString(3));
				// Type 1 makes ListAdapter draw the folder icon and keep both row buttons hidden.
				model.setType("1");
				lists.add(model);
			}
		}
		cursor.close();
		listSub.setAdapter(adapter);
	}
	public void openText(String page, String bookid) {
		Intent i = new Intent(this.getApplicationContext(), showText.class);
		i.putExtra("page", page);
		i.putExtra("bookid", bookid);
		i.putExtra("id_text", "0");
		startActivity(i);
	}	@Override
	public void onNavigationDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	public void onSectionAttached(int number) {
		// A fragment restored during super.onCreate attaches before the drawer and actionBtn are
		// set up.
		if (mNavigationDrawerFragment == null)
			return;
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			actionBtn.setBackgroundResource(R.drawable.actions);
		} else {
			actionBtn.setBackgroundResource(R.drawable.actionsback);
		}
		LiteListModel model = mNavigationDrawerFragment.lists.get(number - 1);
		NavigationDrawerEvents events = new NavigationDrawerEvents(this, model,
				typeNotAllawed, isAttached);
		isAttached = events.isAttached;
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setCustomView(R.layout.new_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		titleActionBar = (TextView) findViewById(R.id.mytext);
		titleActionBar.setText(mTitle);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Typeface font = Typeface.createFromAsset(this.getAssets(),
				sharedPrefs.getString("prefFontNameApp", "font/BLotush.ttf"));
		float baseSize = titleActionBar.getTextSize();
		// The size preference holds pixels as a string and defaults to the title's current size,
		// so with none stored the size stays the same, e.g. 48px → "48.0" → 48px; a stored value
		// that is not a number makes parseFloat throw.
		titleActionBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(sharedPrefs.getString(
				"prefFontSizeApp", Float.toString(baseSize))));
		titleActionBar.setTypeface(font);
		actionBtn = (ImageButton) findViewById(R.id.actionBtn);
		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mNavigationDrawerFragment.isDrawerOpen()) {
					mNavigationDrawerFragment.closeDrawer();
					actionBtn.setBackgroundResource(R.drawable.actions);
				}else{
					mNavigationDrawerFragment.openDrawer();
					actionBtn.setBackgroundResource(R.drawable.actionsback);
				}
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.titles, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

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
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_main,
					container, false);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((HistoryRead) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

}
