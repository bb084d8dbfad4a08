/*
 * Shows a room-finder card: a title plus the room's map image, loaded from a file, with a red dot
 * drawn at the pin position. A progress spinner can be shown while the map is prepared and removed
 * afterwards.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

public class CustomPinDropView extends CustomDetailCardSimpleText {
	private ProgressBar progressBar;

	public CustomPinDropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void displayProgressBar() {
		// Creates a new spinner on each call; the field keeps the latest one, which
		// hideProgressBar removes.
		progressBar = new ProgressBar(getContext());
		addView(progressBar);
	}

	public void hideProgressBar() {
		removeView(progressBar);
	}

	public void setContent(Context context, SessionRoomFinderObj obj) {
		setTitle(obj.getLabel());
		Bitmap map = BitmapFactory.decodeFile(obj.getMapFile().getPath());
		// If the file is missing or is not an image, only the title is shown.
		if (map == null)
			return;
		// Decoded bitmaps are immutable by default and Canvas needs a mutable one, so the dot is
		// drawn on a mutable ARGB_8888 copy.
		map = map.copy(Bitmap.Config.ARGB_8888, true);
		Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
		pin.setColor(Color.RED);
		// The pin position is in bitmap pixels. The radius is a fortieth of the width but at least
		// 6, so an 800 px wide map gives 20 and a 160 px map gives 6.
		new Canvas(map).drawCircle(obj.getPinLocation().x, obj.getPinLocation().y, Math.max(6, map.getWidth() / 40f), pin);
		ImageView image = new ImageView(context);
		image.setImageBitmap(map);
		image.setAdjustViewBounds(true);
		addView(image);
	}

	/**
	 * A plain holder for what setContent needs; the label, pin and map file must all be set before
	 * it is passed in.
	 */
	public static class SessionRoomFinderObj {
		private String label;
		private PointF pinLocation;
		private File mapFile;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public PointF getPinLocation() {
			return pinLocation;
		}

		public void setPinLocation(PointF pinLocation) {
			this.pinLocation = pinLocation;
		}

		public File getMapFile() {
			return mapFile;
		}

		public void setMapFile(File mapFile) {
			this.mapFile = mapFile;
		}
	}
}
