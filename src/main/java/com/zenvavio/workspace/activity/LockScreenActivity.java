/*
 * Shows a translucent lock view and registers itself as the view's unlock listener, so an unlock
 * closes the activity; the listener is cleared again on destroy.
 */
package com.zenvavio.workspace.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenvavio.workspace.lock.listener.UnlockListener;
import com.zenvavio.workspace.screenlock.R;
import com.zenvavio.workspace.ui.LockView;

public class LockScreenActivity extends Activity implements UnlockListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so the window is created translucent.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		LockView lock = (LockView) findViewById(R.id.lockview);
		lock.setUnlockListener(this);

	}

	@Override
	public final void onUnlocked()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Any exception while clearing the listener is printed and swallowed, so super.onDestroy
		// still runs.
		try
		{
			((LockView) findViewById(R.id.lockview)).setUnlockListener(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
