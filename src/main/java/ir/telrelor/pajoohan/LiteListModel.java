/*
 * Holds one navigation drawer entry: a title plus three ints, type, pic and divided, with divided
 * reached through getDivived and setDivived. It is Parcelable, writing and reading the title first
 * and then type, divided and pic.
 */
package ir.telrelor.pajoohan;

import android.os.Parcel;
import android.os.Parcelable;

public class LiteListModel implements Parcelable {
	private String title;
	private int type;
	private int pic;
	private int divided;
	
	public LiteListModel() {

	}
	

	public int getDivived()
	{
		return this.divided;
	}

	public int getPic()
	{
		return this.pic;
	}


	public String getTitle()
	{
		return this.title;
	}

	public int getType()
	{
		return this.type;
	}
	
	public void setPic(int pic) {
		this.pic = pic;
	}
	public void setDivived(int divided) {
		this.divided = divided;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
 /**
  * Reads title, type, divided and then pic, matching writeToParcel; a different order would mix
  * up the int fields.
  */
 public LiteListModel(Parcel in) {
  this.title = in.readString();
  this.type = in.readInt();
  this.divided = in.readInt();
  this.pic = in.readInt();
 }

 public int describeContents(){
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(title);
	dest.writeInt(type);
	dest.writeInt(divided);
	dest.writeInt(pic);
	}

public static final Parcelable.Creator<LiteListModel> CREATOR
	= new Parcelable.Creator<LiteListModel>() {
    public LiteListModel createFromParcel(Parcel in) {
        return new LiteListModel(in);
    }

    public LiteListModel[] newArray(int size) {
        return new LiteListModel[size];
    }
};
}
