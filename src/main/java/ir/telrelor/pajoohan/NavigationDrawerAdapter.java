/*
 * Builds drawer rows from LiteListModel items. Each row shows the title in the font and pixel size
 * from the default preferences, the picture from getPic, and a divider when getDivived() is 1. Row
 * 0 is styled as a centered header with its own background color.
 */
package ir.telrelor.pajoohan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<LiteListModel> {

	Context c;
	List<LiteListModel> listModels;

	public NavigationDrawerAdapter(Context c , List<LiteListModel> listModels) {
		super(c, android.R.id.content, listModels);
		 
		 
		this.c = c;
		this.listModels = listModels;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) this.c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never used, so each row starts
		// from the layout's defaults and only the header row gets the special background.
		View view = li.inflate(R.layout.activity_item_fragment_adapter, null);
		LiteListModel model = this.listModels.get(position);
		TextView matntext = (TextView) view.findViewById(R.id.matntext);
		ImageView imageView=(ImageView)view.findViewById(R.id.imageView);
	
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// This default font differs from restoreActionBar's, but restoreActionBar stores
		// prefFontNameApp on its first run, so this default applies only before that.
		Typeface font = Typeface.createFromAsset(c.getAssets() , sharedPrefs.getString("prefFontNameApp", "font/BLotush.ttf"));
		 
		// If no size is stored, the layout's own text size is reused.
		matntext.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  Float.parseFloat(sharedPrefs.getString("prefFontSizeApp",
				Float.toString(matntext.getTextSize()))));
		matntext.setTypeface(font);
		matntext.setTextColor(Color.parseColor("#dddddd"));
		matntext.setText(model.getTitle());
		if(position==0){
			
			view.setBackgroundColor(Color.parseColor("#83270e"));
			matntext.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		if(model.getDivived()==1){
			view.findViewById(R.id.lineDivider).setVisibility(View.VISIBLE);
		}
		imageView.setImageResource(model.getPic());
		return view;
	}

}
