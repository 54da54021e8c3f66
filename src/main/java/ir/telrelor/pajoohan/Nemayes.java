package ir.telrelor.pajoohan;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * Lists the titles of the type given by the int extra "type" (the drawer sends 2, the books); a
 * tap opens that row's contents in Titles. Everything else works as in Titles.
 */
public class Nemayes extends Titles {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), Titles.class);
				i.putExtra("formBookId", lists.get(position).getId());
				startActivity(i);
			}
		});
	}

	@Override
	Cursor queryLevel(String parent_id, String whereQuery) {
		return db.rawQuery("select title,id,book_id,type,page from titles where type = ? "
				+ whereQuery + " order by ordering", new String[] {
				String.valueOf(getIntent().getIntExtra("type", 2)) });
	}
}
