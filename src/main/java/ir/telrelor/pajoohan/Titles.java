/*
 * Browses a tree of rows from the titles table one level at a time and opens a book's text in
 * showText when a type 5 row or a row without children is tapped. updateList is the hub: onCreate,
 * the item click, the filter field and back all call it, and each call rewrites the shared
 * lastParent (the level on screen) and beforParent (that level's parent). Row buttons, reported
 * through onButtonClickListner, either open a book at its reading page or show its properties in a
 * dialog. A navigation drawer and its fragments share the action bar button, whose icon follows
 * the drawer's open state.
 */
package ir.telrelor.pajoohan;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This instance registers itself for row button presses from ListAdapter and for item selections
 * from the drawer fragment.
 */
public class Titles extends ActionBarActivity implements
		ListAdapter.customButtonListener,NavigationDrawerFragment.NavigationDrawerCallbacks {
	
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;

	/**
	 * Opened in onCreate and closed in onDestroy; every query in this class goes through it.
	 */
	DBAdapter db;
	ListAdapter adapter;
	/**
	 * Backing list shared with the adapter; updateList clears and refills it in place.
	 */
	List<ListModel> lists ;
	ListView listSub;
	EditText ed;
	/**
	 * Captured once from the filter field; index 2 is the right-side drawable, which is put back
	 * whenever the field is empty.
	 */
	Drawable[] drawables;
    TextView titleActionBar;
    ImageButton actionBtn;
	/**
	 * Passed into NavigationDrawerEvents and read back after each attach, so its value carries
	 * over from one section to the next.
	 */
	boolean isAttached;
	/**
	 * Ids kept as strings and concatenated into SQL; "0" is the starting level that onCreate falls
	 * back to.
	 */
	String beforParent,lastParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titles);
		
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        mNavigationDrawerFragment.setAdapterWPic();
        restoreActionBar();
        isAttached =false;
		beforParent = "0";
		lastParent = "0";
		// Comes from the intent on a first start and from the saved state after recreation, where
		// onSaveInstanceState stored lastParent.
		String formBookId = "0";
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null)
				formBookId = "0";
			else
				formBookId = extras.getString("formBookId");
		} else {
			formBookId = savedInstanceState.getString("formBookId");
		}
		db = new DBAdapter(this);
		db.open();
		lists = new ArrayList<ListModel>();
		adapter = new ListAdapter(this,  lists);
		adapter.setOnCustomButtonListner(this);
		listSub = (ListView) findViewById(R.id.listsub);
		listSub.setTextFilterEnabled(true);

		ed = (EditText) findViewById(R.id.editText);
        drawables = ed.getCompoundDrawables();
		
		// Loads the starting level unfiltered; this also sets lastParent and beforParent, which
		// the filter and back rely on.
		updateList(formBookId, "");
		ed.setHint(R.string.limit_list);
		
		// Gives the list the initial focus so it does not start on the EditText.
		listSub.setFocusableInTouchMode(true);
		listSub.requestFocus();
		ed.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter key-down is consumed so it has no effect in the field; every other key
				// event is passed on.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					return true;
				}
				return false;
			}
		});
		
		ed.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The right drawable shows only while the field is empty.
				if (!(s == null) && !s.toString().isEmpty())
					ed.setCompoundDrawables(null, null, null, null);
				else	
					ed.setCompoundDrawables(null, null, drawables[2], null);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Each edit re-queries the current level. An emptied field still sends Like '%%',
			// which matches every row, so the whole level comes back; text that no child title
			// contains leaves the list empty.
			public void afterTextChanged(Editable s) {
				// quotes are doubled so the filter text stays inside the SQL literal
				updateList(lastParent, " And title Like '%" + String.valueOf(s).replace("'", "''") + "%'");
				if (s == null || s.toString().isEmpty())
					ed.setCompoundDrawables(null, null, drawables[2], null);
			}
		});

		listSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				ListModel lastSelectedModel = lists.get(position);
				// The type column must hold an integer string, or parseInt throws.
				if (Integer.parseInt(lastSelectedModel.getType()) == 5)
					openText(lastSelectedModel.getPage(), lastSelectedModel.getBook_id());
				else {

					// Saved first because updateList overwrites both fields even when it finds no
					// children.
					String level = lastParent, up = beforParent;
					// Tries to descend into the tapped row; a row with no children opens its text
					// instead.
					boolean haveChilds = updateList(lastSelectedModel.getId(), "");
					if (!haveChilds) {
						// The level stays on screen, so back and the filter stay on it too.
						lastParent = level;
						beforParent = up;
						openText(lastSelectedModel.getPage(), lastSelectedModel.getBook_id());
					}
				}
			}
		});
	}
	@Override
	public void onButtonClickListner(int action, String id) {
		if (action == 1) {
			// Used when neither table has a row for the book.
			String page = "1";
			Cursor cursorP = db
					.rawQuery(
							"select page From  contents Where book_id ="
									+ id, null);
			if (cursorP.getCount() > 0) {
				if (cursorP.moveToNext()) {

					page = cursorP.getString(0);
					
				}
			}
			cursorP.close();
			// book_read is read second, so a stored reading position overrides the page from
			// contents.
			Cursor cursor = db
					.rawQuery(
							"Select page From  book_read "
									+ " Where book_id =" + id, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {

					page = cursor.getString(0);
				}
			}
			cursor.close();
			Intent i = new Intent(getApplicationContext(), showText.class);
			i.putExtra("page", page);
			i.putExtra("bookid", id); // send  book id to showText class
			i.putExtra("id_text", "0"); // send  text id to showText class
			startActivity(i);

		} else {
			String title = "درباره کتاب ";
			String maintext = "";

			// Column 0 is the name and column 1 the labelled lines joined by newlines; in SQLite,
			// || with NULL gives NULL, so COALESCE stops one empty field from blanking the whole
			// text.
			Cursor bookrpro = db
					.rawQuery(
							"Select  Name,'نام کتاب: '||Name"
							+"||'\nنویسنده: '||COALESCE(neviName,'')"
							+"||'\nناشر: '||COALESCE(nasherName,'')"
							+"||'\nموضوع: '||COALESCE(mozoname,'')"
							+"||'\nتعداد جلد: '||COALESCE(Jeld,'')"
							+"||'\nتعداد صفحات: '||COALESCE(Safhe,'')"
							+"||'\nزبان: '||COALESCE(Zaban,'') "
							+"||' - '||COALESCE(N_Chap,'') "
							+"||' - '||COALESCE(Locnashr,'') "
							+"||'\nتاریخ نشر: '||COALESCE(Date_nashr,'')  "
							+"AS expr1 From BookPeroperty  Where id="
									+ id, null);
			// With no matching row the dialog shows only the fixed title prefix and an empty
			// message.
			if (bookrpro.getCount() > 0) {
				if (bookrpro.moveToNext()) {

					title += bookrpro.getString(0);
					// show digits as Persian digits
					maintext = bookrpro.getString(1).replace("1", "۱")
							.replace("2", "۲").replace("3", "۳")
							.replace("4", "۴").replace("5", "۵")
							.replace("6", "۶").replace("7", "۷")
							.replace("8", "۸").replace("9", "۹")
							.replace("0", "۰");

				}
			}
			bookrpro.close();

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(maintext);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();

		}

	}

	// The level on screen is kept, so that a recreated screen lists it again.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("formBookId", lastParent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public void onBackPressed() {
		if(mNavigationDrawerFragment.isDrawerOpen())
			{
			mNavigationDrawerFragment.closeDrawer();

			// Puts the button back to its closed-drawer icon.
			actionBtn.setBackgroundResource(R.drawable.actions);

			}
		else if (beforParent == "0")
			super.onBackPressed();
		else {
			// updateList recomputes beforParent as the parent of this level, so each back press
			// climbs one level.
			updateList(beforParent, "");

		}
	}

	/**
	 * Lists the children of parent_id, filtered by whereQuery, which must be empty or begin with "
	 * And". Returns true when at least one child exists. With no children and no filter the
	 * current list is not cleared, so the screen keeps showing the previous level; a filter that
	 * matches nothing empties it.
	 */
	boolean updateList(String parent_id, String whereQuery) {
		// ty stays 1 if no query supplies a type, which leads to the list_books title.
		boolean have = false;
		int ty = 1;
		// Reset first so a parent_id with no row of its own in titles leaves back at the top.
		beforParent = "0";
		lastParent = parent_id;
		String book_id = "";
		Cursor cursor = queryLevel(parent_id, whereQuery);

		// With a filter, the list is cleared even when nothing matches.
		if (!whereQuery.isEmpty())
			lists.clear();
		if (cursor.getCount() > 0) {
			lists.clear();
			have = true;
			while (cursor.moveToNext()) {
				ListModel model = new ListModel();
				model.setTitle(cursor.getString(0));
				model.setId(cursor.getString(1));
				model.setBook_id(cursor.getString(2));
				model.setType(cursor.getString(3));
				model.setPage(cursor.getString(4));
				book_id = cursor.getString(2);
				// After the loop ty holds the type of the last row.
				ty = Integer.parseInt(cursor.getString(3));
				// Type 2 rows are shown as HTML lines for name, author and publisher instead of
				// their own title.
				if (ty == 2) {
					Cursor bookrpro = db
							.rawQuery(
									"Select  '<b>' || Name || '</b>' || '<br>' || COALESCE(neviName,'') || '<br>' || COALESCE(nasherName,'') AS expr1 "
											+ "From BookPeroperty  where id ="
											+ book_id, null);
					if (bookrpro.getCount() > 0) {

						bookrpro.moveToNext();
						model.setTitle(bookrpro.getString(0));

					}
					bookrpro.close();

				}
				lists.add(model);
			}

		}
		cursor.close();
		// The parent of this level becomes the target of the next back press.
		Cursor cursorP = db.rawQuery("select parent,type from titles where id ="
				+ parent_id, null);
		if (cursorP.getCount() > 0) {
			cursorP.moveToNext();
			beforParent = cursorP.getString(0);
		}
		cursorP.close();
		// Setting the adapter again makes the ListView show the refilled list.
		listSub.setAdapter(adapter);
		if (!have) {

			// Without children, book_id and type come from the parent_id row itself.
			Cursor c = db.rawQuery("select book_id,type "
					+ "from titles where id =" + parent_id + " " + whereQuery
					+ " " + "order by ordering   ", null);
			if (c.getCount() > 0) {

				c.moveToNext();
				book_id = c.getString(0);
				ty = Integer.parseInt(c.getString(1));
			}
			c.close();

		}
		// For example, a type 2 level gets the list_books title, while a type 3 level is titled
		// with its book's name, or an empty title if that book has no property row.
		if (ty > 2) {
			Cursor bookrpro = db.rawQuery("Select  Name From BookPeroperty  where id ="
					+ book_id, null);
			if (bookrpro.getCount() > 0) {

				bookrpro.moveToNext();
				setTitle(bookrpro.getString(0));

			}
			else setTitle("");
			bookrpro.close();
		}
		else setTitle(R.string.list_books);

		return have;
	}

	/**
	 * The rows of one level: the children of parent_id, filtered by whereQuery.
	 */
	Cursor queryLevel(String parent_id, String whereQuery) {
		// Rows come sorted by the ordering column, which sets display order.
		return db.rawQuery("select title,id,book_id,type,page from titles "
				+ "where parent =" + parent_id + " " + whereQuery
				+ " " + "order by ordering   ", null);
	}

	/**
	 * Sends the same extras as button action 1, but with the page given by the caller.
	 */
	public void openText(String page,String bookid) {
		Intent i = new Intent(getApplicationContext(), showText.class);
		i.putExtra("page", page);
		i.putExtra("bookid", bookid); // send  book id to showText class
		i.putExtra("id_text", "0");
		startActivity(i);

	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Sections are numbered from 1, and onSectionAttached subtracts 1 to index the drawer's
		// lists.
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();
		
	}
	public void onSectionAttached(int number) {
		// A fragment restored during super.onCreate attaches before the drawer is set up.
		if (mNavigationDrawerFragment == null)
			return;

		// Sets the icon to match the drawer's current state.
		if (mNavigationDrawerFragment.isDrawerOpen())
			actionBtn.setBackgroundResource(R.drawable.actions);
		else
			actionBtn.setBackgroundResource(R.drawable.actionsback);


		LiteListModel model = mNavigationDrawerFragment.lists.get(number-1);
		// The model chosen in the drawer is handed over along with the current flag, and the flag
		// is read back afterwards.
		NavigationDrawerEvents events=new NavigationDrawerEvents(this,model,-1,isAttached);
		isAttached=events.isAttached;
		
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(R.layout.new_actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);

        titleActionBar = (TextView) this.findViewById(R.id.mytext);
        titleActionBar.setText(mTitle);
        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);
        // Font asset path and text size come from preferences. The size is read in pixels and
        // defaults to the view's current size, so an unset preference leaves the size unchanged.
        Typeface font = Typeface.createFromAsset( getAssets(), sharedPrefs.getString("prefFontNameApp", "font/BLotush.ttf" )  );
        float baseSize = titleActionBar.getTextSize();
        titleActionBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(sharedPrefs.getString("prefFontSizeApp", Float.toString(baseSize))));
        titleActionBar.setTypeface(font);

        actionBtn = (ImageButton)findViewById(R.id.actionBtn);
        // Toggles the drawer and switches the icon to match the new state.
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNavigationDrawerFragment.isDrawerOpen())
                {
                    mNavigationDrawerFragment.closeDrawer();
                    actionBtn.setBackgroundResource(R.drawable.actions);

                }
                else
                {
                    mNavigationDrawerFragment.openDrawer();
                    actionBtn.setBackgroundResource(R.drawable.actionsback);

                }
                }
        });
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b;
	    // The menu is inflated and the action bar rebuilt only while the drawer is closed.
	    if (!mNavigationDrawerFragment.isDrawerOpen()) {

	        getMenuInflater().inflate(R.menu.titles, menu);
	        restoreActionBar();
	        b=true;
	    }
        else{
            b=super.onCreateOptionsMenu(menu);
        }
        return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
	

	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * The section number travels in the arguments bundle, so it is still there when the
		 * framework recreates the fragment.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Fragments need a public no-argument constructor so the framework can recreate them.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_main, container,false);
		}
		@Override
		public void onAttach(Activity activity) {
			// The cast requires the host activity to be Titles.
			super.onAttach(activity);
			((Titles) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

}
