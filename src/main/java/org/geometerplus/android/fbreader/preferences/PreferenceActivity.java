/*
 * Binds the settings screen's widgets to reader and library options. onCreate loads each option
 * into its check box, text field or spinner, and onPause writes every widget back, so the values
 * are stored on every pause, not only when the screen closes. Spinners show display names, while
 * the options keep the parallel code strings or enum values, matched by position.
 */
package org.geometerplus.android.fbreader.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.geometerplus.fbreader.app.ReaderPreferences;
import org.geometerplus.fbreader.app.TurnDirection;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.geometerplus.zlibrary.ui.androidfly.library.ZLAndroidLibrary;

/**
 * The options the reader reads, shown and kept when the screen is left; the reader repaints on
 * its result (2).
 */
public class PreferenceActivity extends Activity {
	/**
	 * ORIENTATIONS and ORIENTATION_NAMES are parallel by index: spinner position i shows
	 * ORIENTATION_NAMES[i] and stores ORIENTATIONS[i]. PROFILES and PROFILE_NAMES follow the same
	 * rule, so reordering one array without its partner changes which value is saved.
	 */
	private static final String[] ORIENTATIONS = { "system", "sensor", "portrait", "landscape" };
	private static final String[] ORIENTATION_NAMES = { "跟随系统", "自动旋转", "竖屏", "横屏" };
	/**
	 * Position must follow the order of the TurnDirection constants: 0 is right_to_left and 1 is
	 * up, because the ordinal is shown and values()[position] is saved.
	 */
	private static final String[] DIRECTION_NAMES = { "左右点击翻页", "上下点击翻页" };
	private static final String[] PROFILES = { "defaultLight", "defaultDark" };
	private static final String[] PROFILE_NAMES = { "日间", "夜间" };

	private ReaderApp fbreader;
	private ZLAndroidLibrary zlibrary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		fbreader = ReaderApp.Instance();
		zlibrary = (ZLAndroidLibrary) ZLibrary.Instance();
		check(R.id.pref_status_bar).setChecked(zlibrary.showStatusBarOption.getValue());
		check(R.id.pref_open_shelves).setChecked(fbreader.openShelvesOption.getValue());
		check(R.id.pref_password).setChecked(fbreader.passwordOption.getValue());
		edit(R.id.pref_password_text).setText(fbreader.passwordTextOption.getValue());
		check(R.id.pref_network_library).setChecked(fbreader.networkLibraryOption.getValue());
		edit(R.id.pref_network_url).setText(fbreader.networkUrlOption.getValue());
		// A stored value missing from ORIENTATIONS gives indexOf -1, which choice clamps to 0. The
		// first entry is then shown, and onPause writes it back as "system".
		choice(R.id.pref_orientation, ORIENTATION_NAMES, Arrays.asList(ORIENTATIONS).indexOf(zlibrary.orientationOption.getValue()));
		choice(R.id.pref_scroll_mode, DIRECTION_NAMES, ReaderPreferences.getInstance().turnDirectionOption.getValue().ordinal());
		choice(R.id.pref_color_profile, PROFILE_NAMES, Arrays.asList(PROFILES).indexOf(fbreader.getColorProfileName()));
		edit(R.id.pref_font_size).setText(String.valueOf(fbreader.fontSizeOption.getValue()));
		// Set before any edit, so the caller gets result 2 however the screen is closed.
		setResult(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		zlibrary.showStatusBarOption.setValue(check(R.id.pref_status_bar).isChecked());
		fbreader.openShelvesOption.setValue(check(R.id.pref_open_shelves).isChecked());
		fbreader.passwordOption.setValue(check(R.id.pref_password).isChecked());
		fbreader.passwordTextOption.setValue(edit(R.id.pref_password_text).getText().toString());
		fbreader.networkLibraryOption.setValue(check(R.id.pref_network_library).isChecked());
		// The address is trimmed, but the password text is kept exactly as typed, spaces included.
		fbreader.networkUrlOption.setValue(edit(R.id.pref_network_url).getText().toString().trim());
		zlibrary.orientationOption.setValue(ORIENTATIONS[choice(R.id.pref_orientation)]);
		ReaderPreferences.getInstance().turnDirectionOption.setValue(TurnDirection.values()[choice(R.id.pref_scroll_mode)]);
		fbreader.setColorProfileName(PROFILES[choice(R.id.pref_color_profile)]);
		try {
			// The size is clamped to 8..72: "100" is stored as 72 and "3" as 8. Empty or
			// non-numeric text throws and leaves the option unchanged.
			fbreader.fontSizeOption.setValue(Math.max(8, Math.min(72, Integer.parseInt(edit(R.id.pref_font_size).getText().toString()))));
		} catch (NumberFormatException e) {
		}
	}

	private CheckBox check(int id) {
		return (CheckBox) findViewById(id);
	}

	private EditText edit(int id) {
		return (EditText) findViewById(id);
	}

	/**
	 * Fills the spinner with names and selects the given position, showing the first entry for a
	 * negative one.
	 */
	private void choice(int id, String[] names, int selected) {
		final Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		spinner.setSelection(Math.max(selected, 0));
	}

	/**
	 * The returned position indexes the parallel arrays or TurnDirection.values().
	 */
	private int choice(int id) {
		return ((Spinner) findViewById(id)).getSelectedItemPosition();
	}
}
