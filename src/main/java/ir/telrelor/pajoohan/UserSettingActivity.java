package ir.telrelor.pajoohan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences that the screens read from the default preferences: drawer and screen-on
 * switches, and the fonts, font sizes and line spacing.
 */
public class UserSettingActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
