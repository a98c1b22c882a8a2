/*
 * Opens the launcher under Robolectric and checks the New Game label. It then draws the whole
 * window into an ARGB_8888 bitmap the size of the decor view and saves it as a PNG. The target
 * directory must already exist, or FileOutputStream throws.
 */
package com.solnolor.abridgebaron;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: opens the launcher screen and writes what it shows to target/start.png. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void start() throws Exception {
		BBA main = Robolectric.buildActivity(BBA.class).setup().get();
		assertEquals("New Game", ((Button) main.findViewById(R.id.bNewGame)).getText().toString());
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
