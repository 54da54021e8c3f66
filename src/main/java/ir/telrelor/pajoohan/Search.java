package ir.telrelor.pajoohan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Search extends ActionBarActivity
		implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private CharSequence mTitle;

	ImageButton actionBtn;
	TextView titleActionBar;
	EditText ed;
	ListView listBookResult, listResult;
	ArrayAdapter<ListModel> adapter_book, adapter_result;
	List<ListModel> list_Books, list_Rsults;
	DBAdapter db;
	boolean isAttached;
	Context context;
	String lastMatchWord = "", lastBookId;
	int lastLimit = 0, limitCount = 30;
	boolean isFts = false;
	Drawable[] drawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlayout);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		mNavigationDrawerFragment.setAdapterWPic();

		restoreActionBar();
		isAttached = false;

		db = new DBAdapter(this);
		db.open();

		list_Books = new ArrayList<ListModel>();
		adapter_book = new ListAdapter(this, list_Books);
		list_Rsults = new ArrayList<ListModel>();
		adapter_result = new ListAdapter(this, list_Rsults);

		listBookResult = (ListView) findViewById(R.id.listBookResult);
		listResult = (ListView) findViewById(R.id.listResult);
		ed = (EditText) findViewById(R.id.editText);
		drawables = ed.getCompoundDrawables();

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = outMetrics.widthPixels / density;

		ViewGroup.LayoutParams params = listBookResult.getLayoutParams();
		// The list takes a third of the screen width. For example, 1080 px at density 2.75 gives
		// 392.7 dp, a third of which is 130.9 dp, or 360 px.
		params.width = (int) (dpWidth / 3 * density);

		ed.setHint(R.string.search_text);

		listBookResult.setFocusableInTouchMode(true);

		setTitle(R.string.search);

		ed.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						getBookListResult(((EditText) v).getText().toString());
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					getBookListResult(v.getText().toString());

					return true;
				}
				return false;
			}
		});

		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s != null && !s.toString().equals("")) {

					ed.setCompoundDrawables(null, null, null, null);

				} else {
					// Index 2 is the right-hand compound drawable from the layout. It is shown
					// only while the field is empty.
					ed.setCompoundDrawables(null, null, drawables[2], null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s != null && !s.toString().equals("")) {

				} else {
					ed.setCompoundDrawables(null, null, drawables[2], null);
				}
			}
		});

		listBookResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListModel lastSelectedModel = list_Books.get(position);
				// Choosing a book restarts paging at offset 0, so getListResult clears the old
				// results.
				lastLimit = 0;
				getListResult(lastSelectedModel.getBook_id());
			}

		});
		listResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListModel lastSelectedModel = list_Rsults.get(position);
				openText(lastSelectedModel.getPage(),
						lastSelectedModel.getBook_id());
			}

		});
		listResult.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the last row becomes visible and the last page loaded was full, the offset
				// moves forward by limitCount (30) and the next page for the same book is loaded.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0
						&& list_Rsults.size() == lastLimit + limitCount) {

					lastLimit += limitCount;
					getListResult(lastBookId);

				}
			}
		});

		context = this;

		final Handler handler = new Handler();
		// The index check runs 250 ms after onCreate, and it shows the dialog built from context,
		// which is assigned just above.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// An empty searchTb means no index exists yet. Without one, searches use LIKE on
				// contents instead of match on searchTb.
				if (db.getRecordCount("searchTb", "id", null, null, null, null,
						null) < 1) {

					isFts = false;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							context);

					// Setting Dialog Title
					alertDialog.setTitle(R.string.app_name);

					// Setting Dialog Message
					alertDialog.setMessage(R.string.make_index);

					// Setting Icon to Dialog
					alertDialog.setIcon(R.drawable.ic_launcher);

					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									final ProgressDialog progress = new ProgressDialog(
											context);
									progress.setTitle("درحال ایجاد ایندکس");
									progress.setMessage("لطفا تا بسته شدن این پنجره صبر نمایید.");
									// The maximum of 103 matches the steps below: 1 at the start,
									// i + 2 for i from 0 to 100 (up to 102), then 103 when the
									// copy is committed.
									progress.setMax(103);
									progress.setProgress(1);
									progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									progress.show();

									new Thread(new Runnable() {
										public void run() {

											// The count is integer-divided by 100, so each of the
											// first 100 passes below copies that many rows, and the
											// last pass copies all the rows that remain. For
											// example, 12,345 rows give 123 per pass, and the last
											// pass picks up the remaining 45 rows.
											Cursor cursor = db
													.rawQuery(
															"select count(1)/100 from contents;",
															null);
											int count = 0, sta = 0;
											if (cursor.getCount() > 0) {
												cursor.moveToNext();
												count = cursor.getInt(0);
											}
											cursor.close();

											progress.setProgress(1);
											// All 101 inserts run inside one transaction, so the
											// index is committed as a single unit by the COMMIT
											// after the loop.
											db.insertQuery("BEGIN TRANSACTION ;");

											for (int i = 0; i <= 100; i++) {

												// Each row's text is normalised (some letter forms
												// are replaced and combining marks are removed)
												// before it goes into searchTb, so match queries run
												// against the normalised text.
												db.insertQuery("Insert Into searchTb(id,title_id,page,book_id,text) Select id,title_id,page,book_id,replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(text,'ك','ک'),'ي','ی'),'إ','ا'),'أ','ا'),'آ','ا'),'ة','ه'),'ؤ','و'),'ْ',''),'ٌ',''),'ٍ',''),'ً',''),'ُ',''),'ِ',''),'َ',''),'ّ',''),'ٓ',''),'ٰ','') From contents limit "
														+ sta + "," + (i == 100 ? -1 : count));
												sta += count;
												progress.setProgress(i + 2);
											}
											db.insertQuery("COMMIT ;");

											progress.setProgress(103);

											// The dialog is dismissed on the UI thread because
											// this code runs on the worker thread. Searches use the
											// index from then on, once it is complete.
											runOnUiThread(new Runnable() {
												public void run() {
													isFts = true;
													progress.dismiss();
												}
											});

										}
									}).start();
								}
							});

					// Setting Negative "NO" Button
					alertDialog.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					// Showing Alert Message
					alertDialog.create().show();

				} else {
					isFts = true;
				}
			}
		}, 250);
	}

	@Override
	public void onBackPressed() {

		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
			// This keeps the button background in step with the drawer, using the same images as
			// the action button toggle.
			actionBtn.setBackgroundResource(R.drawable.actions);
		} else {
			super.onBackPressed();
		}
	}

	// Doubles single quotes so the search word stays inside the SQL literal
	private static String escapeSql(String value) {
		// A null value stays null, and all other input has its quotes doubled.
		return value == null ? null : value.replace("'", "''");
	}

	// Replaces the letter forms and removes the marks as the index build does, so a match query
	// looks for the word in the form that the index holds.
	private static String normalizeForIndex(String value) {
		return value.replace('ك', 'ک').replace('ي', 'ی').replace('إ', 'ا').replace('أ', 'ا')
				.replace('آ', 'ا').replace('ة', 'ه').replace('ؤ', 'و')
				.replaceAll("[\u064B-\u0653\u0670]", "");
	}

	public void getBookListResult(String whereQuery) {

		lastMatchWord = whereQuery;
		// Both query forms put the word inside a quoted SQL literal, so single quotes are doubled
		// first.
		String safeWord = escapeSql(whereQuery);

		String query = "select book_id,count(book_id) from contents where  text like '%"
				+ safeWord + "%'  Group by book_id ;";

		if (isFts) {
			query = "Select book_id,count(book_id) From searchTb Where Text match  '"
					+ normalizeForIndex(safeWord) + "' Group by book_id ; ";
		}

		Cursor cursor = db.rawQuery(query, null);

		list_Books.clear();
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				ListModel model = new ListModel();
				String findText = cursor.getString(0);
				// A title row with the book's id gives the display name. If there is none, the raw
				// book id is shown.
				Cursor cursorTitle = db.rawQuery(
						"select title from  titles   where id = " + findText,
						null);

				if (cursorTitle.getCount() > 0) {
					cursorTitle.moveToNext();
					findText = cursorTitle.getString(0);

				}
				cursorTitle.close();
				model.setTitle(findText + " نتایج " + cursor.getString(1));
				// The id field holds the match count for the book, not a row id.
				model.setId(cursor.getString(1));
				model.setBook_id(cursor.getString(0));
				model.setType("6");
				model.setPage("0");
				list_Books.add(model);
			}
		}
		cursor.close();
		listBookResult.setAdapter(adapter_book);
	}

	public void getListResult(String book_id) {

		lastBookId = book_id;
		String safeWord = escapeSql(lastMatchWord);

		String query = "select text,id,book_id,5,page from contents where  text like '%"
				+ safeWord
				+ "%'  And book_id ="
				+ book_id
				+ " Limit "
				+ Integer.toString(lastLimit)
				+ ","
				+ Integer.toString(limitCount) + " ; ";

		if (isFts) {

			query = "Select  snippet(searchTb, '[', ']', '...'),id,book_id,5,page From searchTb Where Text match  '"
					+ normalizeForIndex(safeWord)
					+ "' And book_id ="
					+ book_id
					+ "  Limit "
					+ Integer.toString(lastLimit)
					+ ","
					+ Integer.toString(limitCount) + " ; ";
		}
		Cursor cursor = db.rawQuery(query, null);

		// Only the first page replaces the list, even when it is empty. Later pages are appended
		// to it.
		if (lastLimit == 0) {
			list_Rsults.clear();
		}
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ListModel model = new ListModel();
				String mainText = cursor.getString(0);

				// Markup is removed first. Any leftover tag names followed by '>' are then turned
				// into spaces.
				mainText = mainText.replaceAll("\\<[^>]*>", "");

				String[] rep = { "ParagraphTag", "UnderTitleTag",
						"UnderTitleTag1", "UnderTitleTag2", "UnderTitleTag3",
						"UnderTitleTag4", "TitleTag", "QuranTag", "HadithTag",
						"BeinMesra", "PageTag", "IndexTag", "TdTag",
						"TitleTag", "SherTag" };
				for (String rept : rep) {
					mainText = mainText.replace(rept + ">", " ");
				}

				// Latin digits are shown as Persian digits. The excerpt search below runs on this
				// converted text.
				mainText = mainText.replace("1", "۱");
				mainText = mainText.replace("2", "۲");
				mainText = mainText.replace("3", "۳");
				mainText = mainText.replace("4", "۴");
				mainText = mainText.replace("5", "۵");
				mainText = mainText.replace("6", "۶");
				mainText = mainText.replace("7", "۷");
				mainText = mainText.replace("8", "۸");
				mainText = mainText.replace("9", "۹");
				mainText = mainText.replace("0", "۰");

				// In match mode the snippet from searchTb is used as is, with matches wrapped in [
				// ].
				String highlight = Html.fromHtml(mainText).toString();

				if (!isFts) {
					// In LIKE mode, an excerpt is cut around the match. It starts about 25
					// characters before the match, moved back to a space. It ends at the first
					// space past match + word length + 25. For example, a match at 100 with a
					// 4-letter word gives pos 75, start at the space at or before 75 (say 72), and
					// length 129.
					int pos = mainText.indexOf(lastMatchWord) - 25;
					int start = 0;
					if (pos > 0) {
						start = mainText.lastIndexOf(" ", pos);
						if (start < 0) {
							start = 0;
						}
					}

					int length = lastMatchWord.length() + pos + 50;
					int end = mainText.indexOf(" ", length);

					// If no space follows (-1), or the space comes before start, the end is capped
					// at length or at the text end.
					if (end < start) {
						end = Math.min(length, mainText.length());
					}

					highlight = mainText.substring(start, end);
				}

				model.setTitle(highlight);

				model.setId(cursor.getString(1));
				model.setBook_id(cursor.getString(2));
				model.setType(cursor.getString(3));
				model.setPage(cursor.getString(4));
				list_Rsults.add(model);
			}
		}
		cursor.close();

		if (lastLimit == 0) {
			// The adapter is set only for the first page. Later pages keep the adapter, which is
			// told of the added rows, and jump to the first newly loaded row.
			listResult.setAdapter(adapter_result);
		} else {
			adapter_result.notifyDataSetChanged();
			listResult.setSelection(lastLimit);
		}
	}

	public void openText(String page, String bookid) {

		Intent i = new Intent(getApplicationContext(), showText.class);
		i.putExtra("page", page);
		i.putExtra("bookid", bookid);
		// "0" is passed as id_text, so only page and bookid choose what showText displays.
		i.putExtra("id_text", "0");
		startActivity(i);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	public void onSectionAttached(int number) {
		// A fragment restored during super.onCreate attaches before the drawer is set up.
		if (mNavigationDrawerFragment == null)
			return;

		if (mNavigationDrawerFragment.isDrawerOpen()) {
			actionBtn.setBackgroundResource(R.drawable.actions);
		} else {
			actionBtn.setBackgroundResource(R.drawable.actionsback);
		}

		// The number is 1-based here because newInstance received position + 1.
		LiteListModel model = mNavigationDrawerFragment.lists.get(number - 1);
		NavigationDrawerEvents events = new NavigationDrawerEvents(this, model,
				3, isAttached);
		// The attached state is carried over from one NavigationDrawerEvents call to the next.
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

		// The font path is read from preferences and loaded from the app's assets.
		Typeface font = Typeface.createFromAsset(getAssets(),
				sharedPrefs.getString("prefFontNameApp", "font/BLotush.ttf"));

		float baseSize = titleActionBar.getTextSize();
		titleActionBar
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						Float.parseFloat(sharedPrefs.getString("prefFontSizeApp",
								Float.toString(baseSize))));
		titleActionBar.setTypeface(font);

		actionBtn = (ImageButton) findViewById(R.id.actionBtn);
		actionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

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
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.titles, menu);
			// Rebuilding the custom action bar finds actionBtn and titleActionBar again and
			// re-attaches the click listener.
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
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
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_main, container,
					false);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((Search) activity).onSectionAttached(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}
	}

}
