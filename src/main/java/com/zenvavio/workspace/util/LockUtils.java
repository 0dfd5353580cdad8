package com.zenvavio.workspace.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class LockUtils {
	/**
	 * 0 means no password; the PIN is the one other type.
	 */
	public static int getPasswordType(Context context) {
		return PrefUtils.get(context, "key_password_type", 0);
	}

	public static boolean isActivityLock(Context context) {
		return PrefUtils.get(context, "key_activity_lock", false);
	}

	/**
	 * Full screen, with the status and navigation bars hidden.
	 */
	public static void setupLockView(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static Typeface getTypeface(Context context) {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	/**
	 * Shrinks the paint's text size until the text fits the width.
	 */
	public static String fitText(Paint paint, String text, int width) {
		while (paint.getTextSize() > 1 && paint.measureText(text) > width) {
			paint.setTextSize(paint.getTextSize() - 1);
		}
		return text;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The gallery image whose path key_set_gallery holds, or null when there is none or it can't
	 * be read.
	 */
	public static Bitmap loadWallpaper(Context context) {
		String path = PrefUtils.get(context, "key_set_gallery", "");
		return "".equals(path) ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * A box blur, a horizontal then a vertical pass, into a new bitmap.
	 */
	public static Bitmap blur(Bitmap bitmap, Context context) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = blurPass(blurPass(pixels, w, h, 1, w), h, w, w, 1);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Averages each pixel with its neighbours within BLUR_RADIUS along one axis: step is the
	 * distance between neighbours, lineStep the distance between lines.
	 */
	private static int[] blurPass(int[] in, int length, int lines, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++, n++) {
					int c = in[line * lineStep + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}

	private static final int BLUR_RADIUS = 4;
}
