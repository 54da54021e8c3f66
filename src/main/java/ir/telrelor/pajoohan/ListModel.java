/*
 * Carries one list row as five strings, id, title, type, page and book_id, filled through setters
 * and read back through getters. type is kept as text, and ListAdapter parses it as an integer
 * when it draws the row. It is Parcelable, so it can be written into and rebuilt from a Parcel.
 */
package ir.telrelor.pajoohan;

import android.os.Parcel;
import android.os.Parcelable;

public class ListModel  implements Parcelable {
	private String id;
	private String title;
	private String type;
	private String page;
	private String book_id;

	public ListModel() {

	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public String getPage() {
		return page;
	}
	public String getBook_id() {
		return book_id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	/**
	 * Reads fields in the order writeToParcel writes them; changing one order without the other
	 * would shift every string into the wrong field.
	 */
	public  ListModel(Parcel in) {
		  this.id = in.readString();
		  this.title = in.readString();
		  this.type = in.readString();
		  this.page = in.readString();
		  this.book_id = in.readString();
		 }

	 public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(page);
		dest.writeString(book_id);
		}

	public static final Parcelable.Creator<ListModel> CREATOR
	= new Parcelable.Creator<ListModel>() {
	    public ListModel createFromParcel(Parcel in) {
	        return new ListModel(in);
	    }

	    public ListModel[] newArray(int size) {
	        return new ListModel[size];
	    }
	};
}
