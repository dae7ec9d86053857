package org.geometerplus.android.fbreader.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows the image whose location is the intent data, on the colour of the int extra "bgColor".
 */
public class ImageViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageView view = new ImageView(this);
		view.setBackgroundColor(getIntent().getIntExtra("bgColor", 0xFFFFFFFF));
		final Uri uri = getIntent().getData();
		if (uri != null) {
			try {
				final InputStream stream = getContentResolver().openInputStream(uri);
				final Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				view.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setContentView(view);
	}
}
