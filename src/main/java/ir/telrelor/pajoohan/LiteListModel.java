package ir.telrelor.pajoohan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Drawer entry with a title, an int type, a picture resource and a divider value.
 */
public class LiteListModel implements Parcelable {
	private String title;
	private int type;
	private int pic;
	private int setDivived;
	
	public LiteListModel() {

	}
	

	public int getDivived()
	{
		return this.setDivived;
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
	public void setDivived(int setDivived) {
		this.setDivived = setDivived;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
 /**
  * Reads title, type, setDivived and then pic, matching writeToParcel; a different order would mix
  * up the int fields.
  */
 public LiteListModel(Parcel in) {
  this.title = in.readString();
  this.type = in.readInt();
  this.setDivived = in.readInt();
  this.pic = in.readInt();
 }

 public int describeContents(){
	return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(title);
	dest.writeInt(type);
	dest.writeInt(setDivived);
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
