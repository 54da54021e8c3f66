/*
 * Turns each ListModel into a row view: the title with ASCII digits swapped for the digit
 * characters in the code, the user's font and size preferences, an icon picked by the numeric
 * type, and alternating background colours. Both row buttons start hidden; only type 2 rows reveal
 * them. Their clicks report an action code with the row id to the customButtonListener registered
 * through setOnCustomButtonListner. A fresh view is inflated on every getView call.
 */
package ir.telrelor.pajoohan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

@SuppressWarnings("deprecation")
public class ListAdapter extends ArrayAdapter<ListModel> {

	List<ListModel> listModels;

	Context c;

	customButtonListener customListner;

	/**
	 * Action 1 comes from buttonShow or the last-page menu item, action 2 from the book-detail
	 * item or, before Honeycomb, from the details button itself; str is always the row's id.
	 */
	public interface customButtonListener {
		public void onButtonClickListner(int action, String str);
	}

	public void setOnCustomButtonListner(customButtonListener listener) {
		this.customListner = listener;
	}

	public ListAdapter(Context c, List<ListModel> listModels) {
		super(c, android.R.id.content, listModels);
		this.c = c;
		this.listModels = listModels;
	}

	public class ViewHolder {
		public Button buttonShow;
		public Button buttondetials;

	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) c.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.activity_item, null);
		final ListModel model = listModels.get(position);
		TextView matntext = (TextView) v.findViewById(R.id.matntext);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		Typeface font = Typeface.createFromAsset(this.c.getAssets(),
				sharedPrefs.getString("prefFontNameApp", "font/BLotush.ttf"));
		// The size preference holds pixels as a string and defaults to the view's current size, so
		// with none stored the size is unchanged.
		matntext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(sharedPrefs.getString(
				"prefFontSizeApp", Float.toString(matntext.getTextSize()))));
		matntext.setTypeface(font);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.buttonShow = (Button) v.findViewById(R.id.buttonShow);
		viewHolder.buttondetials = (Button) v.findViewById(R.id.buttondetials);
		viewHolder.buttonShow.setVisibility(View.GONE);
		viewHolder.buttondetials.setVisibility(View.GONE);
		v.setTag(viewHolder);
		viewHolder.buttonShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customListner != null) {
					customListner.onButtonClickListner(1,model.getId());
				}

			}
		});
		viewHolder.buttondetials.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PopupMenu needs Honeycomb or later; older devices skip the menu and report
				// action 2 directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		
					PopupMenu popupMenu = new PopupMenu(parent.getContext(), v);
					popupMenu.getMenuInflater().inflate(R.menu.item, popupMenu.getMenu());
					popupMenu.show();
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Stays true only for the two known items; any other item returns
							// false, so it is left unhandled.
							boolean res=true;
							int id = item.getItemId();
							if (id == R.id.action_last_page) {
								customListner.onButtonClickListner(1,model.getId());
								}else
							if (id == R.id.action_book_ditale) {
								customListner.onButtonClickListner(2,model.getId());
								}else{
									res=false;
								}
							return res;
							
							
						}
					});
				}else{
					if (customListner != null) {
						customListner.onButtonClickListner(2,model.getId());
					}
				}
				

			}
		});

		String mtext = model.getTitle();
		// Each of the ten replace calls swaps one ASCII digit, so a title ending in 12 shows that
		// page number in the replacement digits.
		mtext = mtext.replace("1", "۱");
		mtext = mtext.replace("2", "۲");
		mtext = mtext.replace("3", "۳");
		mtext = mtext.replace("4", "۴");
		mtext = mtext.replace("5", "۵");
		mtext = mtext.replace("6", "۶");
		mtext = mtext.replace("7", "۷");
		mtext = mtext.replace("8", "۸");
		mtext = mtext.replace("9", "۹");
		mtext = mtext.replace("0", "۰");
		matntext.setText(mtext);
		// type must hold an integer string; null or non-numeric text makes parseInt throw
		// NumberFormatException.
		int ty = Integer.parseInt(model.getType());
		if (ty == 1) {
			imageView.setBackgroundResource(R.drawable.folder);
		} else if (ty == 2) {
			// Type 2 rows show the details button; before Honeycomb buttonShow appears too, since
			// no popup menu is available there.
			viewHolder.buttondetials.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				viewHolder.buttondetials.setBackgroundResource(R.drawable.ic_drawer);
			} else {
				viewHolder.buttonShow.setVisibility(View.VISIBLE);
			}
			String lasts = model.getTitle();
			lasts = lasts.replace("1", "۱");
			lasts = lasts.replace("2", "۲");
			lasts = lasts.replace("3", "۳");
			lasts = lasts.replace("4", "۴");
			lasts = lasts.replace("5", "۵");
			lasts = lasts.replace("6", "۶");
			lasts = lasts.replace("7", "۷");
			lasts = lasts.replace("8", "۸");
			lasts = lasts.replace("9", "۹");
			lasts = lasts.replace("0", "۰");
			// Type 2 titles are parsed as HTML, so markup in the title is rendered rather than
			// shown as text.
			Spanned myStringSpanned = Html.fromHtml(lasts, null, null);
			matntext.setText(myStringSpanned, TextView.BufferType.SPANNABLE);
			// Looks for a drawable named jeld_ plus the book id, e.g. book 12 → jeld_12;
			// getIdentifier returns 0 when none exists, and then the generic jeld image is used.
			int checkExistence = c.getResources().getIdentifier("jeld_" + model.getBook_id(), "drawable", c.getPackageName());
			if (checkExistence != 0) { // the resource exists...
				imageView.setBackgroundResource(checkExistence);
			} else {
				imageView.setBackgroundResource(R.drawable.jeld);
			}

		} else if (ty == 5) {
			imageView.setBackgroundResource(R.drawable.item);
		} else if (ty == 4 || ty == 3) {
			imageView.setBackgroundResource(R.drawable.book);
		} else {
			imageView.setVisibility(View.GONE);
		}
		matntext.setTextColor(Color.parseColor("#843e2a"));
		// Odd positions take list_color1 and even ones list_color2, so rows 0, 1, 2 alternate
		// color2, color1, color2.
		if (position % 2 == 1) {
			v.setBackgroundColor(Color.parseColor(c.getString(R.string.list_color1)));
		} else {
			v.setBackgroundColor(Color.parseColor(c.getString(R.string.list_color2)));
		}

		return v;

	}
}
