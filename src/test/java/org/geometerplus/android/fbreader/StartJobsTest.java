/*
 * Launches the reader activity with the open-shelves option switched on and checks that it starts
 * the shelves screen for a result with request code 3. It then builds the shelves screen from that
 * same intent and checks that the screen lays out its shelf grid. The static reader flag and the
 * stored option are set before the activity is built, so both are in place when setup runs.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.privatia.android.shelves.activity.ShelvesActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	// J01: the launcher opens the shelf over the reader (request 3) when the "open shelves" option is on.
	@Test
	public void firstStartOpensTheShelf() {
		// The flag is static, so the runner does not reset it between tests. It is set here so
		// that the launch starts from a known state.
		ReaderApp.shelvesShown = false;
		new ZLBooleanOption("Options", "OpenShelves", false).setValue(true);
		final Flybook reader = Robolectric.buildActivity(Flybook.class).setup().get();
		// This takes the first activity that was started for a result, or null if there was none,
		// which the next line checks.
		final ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(ShelvesActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.requestCode);
		assertNotNull(Robolectric.buildActivity(ShelvesActivity.class, started.intent).setup().get().findViewById(
			org.geometerplus.zlibrary.ui.androidfly.R.id.grid_shelves));
	}
}
