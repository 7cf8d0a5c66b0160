/*
 * Launches the main screen once in native graphics mode, so drawing yields real pixels, lists the
 * buttons that are showing, and renders the decor view into a bitmap of its own laid-out size.
 */
package com.star.fortune;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: Robolectric plays Android, runs MainActivity, prints the buttons on
 * screen and saves a screenshot to target/start.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity main = TestSupport.startMain();
		View root = main.getWindow().getDecorView();
		printButtons(root);
		// Bitmap.createBitmap rejects a zero width or height, so this depends on startMain having
		// laid out and shown the window.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void printButtons(View v) {
		// Depth-first walk: isShown leaves out buttons hidden themselves or through an ancestor,
		// while every group is still descended.
		if (v instanceof Button && v.isShown()) System.out.println("button: " + ((Button) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printButtons(((ViewGroup) v).getChildAt(i));
	}
}
