/*
 * Shows one book's pages in a swipeable pager. Each page's tagged text is read from the SQLite
 * tables through DBAdapter, its tags are turned into styled HTML and its digits into Persian ones.
 * onCreate takes the book and page from the launching intent or from saved state, then builds the
 * page list, the pager, the seek bar and a hidden panel of action bar buttons; in tree mode
 * setHeader first maps a content id to its book and page. Swipes, the seek bar and the next and
 * back buttons reach setHeader through onPageSelected. setHeader stores the page and book in the
 * fields that cheackbookmark, the bookmark button and onSaveInstanceState read, and records the
 * page in book_read.
 */
package ir.telrelor.pajoohan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.telrelor.pajoohan.transforms.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class showText extends ActionBarActivity {

    /**
     * Request code for the settings screen, matched in onActivityResult; it is not a result code.
     */
    private static final int RESULT_SETTINGS = 1;
    ViewPager viewPager;
    String id_text;
    DBPagerAdapter dbPagerAdapter;
    /**
     * Tracks which colors setNightMode applied last; it starts false, so the first call switches
     * to black.
     */
    boolean nightMode = false;
    final Context context = this;
    private Animation animHide, animShow, animShow2, animHide2;
    DBAdapter db;
    /**
     * lastNum holds the current page number in Persian digits, set by setHeader; maxPage is the
     * book's largest page number; lastId is the content id of the last page the adapter built.
     */
    String lastId, lastNum, maxPage;
    String mTitle;
    Toast toast;
    RelativeLayout rootLayout;
    /**
     * The page string and book id on screen; setHeader keeps them current, and the bookmark and
     * saved-state code read them.
     */
    String page, bookId;
    Menu menuItems;
    ImageButton action_bookmark;
    /**
     * Mirrors whether book_mark has a row for the current page; cheackbookmark refreshes it from
     * the table.
     */
    boolean isBookMaked;
    FrameLayout buttomFrame;
    /**
     * True when opened with id_text "0", so page and bookId came in directly; false means id_text
     * is a content id that setHeader must resolve.
     */
    boolean book_mode;
    int lastPos;
    /**
     * Private "text" preferences that hold the zoomed font size under "size".
     */
    SharedPreferences shp;
    SharedPreferences.Editor shpE;
    boolean doubleToShowTools = false;
    SeekBar seekbar;
    /**
     * Whether the bottom frame and action bar are showing; hidePanel and onBackPressed read and
     * flip it.
     */
    boolean panelShow;
    /**
     * Page strings in pager order; position i of the pager, of the seek bar and of this list all
     * refer to the same page.
     */
    List<String> pageArray = new ArrayList<>();
    float x1, x2, y1, y2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_text);
        db = new DBAdapter(this);
        db.open();
        lastId = "0";
        id_text = "0";
        // Set animation
        initAnimation();
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                page = null;
                bookId = null;
                id_text = "0";
            } else {
                page = extras.getString("page");
                bookId = extras.getString("bookid");
                id_text = extras.getString("id_text");
            }
        } else {
            page = savedInstanceState.getString("page");
            bookId = savedInstanceState.getString("bookid");
            id_text = savedInstanceState.getString("id_text");
        }

        // "0" parses to 0 and selects book mode; any other numeric id selects tree mode.
        int textType = Integer.parseInt(id_text);

        if (textType == 0) {
            book_mode = true;//در حالت کتابی هستیم
        } else {
            book_mode = false;//در حالت درختی هستیم
        }

        // One Toast is made here and reused; each message changes its text and shows it again.
        toast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
        ActionBar actionBar = getSupportActionBar();
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actinbar, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");
        // The action bar holds the custom buttons and starts hidden; a tap on the page text shows
        // it through hidePanel.
        actionBar.hide();

        ImageButton action_golist = (ImageButton) customView.findViewById(R.id.action_golist);
        action_golist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), Titles.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // پاک کردن تمام منابع قبلی و بازگشت
                startActivity(i);

            }
        });

        action_bookmark = (ImageButton) customView.findViewById(R.id.action_bookmark);
        action_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles by the cached flag: a bookmarked page loses its row, otherwise a row is
                // inserted, with both values quoted by sqlEscapeString.
                if (isBookMaked) {
                    db.insertQuery("Delete From  book_mark Where book_id=" + DatabaseUtils.sqlEscapeString(bookId) + " And page=" + DatabaseUtils.sqlEscapeString(page));
                    isBookMaked = false;
                    toast.setText("نشانه حذف گردید");
                    toast.show();
                } else {
                    db.insertQuery("Insert Into book_mark(book_id,page) Values (" + DatabaseUtils.sqlEscapeString(bookId) + "," + DatabaseUtils.sqlEscapeString(page) + ")");
                    isBookMaked = true;
                    toast.setText("نشانه اضافه شد");
                    toast.show();
                }
                // Reads the table back so the flag and icon match what was actually stored.
                cheackbookmark();

            }
        });

        ImageButton action_share = (ImageButton) customView.findViewById(R.id.ic_share);
        action_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                share();


            }
        });

        buttomFrame = (FrameLayout) findViewById(R.id.buttomFrame);


        rootLayout = (RelativeLayout) findViewById(R.id.containerBackGround);

        viewPager = (ViewPager) findViewById(R.id.dbViewpager);
        // Adding 0 makes SQLite compare page as a number, so for pages "9" and "10" the max is 10
        // rather than "9".
        maxPage = db.getOneRecord("select max(page+0)as m from contents where book_id =" + DatabaseUtils.sqlEscapeString(bookId), null);
        Cursor cursor = db.rawQuery("select page from contents where book_id = " + DatabaseUtils.sqlEscapeString(bookId), null);
        // Each row is inserted at the front, so the list ends up in the reverse of the order the
        // query returns rows; a page stored as the string "NULL" becomes a single blank.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals("NULL")) {
                    pageArray.add(0, " ");
                } else {
                    pageArray.add(0, cursor.getString(0));
                }
            }
        }
        cursor.close();
        dbPagerAdapter = new DBPagerAdapter(this, pageArray);

        viewPager.setAdapter(dbPagerAdapter);
        // indexOf finds the first entry equal to the page from the intent or saved state, and the
        // pager opens at that position.
        lastPos = pageArray.indexOf(page);
        viewPager.setCurrentItem(lastPos);

        viewPager.setPageTransformer(true, new DepthPageTransformer());

        shp = getApplicationContext().getSharedPreferences("text", Context.MODE_PRIVATE);
        shpE = shp.edit();
        seekbar = (SeekBar) findViewById(R.id.seekBar);


        // Progress runs from 0 to size minus 1, one step per pager position; for 120 pages it
        // spans 0 to 119.
        seekbar.setMax(pageArray.size() - 1);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen, kept so onStopTrackingTouch can jump the pager to it.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                this.progress = progresValue;
                // inform the user the value of the seekBar
                String mainText;
                // A change not made by the user comes from setProgress in setHeader; the toast
                // then shows the number printed on the visible page, found by its tag.
                if (!fromUser) {
                    TextView textEdit = (TextView) viewPager.findViewWithTag("textViewNum" + viewPager.getCurrentItem());
                    if (textEdit != null) {
                        mainText = "صفحه " + textEdit.getText();
                        toast.setText(mainText);
                        toast.show();

                    }
                } else {
                    // While dragging, the page string at that list position is shown with the
                    // book's max page, digits converted; with entries "3", "2", "1" and progress 0
                    // it names page ۳ of maxPage.
                    mainText = ("صفحه " + pageArray.get(progress) + " از " + maxPage).replace("1", "۱").replace("2", "۲").replace("3",
                            "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7",
                            "۷").replace("8", "۸").replace("9", "۹").replace("0", "۰");
                    toast.setText(mainText);
                    toast.show();
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // When the drag ends the pager jumps to the last progress, which raises onPageSelected
            // if the position changed; the bookmark state and a toast for the visible page follow.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // called when the user finishes interacting with the seekBar
                viewPager.setCurrentItem(progress);
                cheackbookmark();

                TextView textEdit = (TextView) viewPager.findViewWithTag("textViewNum" + viewPager.getCurrentItem());
                String mainText;
                if (textEdit != null) {
                    mainText = "صفحه " + textEdit.getText();
                    toast.setText(mainText);
                    toast.show();
                }
            }
        });

        // Resolves and records the opening page before the listener exists, since the earlier
        // setCurrentItem ran without one.
        setHeader(page, bookId, id_text);
        // Registered once the seek bar is set, so each page change after the opening one updates
        // the header.
        viewPager.setOnPageChangeListener(myOnPageChangeListener);

        Handler h = new Handler();

        // Posted to the main thread's handler, so the bookmark check runs again at least 100 ms
        // later, after onCreate has returned.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                cheackbookmark();
            }
        }, 100);


        panelShow = false;


    }

    // What onCreate reads back when the screen is recreated, for example after a turn. page and
    // bookId already hold the page on screen, so the screen reopens in book mode.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("page", page);
        outState.putString("bookid", bookId);
        outState.putString("id_text", "0");
    }

    private void initAnimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
        animShow2 = AnimationUtils.loadAnimation(this, R.anim.view_show2);
        animHide2 = AnimationUtils.loadAnimation(this, R.anim.view_hide2);
    }

    /**
     * Toggles the panel: a shown frame and action bar are hidden, hidden ones are shown; a tap on
     * the page text calls it.
     */
    public void hidePanel() {

        if (panelShow) {
            buttomFrame.setVisibility(View.GONE);

            panelShow = false;

            // Hide Action Bar
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        } else {
            buttomFrame.setVisibility(View.VISIBLE);
            panelShow = true;

            // Show Action Bar
            ActionBar actionBar = getSupportActionBar();
            actionBar.show();
        }


    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open panel; only with the panel closed does it leave the
        // screen.
        if (panelShow) {
            buttomFrame.setVisibility(View.GONE);
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
            panelShow = false;
        } else {
            super.onBackPressed();
        }

    }

    public void zoomIn(View view) {
        // Works on the visible page's text view, found by the tag "textView" plus the pager
        // position set in instantiateItem.
        TextView textEdit = (TextView) viewPager.findViewWithTag("textView" + viewPager.getCurrentItem());
        //get current size font
        float currentSize = textEdit.getTextSize();
        // Grows by one pixel, so 42.0 px becomes 43.0 px, and the new size is stored so pages
        // built later use it too.
        currentSize++;
        textEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
        shpE.putFloat("size", currentSize);
        shpE.commit();
    }

    public void zoomOut(View view) {
        TextView textEdit = (TextView) viewPager.findViewWithTag("textView" + viewPager.getCurrentItem());
        //get current size font
        float currentSize = textEdit.getTextSize();
        // Shrinks one pixel at a time and stores the result the same way zoomIn does.
        currentSize--;
        textEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
        shpE.putFloat("size", currentSize);
        shpE.commit();
    }

    public void share() {

        String shar;
        TextView textEdit = (TextView) viewPager.findViewWithTag("textView" + viewPager.getCurrentItem());

        shar = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Shares only the selected range, whichever way it was made. If nothing is selected the
            // range is empty, and the whole page text is used instead.
            int from = textEdit.getSelectionStart(), to = textEdit.getSelectionEnd();
            // A selection dragged backwards gives from 10 and to 4, and substring(4, 10) takes the
            // same text.
            shar = textEdit.getText().toString().substring(Math.max(0, Math.min(from, to)), Math.max(0, Math.max(from, to)));
        }
        if (shar.length() == 0) {
            shar = textEdit.getText().toString();
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");



        // Add data to the intent, the receiving app will decide what to do with it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shar);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The chooser lets the user pick the receiving app; the subject is left empty.
        startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }

    public void setOrientation(View view) {

        // فرود برای نسخه های زیر ۲.۳
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        // Toggles between landscape and portrait; any other requested orientation, such as the
        // initial unspecified one, goes to landscape.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    public void showSettings(View view) {
        Intent i = new Intent(this, UserSettingActivity.class);
        // The request code lets onActivityResult react when the settings screen closes.
        startActivityForResult(i, RESULT_SETTINGS);
    }

    public void shareText(View view) {
        share();
    }

    public void setNightMode(View view) {
        // Only the visible page's text view and the root are recolored; other built pages keep
        // their colors.
        TextView textEdit = (TextView) viewPager.findViewWithTag("textView" + viewPager.getCurrentItem());
        if (nightMode) {
            textEdit.setBackgroundColor(Color.WHITE);
            textEdit.setTextColor(Color.BLACK);
            rootLayout.setBackgroundColor(Color.WHITE);
            nightMode = false;
        } else {
            textEdit.setBackgroundColor(Color.BLACK);
            textEdit.setTextColor(Color.WHITE);
            rootLayout.setBackgroundColor(Color.BLACK);
            nightMode = true;
        }


    }

    // دکمه بعدی
    public void gotoNext(View view) {

        gotoNext();

    }

    public void gotoBack(View view) {
        gotoBack();
    }

    // دکمه بعدی
    public void gotoNext() {
        // pageArray is built in reverse of the query order, so the next page sits at the lower
        // position and moving forward subtracts one.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        toast.setText("صفحه بعد");
        toast.show();

        cheackbookmark();


    }

    public void gotoBack() {
        // The previous page is one position higher, the reverse of gotoNext.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        toast.setText("صفحه قبل");
        toast.show();
        cheackbookmark();
    }


    /**
     * Reads the page and bookId fields, so it reflects the page setHeader last recorded; a row in
     * book_mark for that book and page means bookmarked.
     */
    public void cheackbookmark() {
        Cursor bookmarkCur = db.rawQuery("Select id From book_mark Where book_id=" + DatabaseUtils.sqlEscapeString(bookId) + " And page=" + DatabaseUtils.sqlEscapeString(page), null);
        if (bookmarkCur.getCount() > 0) {
            isBookMaked = true;
            action_bookmark.setImageResource(R.drawable.ic_bookmarked);

        } else {
            isBookMaked = false;
            action_bookmark.setImageResource(R.drawable.ic_bookmark);


        }
        bookmarkCur.close();
    }


    /**
     * Resolves the page and book for the header. The first call in tree mode maps the content id
     * to its book and page. It then switches book_mode on, so later calls use the page and book
     * passed in. The fields are assigned only at the end, after the lookups, and the page is then
     * recorded in book_read.
     */
    public void setHeader(String page, String bookId, String id_text) {

        // In tree mode id_text is a contents id; its row supplies the book and page that replace
        // the parameters.
        if (book_mode == false) {
            Cursor cursor = db.rawQuery("select book_id,page from contents where id = " + DatabaseUtils.sqlEscapeString(id_text), null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                page = cursor.getString(1);
                bookId = cursor.getString(0);
            }
            cursor.close();
            book_mode = true;
        }


        // mTitle keeps its previous value when the book has no titles row.
        Cursor cursorTitle = db.rawQuery("select title from  titles   where id = " + DatabaseUtils.sqlEscapeString(bookId), null);
        if (cursorTitle.getCount() > 0) {
            cursorTitle.moveToNext();
            mTitle = cursorTitle.getString(0);
        }
        cursorTitle.close();
        this.lastNum = page;

        // Converts ASCII digits to Persian digits one by one, so "105" becomes "۱۰۵".
        lastNum = lastNum.replace("1", "۱");
        lastNum = lastNum.replace("2", "۲");
        lastNum = lastNum.replace("3", "۳");
        lastNum = lastNum.replace("4", "۴");
        lastNum = lastNum.replace("5", "۵");
        lastNum = lastNum.replace("6", "۶");
        lastNum = lastNum.replace("7", "۷");
        lastNum = lastNum.replace("8", "۸");
        lastNum = lastNum.replace("9", "۹");
        lastNum = lastNum.replace("0", "۰");
        this.page = page;
        this.bookId = bookId;

        // Delete then insert keeps at most one book_read row per book, recording the page on
        // screen.
        db.insertQuery("Delete From  book_read Where book_id=" + DatabaseUtils.sqlEscapeString(bookId));
        db.insertQuery("Insert Into book_read(book_id,page) Values (" + DatabaseUtils.sqlEscapeString(bookId) + "," + DatabaseUtils.sqlEscapeString(page) + ")");

        // Moves the seek bar to the page's list position; when that changes, onProgressChanged
        // runs with fromUser false and shows the page toast.
        seekbar.setProgress(pageArray.indexOf(page));
        seekbar.setVisibility(View.VISIBLE);

    }


    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The page on screen becomes the one that is shown, recorded and bookmarked.
            setHeader(pageArray.get(position), bookId, "");
            // Runs after setHeader, so it checks the newly selected page.
            cheackbookmark();

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds one page view per entry of the page list from its contents row; the view itself
     * serves as the pager's key object.
     */
    private class DBPagerAdapter extends PagerAdapter {

        List<String> idPages = new ArrayList<>();
        FragmentActivity activity;

        public DBPagerAdapter(FragmentActivity act, List<String> idPage) {
            super();
            this.idPages = idPage;
            this.activity = act;
        }

        @Override
        public int getCount() {
            return idPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the layout view itself, so a view matches only its own
            // object.
            return view == object;
        }


        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Typeface font;

            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.page_view, null);

            final TextView textView = (TextView) layout.findViewById(R.id.textView);
            TextView textViewNum = (TextView) layout.findViewById(R.id.textViewNum);
            TextView textViewTitle = (TextView) layout.findViewById(R.id.textViewTitle);

            // Records the position of the last page built; the pager also builds neighbouring
            // pages, so this need not be the visible one.
            lastPos = position;


            // Lets a long page scroll inside the text view.
            textView.setMovementMethod(new ScrollingMovementMethod());

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hidePanel();

                }
            });


            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(showText.this);
            // Adds 1 px and multiplies by the line-size preference, stored as a string with
            // default 1.4.
            textView.setLineSpacing(1, Float.valueOf(sharedPrefs.getString("prefLineSize", "1.4")));
            // Font asset path from preferences, with a built-in default.
            font = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("prefFontName", "font/BLotush.ttf"));
            textView.setTypeface(font);
            // The size last set by zoom, else the stored font size, is read as a pixel value. The
            // default is the layout's own size in pixels, so an unset preference leaves it unchanged.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shp.getFloat("size", Float.parseFloat(sharedPrefs.getString("prefFontSize", Float.toString(textView.getTextSize())))));


            textViewNum.setTypeface(font);
            textViewTitle.setTypeface(font);
            float baseSize = textViewTitle.getTextSize();
            // Title and page number use the font-size preference read as pixels, else the title's
            // own layout size.
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(sharedPrefs.getString("prefFontSize", Float.toString(baseSize))));
            textViewNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(sharedPrefs.getString("prefFontSize", Float.toString(baseSize))));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Make it selectable
                textView.setTextIsSelectable(true);


                // Replaces the selection menu with the text_viewer menu; its first two items are
                // retitled, so that menu needs at least two items.
                textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Get MenuInflater
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.text_viewer, menu);
                        mode.setTitle("انتخاب متن");
                        menu.getItem(0).setTitle("انتخاب همه متن");

                        menu.getItem(1).setTitle("رونوشت");

                        // Returning true lets the action mode start.
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // Perform action based on item selected from the dropdown
                        switch (item.getItemId()) {

                            case R.id.action_share:
                                // share reads the current selection, so only the selected text is
                                // sent.
                                share();
                                return true;
                            default:
                                return false;
                        }

                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                    }
                });
            }

            // Pages are identified by their page string, not by list position. The page value and
            // book_id are escaped as strings, so the blank that stands for a NULL page is valid SQL.
            String textQuery = "select text,id from contents where page =" + DatabaseUtils.sqlEscapeString(idPages.get(position)) + " And book_id = " + DatabaseUtils.sqlEscapeString(bookId);
            String mainText = "";


            Cursor cursor = db.rawQuery(textQuery, null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                // The first matching row gives the text and lastId; with no row the page stays
                // empty.
                mainText = cursor.getString(0);
                lastId = cursor.getString(1);

            }
            cursor.close();
            //formatting the text
            mainText = mainText.replace("</ParagraphTag>", "<ParagraphTag>");
            mainText = mainText.replace("<ParagraphTag>", "<p>\n");

            // Subtitle, title, Quran and Hadith tags become bold text in fixed colors, and each
            // closing tag closes the font and the bold.
            mainText = mainText.replace("<UnderTitleTag1>", "<b><font color =\"#0049c3\" >");
            mainText = mainText.replace("</UnderTitleTag1>", "</font></b>");
            mainText = mainText.replace("<UnderTitleTag2>", "<b><font color =\"#0049c3\" >");
            mainText = mainText.replace("</UnderTitleTag2>", "</font></b>");
            mainText = mainText.replace("<UnderTitleTag3>", "<b><font color =\"#0049c3\" >");
            mainText = mainText.replace("</UnderTitleTag3>", "</font></b>");
            mainText = mainText.replace("<UnderTitleTag4>", "<b><font color =\"#0049c3\" >");
            mainText = mainText.replace("</UnderTitleTag4>", "</font></b>");

            mainText = mainText.replace("<TitleTag>", "<b><font color =\"#0049c3\" >");
            mainText = mainText.replace("</TitleTag>", "</font></b>");
            mainText = mainText.replace("<QuranTag>", "<b><font color =\"#095509\" >");
            mainText = mainText.replace("</QuranTag>", "</font></b>");
            mainText = mainText.replace("<HadithTag>", "<b><font color =\"#523703\" >");
            mainText = mainText.replace("</HadithTag>", "</font></b>");


            mainText = mainText.replace("<BeinMesra>", "&ensp;&ensp;&ensp;&ensp;&ensp;");

            // The line breaks before and after put the tag's content on its own lines.
            mainText = mainText.replace("<SherTag>", "<br><font color =\"#0049c3\" >");
            mainText = mainText.replace("</SherTag>", "</font><br>");
            // Page markers are removed: the first pattern takes markers around bare digits, the
            // second also allows spaces, so "<PageTag> 12 </PageTag>" disappears too.
            mainText = mainText.replaceAll("\\<PageTag\\>\\d*\\<\\/PageTag\\>", "");
            mainText = mainText.replaceAll("<PageTag>\\s*\\d*\\s*</PageTag>", "");

            // Runs after the markup is built, so every ASCII digit left in the string is
            // converted.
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
            // The page number shown comes from the list entry, not from the row.
            String pageNum = idPages.get(position);
            pageNum = pageNum.replace("1", "۱");
            pageNum = pageNum.replace("2", "۲");
            pageNum = pageNum.replace("3", "۳");
            pageNum = pageNum.replace("4", "۴");
            pageNum = pageNum.replace("5", "۵");
            pageNum = pageNum.replace("6", "۶");
            pageNum = pageNum.replace("7", "۷");
            pageNum = pageNum.replace("8", "۸");
            pageNum = pageNum.replace("9", "۹");
            pageNum = pageNum.replace("0", "۰");
            textViewNum.setText(pageNum);

            // The book title is looked up for each page built and converted like the page number.
            String pageTitle = db.getOneRecord("select title from  titles   where id = " + DatabaseUtils.sqlEscapeString(bookId), null);
            pageTitle = pageTitle.replace("1", "۱");
            pageTitle = pageTitle.replace("2", "۲");
            pageTitle = pageTitle.replace("3", "۳");
            pageTitle = pageTitle.replace("4", "۴");
            pageTitle = pageTitle.replace("5", "۵");
            pageTitle = pageTitle.replace("6", "۶");
            pageTitle = pageTitle.replace("7", "۷");
            pageTitle = pageTitle.replace("8", "۸");
            pageTitle = pageTitle.replace("9", "۹");
            pageTitle = pageTitle.replace("0", "۰");
            textViewTitle.setText(pageTitle);

            // Html.fromHtml turns the built markup into styled text.
            textView.setText(Html.fromHtml(mainText), TextView.BufferType.SPANNABLE);

            container.addView(layout);

            cheackbookmark();

            // These tags let the activity find the visible page's views with findViewWithTag and
            // the pager position.
            textView.setTag("textView" + position);
            textViewNum.setTag("textViewNum" + position);

            // Window settings are reapplied each time a page is built.
            loadSettings();


            Log.w("Page", idPages.get(position));
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for that position.
            container.removeView((View) object);
        }

    }

    //recives data from setings page
    public void loadSettings() {
        // The keep-screen-on flag follows the preference.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean keepScreenOn = sharedPrefs.getBoolean("prefKeepScreenOn", false);
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_text, menu);
        // Kept so the menu can be reached after creation.
        menuItems = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_lib) {
            Intent i = new Intent(getApplicationContext(), Titles.class);
            // Passes the current book to the list screen; FLAG_ACTIVITY_CLEAR_TOP finishes the
            // activities above an existing Titles in the task and brings it forward.
            i.putExtra("formBookId", bookId);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // پاک کردن تمام منابع قبلی و بازگشت
            startActivity(i);


        } else if (id == R.id.action_search) {
            Intent i = new Intent(getApplicationContext(), Search.class);
            startActivity(i);


        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from the settings screen re-applies the window settings, and the settings'
            // font size replaces the zoomed one. Already built pages keep their fonts until they
            // are rebuilt.
            case RESULT_SETTINGS:
                shpE.remove("size").commit();
                loadSettings();
                break;
        }
    }


}
