/*
 * Launches the main screen through AppHost and fails, naming the ServiceContractsHost string, if
 * that gives null. Otherwise it prints each text found under the decor view and draws that view
 * into a bitmap of its own size.
 */
package com.galnevo.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the service stand-in, then the launcher activity Home in
 * Robolectric; once the organization has loaded and the first dashboard is drawn, it prints the
 * texts on screen and writes a PNG of the screen (property start.png, target/screen.png by
 * default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		if (main == null)
			throw new AssertionError("The organization did not load from " + org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.ServiceContractsHost));

		View screen = main.getWindow().getDecorView();
		System.out.println("On screen:");
		for (String text : AppHost.texts(screen))
			System.out.println("  " + text);

		// The size comes from the laid-out decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream does not create missing folders, so the chosen file's folder must
		// exist.
		File png = new File(System.getProperty("start.png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
