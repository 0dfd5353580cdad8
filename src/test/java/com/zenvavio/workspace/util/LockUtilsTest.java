/*
 * Blurs a 20×20 white bitmap with a black 10×10 square in its top-left corner. The test checks
 * that LockUtils.blur returns a new bitmap and leaves the source untouched, and that the square's
 * edges turn opaque grey in both directions.
 */
package com.zenvavio.workspace.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockUtilsTest {
	@Test
	public void blurSpreadsEdgesBothWaysIntoANewBitmap() {
		Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.WHITE);
		for (int i = 0; i < 100; i++) {
			// i % 10 and i / 10 cover columns and rows 0 to 9: 100 pixels.
			source.setPixel(i % 10, i / 10, Color.BLACK);
		}
		Bitmap blurred = LockUtils.blur(source, RuntimeEnvironment.getApplication());
		assertNotSame(source, blurred);
		assertEquals(Color.BLACK, source.getPixel(9, 0));
		assertEquals(Color.BLACK, blurred.getPixel(0, 0));
		assertEquals(Color.WHITE, blurred.getPixel(19, 19));
		// (9,0) and (0,9) border white on the right and below, so a blur in both directions makes
		// each grey.
		for (int grey : new int[] { blurred.getPixel(9, 0), blurred.getPixel(0, 9) }) {
			assertTrue(Color.red(grey) > 0 && Color.red(grey) < 255);
			assertEquals(255, Color.alpha(grey));
		}
	}
}
