package com.zenvavio.workspace.lock.listener;

public interface UnlockListener
{
	void onUnlocked();
}
