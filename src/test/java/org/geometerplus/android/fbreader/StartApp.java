/*
 * Starts the app from its launcher intent in Robolectric with the open-shelves option on,
 * optionally passing a book path from the book system property. It then follows the chain of
 * screens: after each screen is set up and the looper idles, the next activity that screen started
 * is built and shown, until a start is null or names no component. For each screen, show prints
 * the visible texts of the window and of any showing dialog, and draws the window into a PNG under
 * target.
 */
package org.geometerplus.android.fbreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as a user starts it, in Robolectric (README's start command).
 * The "open shelves" option is on, as at a first start that shows the shelf. Optional book: -Dbook=/path/to/file. Prints the texts of each screen and writes target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// Set before the launcher activity is built, so the start goes the way that shows the
		// shelf.
		new ZLBooleanOption("Options", "OpenShelves", false).setValue(true);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final String book = System.getProperty("book");
		// An absent or empty property starts the app with no book extra.
		if (book != null && book.length() > 0) {
			intent.putExtra("BookPath", new File(book).getAbsolutePath());
		}
		Activity activity = Robolectric.buildActivity(
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent
		).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(activity);
		Intent next;
		// Only the next started intent of the latest screen is followed. An implicit intent has no
		// component, so there is no class to build and the walk stops there.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			activity = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next
			).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			show(activity);
		}
	}

	private static void show(Activity activity) throws Exception {
		final String name = activity.getClass().getSimpleName();
		System.out.println("=== screen " + activity.getClass().getName());
		final View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Only the latest dialog is checked, and its texts are printed only while it is still
		// showing.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("=== dialog on " + name);
			printTexts(dialog.getWindow().getDecorView());
		}
		// Each side is at least 1 pixel, because a bitmap cannot be created with a zero width or
		// height, as happens with a window that was never laid out.
		final int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// One file per activity's simple name, so a screen that appears twice is overwritten by
		// its last drawing.
		final File png = new File("target/start-" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== picture " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextView subclasses, so their texts are printed too; empty
		// texts are left out.
		if (view instanceof TextView) {
			final CharSequence text = ((TextView)view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
