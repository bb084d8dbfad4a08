package com.jalralor.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README): the stand-in on -Ddata, the launcher with -Dshow, -Duser and -Dsession;
 * prints the texts of the screen in front at the end and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2200dp")
public class StartApp extends AppTest {
	@Override
	protected File dataFolder() {
		// The folder is used in place, not copied, and its kept.json is left as it is.
		return new File(System.getProperty("data", "stubs/data")).getAbsoluteFile();
	}

	@Test
	public void start() throws Exception {
		// The user defaults to "", which starts the app logged out.
		start(System.getProperty("show", "MARX-2021"), System.getProperty("user", ""), System.getProperty("session", "SES-100"));
		// This gives the screen three seconds to settle before the texts and picture are taken.
		runFor(3000);
		System.out.println("Screen " + front.getClass().getSimpleName() + ":\n" + String.join("\n", texts()));
		View root = front.getWindow().getDecorView();
		// The size comes from the laid-out decor view, which the 2200dp qualifier makes tall
		// enough for the whole screen.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream output = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
		System.out.println("Screen picture: " + png);
	}
}
