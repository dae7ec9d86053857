package org.geometerplus.android.fbreader.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows the image of the open book whose uri is the intent data, on the colour of the int extra "bgColor".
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
				final InputStream stream = org.geometerplus.fbreader.reader.ReaderApp.Instance().Model.getImageByUri(uri.toString()).getInputStream();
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
