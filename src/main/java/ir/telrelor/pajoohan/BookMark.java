package ir.telrelor.pajoohan;

import android.os.Bundle;

/**
 * The pages that showText bookmarked, newest first, shown and opened as HistoryRead shows the
 * pages read.
 */
public class BookMark extends HistoryRead {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		typeNotAllawed = 5;
		super.onCreate(savedInstanceState);
	}

	@Override
	void updateList(String strnew) {
		showRows(db.rawQuery("Select "
				+ "COALESCE(titles.title,'')|| ' صفحه '||COALESCE(book_mark.page,'')"
				+ ",book_mark.id,book_mark.book_id,book_mark.page From book_mark "
				+ "left join titles on book_mark.book_id=titles.book_id and titles.type=2 "
				+ strnew + " ORDER BY book_mark.id DESC", null));
	}
}
