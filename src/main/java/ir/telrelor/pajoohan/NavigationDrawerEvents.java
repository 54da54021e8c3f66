/*
 * Performs a drawer item's action right inside the constructor by switching on model.getType(). It
 * opens activities, shows an alert, opens a web page, or shows a form that sends a comment through
 * WsClient. An item whose type equals typeNotAllawed is ignored. The caller reads isAttached
 * afterward to keep the flag across selections.
 */
package ir.telrelor.pajoohan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NavigationDrawerEvents {
	final Context context;
	/**
	 * Starts as the caller's value; case 1 may set it to true.
	 */
	boolean isAttached;
	public NavigationDrawerEvents(Context c, LiteListModel model, int typeNotAllawed,boolean isAttached) {

		this.context = c;
		this.isAttached=isAttached;

		// This is Share Preference
		SharedPreferences shp = context.getSharedPreferences("text",
				Context.MODE_PRIVATE); // This part of this code help us in take
										// preferences
		final SharedPreferences.Editor shpE = shp.edit();

		if (model.getType() != typeNotAllawed) {
			switch (model.getType()) {
			case 1:
				
				// On the first type-1 selection this only records the attachment. Later selections
				// restart MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities
				// above it.
				if(this.isAttached){
					Intent i = new Intent(context.getApplicationContext(),
							MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}else
				{
					this.isAttached=true;
				}

				break;
			case 2:
				Intent i2 = new Intent(context.getApplicationContext(),
						Titles.class);
				context.startActivity(i2);
				break;
			case 3:
				Intent i1 = new Intent(context.getApplicationContext(),
						Search.class);
				context.startActivity(i1);
				break;
			case 4:
				Intent i4 = new Intent(context.getApplicationContext(),
						Nemayes.class);
				// Nemayes is opened with the "type" extra set to 2.
				i4.putExtra("type", 2);
				context.startActivity(i4);
				break;
			case 5:
				Intent i5 = new Intent(context.getApplicationContext(),
						BookMark.class);
				context.startActivity(i5);

				break;
			case 6:
				Intent i6 = new Intent(context.getApplicationContext(),
						HistoryRead.class);
				context.startActivity(i6);
				break;
			case 7:
				Intent i7 = new Intent(context, UserSettingActivity.class);
				context.startActivity(i7);
				break;
			case 8:
				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.create();
				alertDialog.setTitle("پژوهان");
				alertDialog.setMessage("صفحه فروشگاه به زودی راه اندازی خواهد شد.");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.show();
				break;
			case 9:
				// Opens a fixed web page with ACTION_VIEW.
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://portal.example/Portal/Home/ShowPage.aspx?Object=GeneralText&ID=3f2a7c47-54b5-4174-a7c8-1c95b81feb92&LayoutID=2bfe0ab5-5225-4d33-8be5-b0ed410e9d65&CategoryID=5ab6f34a-581c-42a6-b6cf-2c56b5614b09"));
				context.startActivity(browserIntent);

				break;
			case 10:
				// Comment form. The name and email fields are prefilled from the "text"
				// preferences.
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.addcomment);
				dialog.setTitle(R.string.send_text);

				final EditText commentText = (EditText)dialog.findViewById(R.id.editTextComment);
				final EditText mailText=(EditText)dialog.findViewById(R.id.editTextMail);
				final EditText nameText=(EditText)dialog.findViewById(R.id.editTextName);

				nameText.setText(shp.getString("name", ""));
				mailText.setText(shp.getString("email", ""));
				Button dialogButton = (Button) dialog
						.findViewById(R.id.sendCommentBtn);
				dialogButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the send starts.
						dialog.dismiss();

						String url = "http://feedback.example/androidreq/send.php";
						 
						// The onPostExecute override shows the content string it receives in an
						// alert with an agree button.
						WsClient sender = new WsClient(context) {
							@Override
							protected void onPostExecute(String content) {
								super.onPostExecute(content);
								AlertDialog alertDialog = new AlertDialog.Builder(context)
										.create();
								alertDialog.setTitle( R.string.send_text);
								alertDialog.setMessage(content);
								alertDialog.setButton(context.getString(R.string.agree),
										new DialogInterface.OnClickListener() {

											// Empty handler; pressing the button just closes the
											// alert.
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
								alertDialog.setIcon(R.drawable.ic_launcher);
								alertDialog.show();
									
							}

						};

						sender.app_name =context.getString(R.string.app_name);
						sender.name = nameText.getText().toString();
						sender.email = mailText.getText().toString();
						// The page is fixed at "1" for requests sent from the drawer.
						sender.page = "1";
						// Name and email are saved before sending, whatever the outcome, so the
						// next form is prefilled.
						shpE.putString("name", sender.name);
						shpE.putString("email", sender.email);
						shpE.commit();
						sender.comment = commentText.getText().toString();
						sender.execute(url);

					}
				});
				dialog.show();
				break;
			case 11:
				Intent i11 = new Intent(context.getApplicationContext(),
						AboutApp.class);
				context.startActivity(i11);
				break;

			default:
				break;
			}
		} 
	}

}
