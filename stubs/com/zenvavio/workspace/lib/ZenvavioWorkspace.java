/*
 * Always returns 0 and ignores the context.
 */
package com.zenvavio.workspace.lib;

import android.content.Context;

/**
 * Stand-in for the maker's native check library, which can't be had here. It always answers 0
 * (not verified), so LockView's five-minute auto-dismiss stays in force.
 */
public class ZenvavioWorkspace {
	public int reflectNativeDip0(Context context) {
		return 0;
	}
}
