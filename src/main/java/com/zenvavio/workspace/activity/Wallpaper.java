package com.zenvavio.workspace.activity;

import com.zenvavio.workspace.screenlock.R;

/**
 * The bundled wallpapers, as raw resources.
 */
public class Wallpaper {
	public static final int[] wallpaperIds = { R.raw.wallpaper };
}
